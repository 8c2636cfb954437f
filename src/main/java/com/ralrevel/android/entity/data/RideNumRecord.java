/*
 * Read-only card record with getters only; times stay as strings.
 */
package com.ralrevel.android.entity.data;

/**
 * A ride-count card: rides left (count), minutes per ride (time), validity period and price.
 */
public class RideNumRecord {
    /**
     * Rides left; with count 3 and time 30 the card covers three rides of up to 30 minutes each.
     */
    private int count;
    private int time;
    private String startTime;
    private String endTime;
    private double consume;

    public int getCount() {
        return count;
    }

    public int getTime() {
        return time;
    }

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
