/*
 * Public-field holder for a bike and its pricing, with a toString for logging. Durations mix
 * units: unitMinutes and startUnitTime count minutes, while dayMax counts hours, so compare them
 * only after converting.
 */
package com.ralrevel.android.entity.data;

/**
 * Scanned bike and its price rule. startUnitTime 0 means there is no starting period; money
 * amounts are doubles, and kilometer is kept as the text the server sends.
 */
public class BikeDetailInfo {
    public String imei;
    public String mac;
    public String deviceId;//车辆编号
    public String type;//车型 A/B/C
    public int battery;
    public String kilometer;//续航里程
    public double latitude;
    public double longitude;

    /**
     * Charged per unitMinutes period.
     */
    public double price;//单价
    public int unitMinutes;//单位时间
    public double startPrice;//起步价
    public int startUnitTime;//起步时长
    /**
     * Hours, unlike unitMinutes.
     */
    public int dayMax;//封顶时长(小时)
    public double dayMaxConsume;//封顶金额

    @Override
    public String toString() {
        // Strings are shown quoted, so a null prints as 'null' in quotes and stays distinguishable
        // from an empty value.
        return "BikeDetailInfo{" +
                "imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", type='" + type + '\'' +
                ", battery=" + battery +
                ", kilometer='" + kilometer + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", price=" + price +
                ", unitMinutes=" + unitMinutes +
                ", startPrice=" + startPrice +
                ", startUnitTime=" + startUnitTime +
                ", dayMax=" + dayMax +
                ", dayMaxConsume=" + dayMaxConsume +
                '}';
    }
}
