/*
 * Holds day, week and month prices as floats, with no logic of its own.
 */
package com.ralrevel.android.entity.data;

public class MonthBean {
    public float dayPrice;
    public float monthPrice;
    public float weekPrice;

}
