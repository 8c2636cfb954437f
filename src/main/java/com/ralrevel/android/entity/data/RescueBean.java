/*
 * Rescue state that is built field by field from a push message and then handed to the rescue
 * state screen in an Intent. The Parcel constructor must read exactly what writeToParcel writes,
 * in the same order; the int, long and double fields are mixed, so a misplaced line corrupts every
 * field after it.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rescue push payload, filled field by field from the push JSON. Times are epoch milliseconds.
 * Parcelable because the rescue state screen reads it with getParcelableExtra; writeToParcel and
 * the Parcel constructor must keep the same order.
 */
public class RescueBean implements Parcelable {
    public int rescueId;
    public String rescueNo;
    /**
     * An int, so only whole amounts are kept.
     */
    public int consume;
    public double kilometer;
    public String mobileNo;
    public double latitude;
    public double longitude;
    /**
     * Epoch milliseconds as a long; stays 0 when never set.
     */
    public long aidStartTime;
    public long applyTime;
    public String pushType;

    public RescueBean() {
    }

    /**
     * Same order as writeToParcel, including readLong for both times.
     */
    protected RescueBean(Parcel in) {
        this.rescueId = in.readInt();
        this.rescueNo = in.readString();
        this.consume = in.readInt();
        this.kilometer = in.readDouble();
        this.mobileNo = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.aidStartTime = in.readLong();
        this.applyTime = in.readLong();
        this.pushType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rescueId);
        dest.writeString(this.rescueNo);
        dest.writeInt(this.consume);
        dest.writeDouble(this.kilometer);
        dest.writeString(this.mobileNo);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.aidStartTime);
        dest.writeLong(this.applyTime);
        dest.writeString(this.pushType);
    }

    /**
     * Lets the platform rebuild the push data from a parcel.
     */
    public static final Creator<RescueBean> CREATOR = new Creator<RescueBean>() {
        @Override
        public RescueBean createFromParcel(Parcel source) {
            return new RescueBean(source);
        }

        @Override
        public RescueBean[] newArray(int size) {
            return new RescueBean[size];
        }
    };
}
