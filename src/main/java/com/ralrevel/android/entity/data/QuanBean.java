/*
 * One entry's name, type, amount off, percent off, end time, and redeemed and valid flags.
 */
package com.ralrevel.android.entity.data;

public class QuanBean {
    public float amountOff;
    public String dst;
    public String endTime;
    public boolean redeemed;
    public boolean valid;
    public int percentOff;
    public String name;
    public String type;
}
