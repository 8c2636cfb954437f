/*
 * One track point: an imei, latitude, longitude and a long timestamp.
 */
package com.ralrevel.android.entity.data;

public class PathInfo {
    public String pgImei;
    public double pgLatitude;
    public double pgLongitude;
    public long timestamp;
}
