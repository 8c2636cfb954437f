/*
 * Integer string resource id constants referred to by name, such as app_name, refresh_success and
 * the tv_ refresh labels; they are identifiers to pass to string lookups, not the text itself.
 */
package com.widget.android;

public final class StringRes {
    public static final int app_name=0x7f0f0037;
    public static final int day_b=0x7f0f00a8;
    public static final int hello_world=0x7f0f00fd;
    public static final int hour_b=0x7f0f0102;
    public static final int just_b=0x7f0f0121;
    public static final int look_more=0x7f0f013d;
    public static final int looking_more=0x7f0f013e;
    public static final int minite_b=0x7f0f014c;
    public static final int refresh_success=0x7f0f01e3;
    public static final int song_fresh=0x7f0f0236;
    public static final int tv_down_refresh=0x7f0f03c9;
    public static final int tv_no_refresh=0x7f0f03d7;
    public static final int tv_refresh=0x7f0f03dd;
    public static final int tv_refresh_ing=0x7f0f03de;
}
