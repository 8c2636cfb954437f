/*
 * Flat record of one order's consumption amounts, balance, device, start and end times, minutes,
 * order and policy numbers, and type.
 */
package com.ralrevel.android.entity.data;

public class OrderDetail {
    public double actualConsume;
    public double balance;
    public double consume;
    public String consumeNote;
    public String desc;
    public String deviceId;
    public String endTime;
    public int minutes;
    public String orderNo;
    public String policyNo;
    public String price;
    public String startTime;
    public String type;
}
