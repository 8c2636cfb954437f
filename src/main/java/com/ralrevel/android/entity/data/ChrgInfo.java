/*
 * Station data that comes from the server and also travels between screens inside a Bundle. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * is how the platform rebuilds an instance or an array of them.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A parking/charging station. With fewer than three points the fence is a circle of radius
 * metres around latitude/longitude. distance is in metres from the user. Parcelable because the
 * navigation screen reads it with getParcelable; writeToParcel and the Parcel constructor must
 * keep the same order.
 */
public class ChrgInfo implements Parcelable {
    public String stationId;
    public String stationName;
    public double latitude;
    public double longitude;
    public double distance;
    public double radius;
    /**
     * Polygon corners of the fence; a null list survives the parcel round trip as null, since
     * writeTypedList marks it and createTypedArrayList returns null for that mark.
     */
    public List<ChargePoint> points;

    public ChrgInfo() {
    }

    protected ChrgInfo(Parcel in) {
        this.stationId = in.readString();
        this.stationName = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readDouble();
        this.radius = in.readDouble();
        this.points = in.createTypedArrayList(ChargePoint.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stationId);
        dest.writeString(this.stationName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.radius);
        dest.writeTypedList(this.points);
    }

    /**
     * Must be public, static and named CREATOR for the platform to find it.
     */
    public static final Creator<ChrgInfo> CREATOR = new Creator<ChrgInfo>() {
        @Override
        public ChrgInfo createFromParcel(Parcel source) {
            return new ChrgInfo(source);
        }

        @Override
        public ChrgInfo[] newArray(int size) {
            return new ChrgInfo[size];
        }
    };
}
