/*
 * Public fields with no behaviour; amount is a double, so fractional amounts are kept.
 */
package com.ralrevel.android.entity.data;

/**
 * One recharge record: payment channel ("wx", "alipay" …), time as sent by the server, amount.
 */
public class ChongZhiBean {
    public String channel;
    public String time;
    public double amount;
}
