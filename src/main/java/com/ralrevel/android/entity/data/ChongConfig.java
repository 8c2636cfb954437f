/*
 * Read-only data for recharge gifts: fields are private and only getters are offered, so values
 * arrive when the object is built from the server answer and stay fixed.
 */
package com.ralrevel.android.entity.data;

import java.util.List;

/**
 * Recharge gift rules. type is "coupon" or "balance" and says which ListBean fields apply; list
 * holds one entry per recharge threshold, in ascending rentAmount order.
 */
public class ChongConfig {
    private String type;
    /**
     * getList returns this list as is, not a copy; it stays null when the answer has no list, so
     * callers must check before iterating.
     */
    private List<ListBean> list;

    public String getType() {
        return type;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One threshold: recharging at least rentAmount earns couponNum coupons of couponAmount each,
     * or giftBalance of gift money.
     */
    public static class ListBean {
        /**
         * Key of the threshold; all money fields are doubles, and couponNum is a count.
         */
        private int rentLevelId;
        private double rentAmount;
        private int couponNum;
        private double couponAmount;
        private double giftBalance;

        public int getRentLevelId() {
            return rentLevelId;
        }

        public double getRentAmount() {
            return rentAmount;
        }

        public int getCouponNum() {
            return couponNum;
        }

        public double getCouponAmount() {
            return couponAmount;
        }

        public double getGiftBalance() {
            return giftBalance;
        }
    }
}
