/*
 * Parcelable card record with private fields behind getters and setters; writeToParcel and the
 * Parcel constructor use their own order, starting with discount and ending with cankill, rather
 * than the declaration order.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QiangCard implements Parcelable{
    /**
     * cankill is kept as an int, not a boolean, and moves through the Parcel as a full int.
     */
    private int cankill;
    private String cardName;
    private double discount;
    private int killId;
    private int killMin;
    /**
     * price and specialPrice are ints in this class, unlike the double prices in MemberCard.
     */
    private int price;
    private int specialPrice;
    private int stock;
    private int validDay;

    public QiangCard() {
    }

    public int getCankill() {
        return cankill;
    }

    public void setCankill(int cankill) {
        this.cankill = cankill;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getKillId() {
        return killId;
    }

    public void setKillId(int killId) {
        this.killId = killId;
    }

    public int getKillMin() {
        return killMin;
    }

    public void setKillMin(int killMin) {
        this.killMin = killMin;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getValidDay() {
        return validDay;
    }

    public void setValidDay(int validDay) {
        this.validDay = validDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is discount, cardName, price, specialPrice, validDay, killMin, killId,
        // stock, cankill; a Parcel holds no field names, so the constructor must read the same
        // types in this exact order or every later value shifts.
        dest.writeDouble(this.discount);
        dest.writeString(this.cardName);
        dest.writeInt(this.price);
        dest.writeInt(this.specialPrice);
        dest.writeInt(this.validDay);
        dest.writeInt(this.killMin);
        dest.writeInt(this.killId);
        dest.writeInt(this.stock);
        dest.writeInt(this.cankill);
    }

    /**
     * Reads back in writeToParcel's order, so the first readDouble yields discount and the
     * readString after it yields cardName.
     */
    protected QiangCard(Parcel in) {
        this.discount = in.readDouble();
        this.cardName = in.readString();
        this.price = in.readInt();
        this.specialPrice = in.readInt();
        this.validDay = in.readInt();
        this.killMin = in.readInt();
        this.killId = in.readInt();
        this.stock = in.readInt();
        this.cankill = in.readInt();
    }

    /**
     * CREATOR is the static field the Parcelable machinery looks up to rebuild instances, and
     * newArray returns an array of null slots.
     */
    public static final Creator<QiangCard> CREATOR = new Creator<QiangCard>() {
        @Override
        public QiangCard createFromParcel(Parcel source) {
            return new QiangCard(source);
        }

        @Override
        public QiangCard[] newArray(int size) {
            return new QiangCard[size];
        }
    };
}
