/*
 * Parcelable fee record whose two flags, cause, amount, distance, note and nested config are
 * written to a Parcel and rebuilt in that same order.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ForceFee implements Parcelable{
    public boolean hasWxscoreOrder;
    public boolean valid;
    public String cause;
    public float amount;
    public int distanceMeter;
    public String amountNote;
    public FeeConfig config;

    public ForceFee() {}

    /**
     * Refills an existing instance with the same reads as the Parcel constructor; both must stay
     * in step with writeToParcel, or every later field is read from the wrong position.
     */
    public void readFromParcel(Parcel source) {
        this.hasWxscoreOrder = source.readByte() != 0;
        this.valid = source.readByte() != 0;
        this.cause = source.readString();
        this.amount = source.readFloat();
        this.distanceMeter = source.readInt();
        this.amountNote = source.readString();
        // config is read with FeeConfig's class loader so the nested Parcelable can be resolved,
        // and a null written by writeParcelable comes back as null.
        this.config = source.readParcelable(FeeConfig.class.getClassLoader());
    }

    protected ForceFee(Parcel in) {
        this.hasWxscoreOrder = in.readByte() != 0;
        this.valid = in.readByte() != 0;
        this.cause = in.readString();
        this.amount = in.readFloat();
        this.distanceMeter = in.readInt();
        this.amountNote = in.readString();
        this.config = in.readParcelable(FeeConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 for true and 0 for false, and the readers treat any
        // nonzero byte as true.
        dest.writeByte(this.hasWxscoreOrder ? (byte) 1 : (byte) 0);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeString(this.cause);
        dest.writeFloat(this.amount);
        dest.writeInt(this.distanceMeter);
        dest.writeString(this.amountNote);
        dest.writeParcelable(this.config, flags);
    }

    public static final Creator<ForceFee> CREATOR = new Creator<ForceFee>() {
        @Override
        public ForceFee createFromParcel(Parcel source) {
            return new ForceFee(source);
        }

        @Override
        public ForceFee[] newArray(int size) {
            return new ForceFee[size];
        }
    };
}
