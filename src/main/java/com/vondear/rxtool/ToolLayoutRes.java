/*
 * Re-exports the generated toast layout id under the helper's package.
 */
package com.vondear.rxtool;

import com.ralrevel.android.R;

/**
 * The toast helper's layout.
 */
public final class ToolLayoutRes {
    public static final int toast_layout = R.layout.toast_layout;
}
