/*
 * Read-only offer data with getters only, filled when the server answer is parsed.
 */
package com.ralrevel.android.entity.data;

/**
 * A deposit-free card on offer: its price before and after discount, how many days it lasts, and
 * the coupons given with it (couponName empty means none).
 */
public class FreeDepositBean {
    private int cardId;
    private String title;
    /**
     * Price after discount; with originPrice 50.0 and actualPrice 30.0 the saving is 20.0.
     */
    private double actualPrice;
    private double originPrice;
    private int days;
    /**
     * Stays null when never set, so a check for no coupon must cover null as well as empty.
     */
    private String couponName;
    private int couponNum;
    private double couponAmount;

    public int getCardId() {
        return cardId;
    }

    public String getTitle() {
        return title;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public int getDays() {
        return days;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public double getCouponAmount() {
        return couponAmount;
    }
}
