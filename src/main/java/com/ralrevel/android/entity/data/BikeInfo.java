/*
 * Public-field holder; price applies per unitMinutes period, and battery is a percentage.
 */
package com.ralrevel.android.entity.data;

/**
 * One bike of a station's bike list (ChragDetail.bikeInfoList). Money is a double; kilometer is
 * kept as the text the server sends.
 */
public class BikeInfo {
    public String deviceId;
    public int battery;//电量百分比
    public String type;//车型 A/B/C
    public String kilometer;//续航里程
    public double price;
    public int unitMinutes;//单位时间
    public String address;
}
