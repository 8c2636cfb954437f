/*
 * Order fields carried by a push: consume, price, start and end times, id, status and unit
 * minutes.
 */
package com.ralrevel.android.entity.data;

public class PushOrderInfo {
    public double consume;
    public String endTime;
    public int orderId;
    public int orderStatus;
    public double price;
    public String startTime;
    public int unitMinutes;
}
