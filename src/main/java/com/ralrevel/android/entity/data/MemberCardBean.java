/*
 * Read-only card data with getters only; times stay as strings.
 */
package com.ralrevel.android.entity.data;

/**
 * A bought member card; discount is a fraction (0.8 means 20% off).
 */
public class MemberCardBean {
    private String startTime;
    private String endTime;
    /**
     * A multiplier, so 1.0 means no reduction and 0.5 halves an amount.
     */
    private double discount;
    private double price;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getDiscount() {
        return discount;
    }

    public double getPrice() {
        return price;
    }
}
