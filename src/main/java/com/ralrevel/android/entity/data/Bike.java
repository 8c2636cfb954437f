/*
 * Plain public-field holder for a bike's imei and coordinates.
 */
package com.ralrevel.android.entity.data;

/**
 * One bike as returned by BikeResponse and BikesResponse: its number and where it stands.
 */
public class Bike {
    public String imei;
    public double latitude;
    public double longitude;
}
