/*
 * Fee tiers that travel with ForceFee between screens. The Parcel constructor must read the five
 * floats in the order writeToParcel writes them; since all are floats, swapping two lines would
 * still compile and would mix the values up.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Forced-parking fee tiers carried inside ForceFee: levelOne below levelOneKm, levelTwo between
 * levelOneKm and levelTwoKm, levelThree beyond. Parcelable with a fixed field order.
 */
public class FeeConfig implements Parcelable {
    public float levelOneKm;
    public float levelTwoKm;
    /**
     * With levelOneKm 2 and levelTwoKm 5, a 3 km distance uses levelTwo and a 6 km distance uses
     * levelThree.
     */
    public float levelOne;
    public float levelTwo;
    public float levelThree;

    public FeeConfig() {
    }

    protected FeeConfig(Parcel in) {
        this.levelOneKm = in.readFloat();
        this.levelTwoKm = in.readFloat();
        this.levelOne = in.readFloat();
        this.levelTwo = in.readFloat();
        this.levelThree = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.levelOneKm);
        dest.writeFloat(this.levelTwoKm);
        dest.writeFloat(this.levelOne);
        dest.writeFloat(this.levelTwo);
        dest.writeFloat(this.levelThree);
    }

    /**
     * Lets the platform rebuild the tiers from a parcel.
     */
    public static final Creator<FeeConfig> CREATOR = new Creator<FeeConfig>() {
        @Override
        public FeeConfig createFromParcel(Parcel source) {
            return new FeeConfig(source);
        }

        @Override
        public FeeConfig[] newArray(int size) {
            return new FeeConfig[size];
        }
    };
}
