/*
 * Holds two integers, size and valid, with no logic.
 */
package com.ralrevel.android.entity.data;

public class SizeBean {
    public int size;
    public int valid;
}
