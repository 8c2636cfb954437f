/*
 * Keeps one process-wide application context; init stores it and then runs ToolInit.initTools, and
 * getAppContext throws NullPointerException with the message shown until init has run.
 */
package com.vondear.rxtool;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Objects;

public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        Objects.requireNonNull(appContext, "请先调用init()方法");
        return AppContextHolder.appContext;
    }

    /**
     *  初始化工具类
     *
     * @param context  上下文
     */
    public static void init(Context context) {
        // Keeps the application context rather than the argument itself, so an activity passed
        // here is not held by the static field.
        AppContextHolder.appContext = context.getApplicationContext();
        ToolInit.initTools(context);
    }

}
