/*
 * Multiplies dp by the display density and adds 0.5 before the int cast, which rounds to the
 * nearest pixel: 60 dp at density 2.625 is 157.5, plus 0.5 gives 158.
 */
package com.widget.android.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
