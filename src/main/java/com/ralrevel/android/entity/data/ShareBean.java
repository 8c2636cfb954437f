/*
 * Holds two integer counts, total and finished.
 */
package com.ralrevel.android.entity.data;

public class ShareBean {
    public int total;
    public int finished;

}
