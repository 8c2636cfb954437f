/*
 * Parcels a coordinate pair as two doubles, latitude first. The constructor reads them in that
 * same order, and CREATOR rebuilds instances for the framework.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vertex of a station's fence polygon. Parcelable so it can travel inside ChrgInfo.
 */
public class ChargePoint implements Parcelable {
    public double latitude;
    public double longitude;

    public ChargePoint() {
    }

    /**
     * The order must match writeToParcel: swapping the two reads would silently exchange latitude
     * and longitude.
     */
    protected ChargePoint(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Parcelable requires this public static CREATOR for unparceling, including inside ChrgInfo.
     */
    public static final Creator<ChargePoint> CREATOR = new Creator<ChargePoint>() {
        @Override
        public ChargePoint createFromParcel(Parcel source) {
            return new ChargePoint(source);
        }

        @Override
        public ChargePoint[] newArray(int size) {
            return new ChargePoint[size];
        }
    };
}
