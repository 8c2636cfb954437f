/*
 * Holds drawable ids as fixed literals rather than references to a generated R class. They do not
 * change when resources are regenerated, so they must be kept in step by hand.
 */
package com.widget.android;

/**
 * Changing a value without the matching resource table makes lookups return a different drawable
 * or throw NotFoundException.
 */
public final class DrawableRes {
    public static final int bg_dialog_selector=0x7f080074;
    public static final int ic_launcher=0x7f0800cb;
    public static final int icon_best_star=0x7f0800e3;
    public static final int icon_men=0x7f08010b;
    public static final int loading1_bar=0x7f080156;
    public static final int refreshable_listview_arrow=0x7f080203;
    public static final int share_to_time_line_icon=0x7f080230;
    public static final int wheel_bg=0x7f080304;
    public static final int wheel_val=0x7f080305;
}
