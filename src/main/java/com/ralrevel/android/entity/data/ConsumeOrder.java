/*
 * Order record that comes from the server and is handed between screens in a Bundle; fields are
 * public, so list and detail code read them directly.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A finished ride order: what it cost (consume), how long it took (minutes) and when. Parcelable
 * because the order screens read it with getParcelable; writeToParcel and the Parcel constructor
 * must keep the same order.
 */
public class ConsumeOrder implements Parcelable {
    public String orderId;
    public double consume;//消费金额
    /**
     * An int, so only whole minutes are kept.
     */
    public int minutes;//骑行时长
    public String startTime;
    public String endTime;

    public ConsumeOrder() {
    }

    /**
     * Reads in the same order as writeToParcel: string, double, int, then the two time strings;
     * moving one write without its read shifts every later field.
     */
    protected ConsumeOrder(Parcel in) {
        this.orderId = in.readString();
        this.consume = in.readDouble();
        this.minutes = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeDouble(this.consume);
        dest.writeInt(this.minutes);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
    }

    /**
     * Used by the platform to rebuild orders from a parcel.
     */
    public static final Creator<ConsumeOrder> CREATOR = new Creator<ConsumeOrder>() {
        @Override
        public ConsumeOrder createFromParcel(Parcel source) {
            return new ConsumeOrder(source);
        }

        @Override
        public ConsumeOrder[] newArray(int size) {
            return new ConsumeOrder[size];
        }
    };
}
