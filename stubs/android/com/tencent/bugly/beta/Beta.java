/*
 * Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly.beta.Beta, from
 * com.tencent.bugly:crashreport_upgrade). The real 1.6.1 AAR loads under Robolectric, but its
 * upgrade part never initialises in the test process (it does not recognise the process as the
 * app's), so a manual check only fails inside the SDK and shows nothing. This plain stand-in
 * plays Bugly's update service: nothing newer than the installed version is published, so a
 * manual check answers as Bugly does then, with its own words (Chinese, or English under an
 * English locale).
 */
package com.tencent.bugly.beta;

import android.app.ActivityThread;
import android.content.Context;
import android.widget.Toast;

import java.util.Locale;

public class Beta {

    /** A manual check from the user: tells that the installed version is the latest. */
    public static void checkUpgrade() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        boolean chinese = locale != null && "zh".equals(locale.getLanguage());
        Toast.makeText(context, chinese ? "你已经是最新版了" : "You have no new version", Toast.LENGTH_SHORT).show();
    }
}
