/*
 * Read-only card data with getters only; the type is a free string and the times are not parsed
 * here.
 */
package com.ralrevel.android.entity.data;

/**
 * A long-rent card; longRentType is "day", "week" or "month", and valid is false once it has
 * expired.
 */
public class LongRentBean {
    private String longRentType;
    private String startTime;
    private String endTime;
    private double price;
    /**
     * Defaults to false when never set, which reads as expired.
     */
    private boolean valid;

    public String getLongRentType() {
        return longRentType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getPrice() {
        return price;
    }

    public boolean isValid() {
        return valid;
    }
}
