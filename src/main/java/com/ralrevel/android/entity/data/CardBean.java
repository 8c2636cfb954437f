/*
 * Holds the end time as raw text; nothing here parses it.
 */
package com.ralrevel.android.entity.data;

/**
 * The user's current member card; only its end time string is read, null until set.
 */
public class CardBean {
    private String endTime;

    public String getEndTime() {
        return endTime;
    }
}
