/*
 * Parcelable member card record kept in private fields behind getters and setters; writeToParcel
 * and the Parcel constructor move all nine fields in one fixed order, and CREATOR rebuilds
 * instances from that stream.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberCardNotPay implements Parcelable{
    private int userMemberCardId;
    private int status;
    private String createdTime;
    private String startTime;
    private String endTime;
    private int killId;
    private int memberCardId;
    private double price;
    private double discount;

    public MemberCardNotPay() {
    }

    public int getUserMemberCardId() {
        return userMemberCardId;
    }

    public void setUserMemberCardId(int userMemberCardId) {
        this.userMemberCardId = userMemberCardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getKillId() {
        return killId;
    }

    public void setKillId(int killId) {
        this.killId = killId;
    }

    public int getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(int memberCardId) {
        this.memberCardId = memberCardId;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Takes an int and widens it into the double field, so setPrice(15) makes getPrice return
     * 15.0; fractional prices can still arrive through the Parcel constructor, which reads a full
     * double.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ints, strings and doubles in field order; a Parcel carries no field names, so the
        // Parcel constructor must read the same types in the same sequence or every later value
        // shifts.
        dest.writeInt(this.userMemberCardId);
        dest.writeInt(this.status);
        // createdTime, startTime and endTime are passed as strings exactly as held, with no date
        // parsing, and a null string stays null after the round trip.
        dest.writeString(this.createdTime);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.killId);
        dest.writeInt(this.memberCardId);
        dest.writeDouble(this.price);
        dest.writeDouble(this.discount);
    }

    /**
     * Mirror of writeToParcel, reading userMemberCardId first and discount last; it is protected,
     * so outside code builds instances from a Parcel through CREATOR.
     */
    protected MemberCardNotPay(Parcel in) {
        this.userMemberCardId = in.readInt();
        this.status = in.readInt();
        this.createdTime = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.killId = in.readInt();
        this.memberCardId = in.readInt();
        this.price = in.readDouble();
        this.discount = in.readDouble();
    }

    /**
     * CREATOR is the static field the Parcelable machinery looks up to rebuild instances, and
     * newArray only allocates a typed array of null slots.
     */
    public static final Parcelable.Creator<MemberCardNotPay> CREATOR = new Parcelable.Creator<MemberCardNotPay>() {
        @Override
        public MemberCardNotPay createFromParcel(Parcel source) {
            return new MemberCardNotPay(source);
        }

        @Override
        public MemberCardNotPay[] newArray(int size) {
            return new MemberCardNotPay[size];
        }
    };
}
