/*
 * Static helpers for walking steps: an icon picked by characters in the action text, and two
 * formatters for seconds and metres.
 */
package com.ralrevel.android.util;

import android.content.Context;

import com.ralrevel.android.R;

import java.util.Locale;

/**
 * The walking-step list's icons and texts: the icon of a step's action (AMap names it in Chinese,
 * e.g. 左转, 向右前方行走, 直行), a duration in seconds and a distance in metres as the list shows
 * them.
 */
public final class ActionIconMapper {

    private ActionIconMapper() {
    }

    public static int getActionIcon(String action) {
        // Left is tested first, so an action naming both sides gets the left icon; a null action
        // or any other text falls to straight.
        if (action != null && action.contains("左")) {
            return R.drawable.dir_left;
        }
        if (action != null && action.contains("右")) {
            return R.drawable.dir_right;
        }
        return R.drawable.dir_straight;
    }

    /** Whole minutes, rounded up: 3725 s gives 1 h 3 min (1小时3分钟), 45 s gives 1 min. */
    public static String formatTime(Context context, int seconds) {
        // Adding 59 before dividing rounds up, so 60 s gives 1 min and 61 s gives 2 min, while 0 s
        // gives 0 min.
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return context.getString(R.string.walk_time_minutes, minutes);
        }
        return context.getString(R.string.walk_time_hours, minutes / 60, minutes % 60);
    }

    /** Metres below 1 km (850m), else kilometres to one place (1.2km). */
    public static String formatDistance(int metres) {
        if (metres < 1000) {
            return metres + "m";
        }
        // Locale.US keeps the decimal point a dot whatever the device locale; 1000 gives 1.0km and
        // 1500 gives 1.5km.
        return String.format(Locale.US, "%.1fkm", metres / 1000.0);
    }
}
