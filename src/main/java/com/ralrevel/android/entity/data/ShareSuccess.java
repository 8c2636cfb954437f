/*
 * Carries a single integer amount and nothing else.
 */
package com.ralrevel.android.entity.data;

public class ShareSuccess {
    public int amount;
}
