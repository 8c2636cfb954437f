/*
 * Stand-in for RxTool's preference helper (com.vondear.rxtool.RxSPTool; the app's callers also knew
 * it as com.vondear.rxtool.i), which no registry serves in the form the app uses: a small working
 * replacement that keeps strings in the app's shared preferences.
 */
package com.vondear.rxtool;

import android.content.Context;

public class RxSPTool {

    private static final String FILE_NAME = "config";

    public static void putContent(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
