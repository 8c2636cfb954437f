/*
 * Carries a single integer limit value and has no logic of its own.
 */
package com.ralrevel.android.entity.data;

public class Limit {
    public int limit;
}
