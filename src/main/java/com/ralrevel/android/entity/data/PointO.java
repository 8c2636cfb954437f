/*
 * A single latitude and longitude pair stored as doubles.
 */
package com.ralrevel.android.entity.data;

public class PointO {
    public double latitude;
    public double longitude;
}
