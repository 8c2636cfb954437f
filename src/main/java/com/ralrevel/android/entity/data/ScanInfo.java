/*
 * Pairs a scanned imei with a zmScore string.
 */
package com.ralrevel.android.entity.data;

public class ScanInfo {
    public String imei;
    public String zmScore;
}
