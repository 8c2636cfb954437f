/*
 * Integer view id constants for buttons, wheel views, side views and refresh list parts; callers
 * use them by name, and the values are plain identifiers with no arithmetic or ordering meaning.
 */
package com.widget.android;

public final class IdRes {
    public static final int btn_myinfo_cancel=0x7f09006a;
    public static final int btn_myinfo_sure=0x7f09006b;
    public static final int left_view=0x7f0901a8;
    public static final int ly_myinfo_changebirth=0x7f0901fa;
    public static final int ly_myinfo_changebirth_child=0x7f0901fb;
    public static final int refresh_list_time_text=0x7f09027b;
    public static final int refreshable_list_arrow=0x7f09027d;
    public static final int refreshable_list_progress=0x7f09027e;
    public static final int refreshable_list_text=0x7f09027f;
    public static final int right_view=0x7f090294;
    public static final int side_view=0x7f0902d4;
    public static final int tempValue=0x7f09030c;
    /**
     * The three birth wheel ids belong to separate views; code should not rely on their values
     * being adjacent.
     */
    public static final int wv_birth_day=0x7f0903d1;
    public static final int wv_birth_month=0x7f0903d2;
    public static final int wv_birth_year=0x7f0903d3;
}
