/*
 * Static debug, info and error logging through android.util.Log. Every method passes the message
 * through String.valueOf, so a null message is logged as the text null instead of failing.
 */
package com.fu.baseframe.log;

import android.util.Log;

/**
 * Static logger over android.util.Log under one tag.
 */
public final class Logger {

    /**
     * The tag used by every method except logTag and debug(tag, msg), which take their own.
     */
    private static final String TAG = "ralrevel";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void debug(String tag, String msg) {
        logTag(tag, msg);
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
