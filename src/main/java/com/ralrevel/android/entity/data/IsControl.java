/*
 * Plain holder for a bike type, imei, coordinates, scan time and status.
 */
package com.ralrevel.android.entity.data;

public class IsControl {
    public String bikeType;
    public String imei;
    public double latitude;
    public double longitude;
    public long scanTime;
    public int status;
}
