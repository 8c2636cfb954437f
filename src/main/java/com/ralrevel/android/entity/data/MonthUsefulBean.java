/*
 * Carries a single endTime string and nothing else.
 */
package com.ralrevel.android.entity.data;

public class MonthUsefulBean {
    public String endTime;
}
