/*
 * Parcelable display record for a card option, holding an image resource id, text fields, two
 * price strings, a type and a selected flag, all sent through a Parcel in one fixed order.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MonthCardBean implements Parcelable{
    public int imageRes;
    public String rightTile;
    public String rightMessage;
    /**
     * Both prices are kept as display strings, so this class does no arithmetic on them.
     */
    public String price;
    public String priceOld;
    public String monthDetail;
    public String type;
    public boolean selected;

    public MonthCardBean() {
    }

    /**
     * Reloads this instance in place with the same read sequence as the Parcel constructor; both
     * must track writeToParcel, which ends with the selected byte.
     */
    public void readFromParcel(Parcel source) {
        this.imageRes = source.readInt();
        this.rightTile = source.readString();
        this.rightMessage = source.readString();
        this.price = source.readString();
        this.priceOld = source.readString();
        this.monthDetail = source.readString();
        this.type = source.readString();
        this.selected = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageRes);
        dest.writeString(this.rightTile);
        dest.writeString(this.rightMessage);
        dest.writeString(this.price);
        dest.writeString(this.priceOld);
        dest.writeString(this.monthDetail);
        dest.writeString(this.type);
        // selected is written as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Called by CREATOR.createFromParcel to build a fresh instance; the read order is imageRes,
     * the six strings, then selected.
     */
    protected MonthCardBean(Parcel in) {
        this.imageRes = in.readInt();
        this.rightTile = in.readString();
        this.rightMessage = in.readString();
        this.price = in.readString();
        this.priceOld = in.readString();
        this.monthDetail = in.readString();
        this.type = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MonthCardBean> CREATOR = new Parcelable.Creator<MonthCardBean>() {
        @Override
        public MonthCardBean createFromParcel(Parcel source) {
            return new MonthCardBean(source);
        }

        @Override
        public MonthCardBean[] newArray(int size) {
            return new MonthCardBean[size];
        }
    };
}
