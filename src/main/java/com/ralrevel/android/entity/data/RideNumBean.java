/*
 * Parcelable card option with private fields behind getters and setters, including a selected
 * flag; writeToParcel, readFromParcel and the Parcel constructor all share one field order, title
 * first and selected last.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RideNumBean implements Parcelable{
    private String title;//卡片名称
    private float originPrice;//原价
    private float actualPrice;//实际价格
    private int days;//有效时长
    private int count;//剩余张数
    private int cardId;
    private int time;
    private boolean selected;

    public RideNumBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(float originPrice) {
        this.originPrice = originPrice;
    }

    public float getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(float actualPrice) {
        this.actualPrice = actualPrice;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is title, originPrice, actualPrice, days, count, cardId, time, selected; both
        // readers depend on this exact sequence and these types, since a float read where an int
        // was written would misplace every later value.
        dest.writeString(this.title);
        dest.writeFloat(this.originPrice);
        dest.writeFloat(this.actualPrice);
        dest.writeInt(this.days);
        dest.writeInt(this.count);
        dest.writeInt(this.cardId);
        dest.writeInt(this.time);
        // selected becomes one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
    /**
     * Refills an existing instance in place with the same reads as the Parcel constructor, reusing
     * the object instead of allocating one; any change to the write order needs the same change in
     * both readers.
     */
    public void readFromParcel(Parcel in){
        this.title = in.readString();
        this.originPrice = in.readFloat();
        this.actualPrice = in.readFloat();
        this.days = in.readInt();
        this.count = in.readInt();
        this.cardId = in.readInt();
        this.time = in.readInt();
        this.selected = in.readByte() != 0;
    }
    /**
     * Used by CREATOR.createFromParcel, reading the fields in the order writeToParcel wrote them.
     */
    protected RideNumBean(Parcel in) {
        this.title = in.readString();
        this.originPrice = in.readFloat();
        this.actualPrice = in.readFloat();
        this.days = in.readInt();
        this.count = in.readInt();
        this.cardId = in.readInt();
        this.time = in.readInt();
        this.selected = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field the Parcelable machinery uses to rebuild instances, and newArray
     * returns a typed array of null slots.
     */
    public static final Creator<RideNumBean> CREATOR = new Creator<RideNumBean>() {
        @Override
        public RideNumBean createFromParcel(Parcel source) {
            return new RideNumBean(source);
        }

        @Override
        public RideNumBean[] newArray(int size) {
            return new RideNumBean[size];
        }
    };
}
