/*
 * Rescue order that is parsed from the server list and then passed to the detail screen in an
 * Intent. Field order in writeToParcel and the Parcel constructor must match exactly: ints,
 * strings and doubles are interleaved, so a one-line mismatch shifts every later read.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rescue order from the rescue list. type is the state code 0..3; consume is money, kilometer
 * the towing distance. Parcelable because the detail screen reads it with getParcelableExtra;
 * writeToParcel and the Parcel constructor must keep the same order.
 */
public class Rescue implements Parcelable {
    public int rescueId;
    public String rescueNo;
    public int type;//状态
    public double consume;
    public double kilometer;
    public String opsMobile;//救援人员电话
    public String failInfo;//故障描述
    public String aidType;//救援类型
    /**
     * Kept as the server's string, unlike the epoch milliseconds of RescueBean.
     */
    public String applyTime;

    public Rescue() {
    }

    /**
     * Mirror of writeToParcel, read top to bottom in the same order.
     */
    protected Rescue(Parcel in) {
        this.rescueId = in.readInt();
        this.rescueNo = in.readString();
        this.type = in.readInt();
        this.consume = in.readDouble();
        this.kilometer = in.readDouble();
        this.opsMobile = in.readString();
        this.failInfo = in.readString();
        this.aidType = in.readString();
        this.applyTime = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rescueId);
        dest.writeString(this.rescueNo);
        dest.writeInt(this.type);
        dest.writeDouble(this.consume);
        dest.writeDouble(this.kilometer);
        dest.writeString(this.opsMobile);
        dest.writeString(this.failInfo);
        dest.writeString(this.aidType);
        dest.writeString(this.applyTime);
    }

    /**
     * Rebuilds a Rescue, or an array of them, from a parcel.
     */
    public static final Creator<Rescue> CREATOR = new Creator<Rescue>() {
        @Override
        public Rescue createFromParcel(Parcel source) {
            return new Rescue(source);
        }

        @Override
        public Rescue[] newArray(int size) {
            return new Rescue[size];
        }
    };
}
