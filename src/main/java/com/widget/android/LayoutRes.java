/*
 * Integer layout resource ids; MainActivity passes calendar_layout to setContentView, and the
 * other names serve for inflating the remaining layouts.
 */
package com.widget.android;

public final class LayoutRes {
    public static final int activity_main=0x7f0c0034;
    public static final int calendar_layout=0x7f0c005a;
    public static final int dialog_myinfo_changebirth=0x7f0c0074;
    public static final int item_birth_year=0x7f0c0086;
    public static final int refreshable_list_header=0x7f0c00b3;
    public static final int test_list_item=0x7f0c00bc;
}
