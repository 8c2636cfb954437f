/*
 * Re-exports four generated R.drawable ids as constants, so the toast helper reads them from its
 * own package.
 */
package com.vondear.rxtool;

import com.ralrevel.android.R;

/**
 * Drawables the toast helper draws.
 */
public final class ToolDrawableRes {
    public static final int toast_frame = R.drawable.toast_frame;
    public static final int ic_clear_white_48dp = R.drawable.ic_clear_white_48dp;
    public static final int ic_info_outline_white_48dp = R.drawable.ic_info_outline_white_48dp;
    public static final int ic_check_white_48dp = R.drawable.ic_check_white_48dp;
}
