/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: a plain
 * stand-in that lets the app's code run; no push reaches this machine.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * This does nothing here, while the real SDK's init starts the push service.
     */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
