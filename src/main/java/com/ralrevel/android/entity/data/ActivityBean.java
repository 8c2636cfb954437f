/*
 * Carries campaign data across a Bundle. The Parcel constructor reads fields in the exact order
 * writeToParcel writes them, and CREATOR is the entry point the framework uses to rebuild
 * instances. There are getters only, so values come from the parcel or from code that writes the
 * fields directly.
 */
package com.ralrevel.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A campaign entry: banner image (entryUrl), detail page (contentUrl) and title. Parcelable
 * because the ad dialog receives the list through getParcelableArrayList; the parcel layout
 * follows field declaration order.
 */
public class ActivityBean implements Parcelable {
    private int activityId;
    private String title;
    private String contentUrl;
    private String entryUrl;

    public ActivityBean() {
    }

    /**
     * Must mirror writeToParcel field for field; a changed or added field in one but not the other
     * shifts every later value.
     */
    protected ActivityBean(Parcel in) {
        this.activityId = in.readInt();
        this.title = in.readString();
        this.contentUrl = in.readString();
        this.entryUrl = in.readString();
    }

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getEntryUrl() {
        return entryUrl;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        dest.writeString(this.title);
        dest.writeString(this.contentUrl);
        dest.writeString(this.entryUrl);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances and arrays.
     */
    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
