/*
 * Re-exports the two view ids the toast helper looks up in its layout.
 */
package com.vondear.rxtool;

import com.ralrevel.android.R;

/**
 * View ids inside toast_layout.
 */
public final class ToolIdRes {
    public static final int toast_icon = R.id.toast_icon;
    public static final int toast_text = R.id.toast_text;
}
