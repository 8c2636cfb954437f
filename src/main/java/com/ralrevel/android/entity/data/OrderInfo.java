/*
 * Order record that can be passed both by Java serialization and as a Parcelable; the Parcel path
 * writes and reads its twelve fields in a fixed order, while Java serialization relies on the
 * fixed serialVersionUID.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderInfo implements Serializable,Parcelable {
    /**
     * Keeping this value fixed lets earlier serialized instances still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public int type;
    public String startTime;
    public String endTime;
    public double orderAmount;
    public double price;
    public int countTime;
    public String orderId;
    public int unitMinutes;//单位时间
    public double finalConsume;
    public double accountBalance;
    public double allowArrears;
    public int rideRecordId;//ride记录Id

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is type, the two time strings, orderAmount, price, countTime, orderId,
        // unitMinutes, three more doubles, then rideRecordId; the Parcel constructor reads the
        // same types in this sequence.
        dest.writeInt(this.type);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeDouble(this.orderAmount);
        dest.writeDouble(this.price);
        dest.writeInt(this.countTime);
        dest.writeString(this.orderId);
        dest.writeInt(this.unitMinutes);
        dest.writeDouble(this.finalConsume);
        dest.writeDouble(this.accountBalance);
        dest.writeDouble(this.allowArrears);
        dest.writeInt(this.rideRecordId);
    }

    /**
     * The public no-argument constructor leaves numbers at zero and strings null, ready to be
     * filled field by field.
     */
    public OrderInfo() {
    }

    protected OrderInfo(Parcel in) {
        this.type = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.orderAmount = in.readDouble();
        this.price = in.readDouble();
        this.countTime = in.readInt();
        this.orderId = in.readString();
        this.unitMinutes = in.readInt();
        this.finalConsume = in.readDouble();
        this.accountBalance = in.readDouble();
        this.allowArrears = in.readDouble();
        this.rideRecordId = in.readInt();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
