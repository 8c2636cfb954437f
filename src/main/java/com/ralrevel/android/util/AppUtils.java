/*
 * Static helpers over the user state in MyApplication.userInfo: getUserStep runs its checks in a
 * fixed order and returns the first step not yet met, calling hasDeposit, hasZmScore and
 * isStudentAuthed for the deposit step.
 */
package com.ralrevel.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralrevel.android.MyApplication;
import com.v5kf.client.lib.V5ClientAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * App-wide helpers: the version sent with each request and the user's next step before riding.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The version name shown to the user, e.g. "1.0"; "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The step the user still has to take: 0 log in, 1 verify the real name, 2 pay the deposit (or
     * qualify by credit or student verification), 3 recharge the balance, 4 ready to ride.
     */
    public static int getUserStep(Context context, MyApplication application) {
        if (application.isNotLoggedIn()) {
            return 0;
        }
        // A null userInfo stops here at step 1, so the balance read below never meets a null
        // userInfo.
        if (application.userInfo == null || TextUtils.isEmpty(application.userInfo.realName)) {
            return 1;
        }
        // Any one of the three qualifies; only when all three fail does the user stop at step 2.
        if (!hasDeposit(application) && !hasZmScore(application) && !isStudentAuthed(application)) {
            return 2;
        }
        // A zero or negative balance, such as 0.0 or -2.5, stops at step 3.
        if (application.userInfo.balance <= 0) {
            return 3;
        }
        return 4;
    }

    /** True when the paid deposit covers the one required. */
    public static boolean hasDeposit(MyApplication application) {
        // At or above counts, so with requireDeposit 0 even a deposit of 0 passes.
        return application.userInfo != null && application.userInfo.deposit >= application.userInfo.requireDeposit;
    }

    /** True when the credit score reaches the score the config requires in place of a deposit. */
    public static boolean hasZmScore(MyApplication application) {
        if (application.userInfo == null || application.userInfo.config == null
                || TextUtils.isEmpty(application.userInfo.zmScore)) {
            return false;
        }
        try {
            // A score of "650" against requireScore 600 passes; text that is not an integer, like
            // "65.5", is caught and fails.
            return Integer.parseInt(application.userInfo.zmScore) >= application.userInfo.config.requireScore;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isStudentAuthed(MyApplication application) {
        // Case-insensitive match, so "SUCCESS" also passes; any other value, or null, fails.
        return application.userInfo != null && "success".equalsIgnoreCase(application.userInfo.studentAuth);
    }

    /** Rounds up to the given number of decimal places: 3.001 at 2 places gives 3.01. */
    public static double ceilToPrecision(double value, int places) {
        // valueOf goes through the double's shortest decimal text, so 3.001 is scaled as exactly
        // 3.001; CEILING rounds toward positive infinity, so -3.019 gives -3.01.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.CEILING).doubleValue();
    }

    /** Rounds half up to the given number of decimal places: 2.345 at 2 places gives 2.35. */
    public static double round(double value, int places) {
        // HALF_UP rounds ties away from zero, so -2.345 gives -2.35; valueOf keeps 2.345 from
        // being scaled as its slightly smaller binary value.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** Sets up the customer-service chat (V5) before a screen opens it. */
    public static void initChatService(Context context, MyApplication application) {
        V5ClientAgent.init(context);
    }
}
