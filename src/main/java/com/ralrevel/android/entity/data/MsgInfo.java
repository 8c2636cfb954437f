/*
 * Pairs a date string with a record string for one message entry.
 */
package com.ralrevel.android.entity.data;

public class MsgInfo {
    public String date;
    public String record;
}
