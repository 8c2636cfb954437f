/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp), which no registry serves.
 * The real SDK opens the chosen payment app (Alipay, WeChat) with the charge the app's server made
 * and hands the outcome back to the calling activity's onActivityResult under
 * REQUEST_CODE_PAYMENT, with resultCode RESULT_OK and the extras pay_result ("success", "fail",
 * "cancel" or "invalid"), error_msg and extra_msg.
 *
 * This stand-in answers through the same path (posted to the main thread, as an activity result
 * arrives after the call), and answers unpaid ("cancel") unless a test's own call to setNextResult
 * chose another answer for the next payment; a charge that is not JSON answers "invalid". Only
 * the members the app calls are here.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 10;

    private static String nextResult;
    private static Runnable nextOnPaid;

    /**
     * For tests only: the next payment answers payResult; when it is "success", onPaid (may be
     * null) runs just before the answer, where a test plays the payment provider telling the
     * server. Later payments answer unpaid again.
     */
    public static synchronized void setNextResult(String payResult, Runnable onPaid) {
        nextResult = payResult;
        nextOnPaid = onPaid;
    }

    public static void createPayment(Activity activity, String data) {
        createPayment(activity, data, null);
    }

    /**
     * This stub never reads qqScheme; the Ping++ SDK takes it as the app's return scheme for QQ
     * Wallet payments.
     */
    public static void createPayment(final Activity activity, String data, String qqScheme) {
        final String result;
        final Runnable onPaid;
        synchronized (Pingpp.class) {
            result = TextUtils.isEmpty(data) || !data.trim().startsWith("{") ? "invalid"
                    : nextResult == null ? "cancel" : nextResult;
            onPaid = "success".equals(result) ? nextOnPaid : null;
            nextResult = null;
            nextOnPaid = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onPaid != null) {
                    onPaid.run();
                }
                Intent answer = new Intent();
                answer.putExtra("pay_result", result);
                answer.putExtra("error_msg", "success".equals(result) ? ""
                        : "cancel".equals(result) ? "user_cancelled" : "invalid".equals(result) ? "invalid_charge" : "payment_failed");
                answer.putExtra("extra_msg", "");
                deliver(activity, answer);
            }
        });
    }

    /** Calls the activity's onActivityResult as the framework does when the payment app returns. */
    private static void deliver(Activity activity, Intent answer) {
        if (activity.isDestroyed()) {
            return;
        }
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
