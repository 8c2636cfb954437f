/*
 * Read-only record with getters only; times stay as the server's strings and are not parsed here,
 * and consume is a double amount.
 */
package com.ralrevel.android.entity.data;

/**
 * A bought deposit-free card: validity period as server time strings and the amount paid.
 */
public class DepositCardInfo {
    private String startTime;
    private String endTime;
    private double consume;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getConsume() {
        return consume;
    }
}
