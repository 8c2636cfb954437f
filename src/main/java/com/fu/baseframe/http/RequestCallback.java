/*
 * Passes NoHttp's request events to a ResponseListener. When dialogContext is an Activity, it also
 * shows a non-cancelable loading dialog between onStart and onFinish. Success and failure are
 * forwarded unchanged, and the dialog is shown or dismissed only while its activity's window can
 * still take it.
 */
package com.fu.baseframe.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.fu.baseframe.StyleIds;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

/**
 * Hands NoHttp's answers to a ResponseListener. With a dialogContext it shows the loading dialog
 * (NetworkManager.loadingLayoutId in the custom_dialog style) while the request runs.
 */
public class RequestCallback<T> implements OnResponseListener<T> {

    private final ResponseListener<T> responseListener;
    private Activity dialogActivity;
    private Dialog loadingDialog;

    public RequestCallback(Context context, Request<T> request, ResponseListener<T> responseListener,
                           Context dialogContext, boolean shouldCancelWhenStop) {
        this.responseListener = responseListener;
        // Any other dialogContext, null included, leaves loadingDialog null, and then onStart and
        // onFinish do nothing.
        if (dialogContext instanceof Activity) {
            dialogActivity = (Activity) dialogContext;
            loadingDialog = new Dialog(dialogContext, StyleIds.custom_dialog);
            loadingDialog.setContentView(NetworkManager.loadingLayoutId);
            // Not cancelable, so the back key cannot hide it while the request runs; only onFinish
            // dismisses it.
            loadingDialog.setCancelable(false);
        }
    }

    @Override
    public void onStart(int what) {
        // Skipped once the activity is finishing, because the dialog would be put on a window that
        // is going away.
        if (loadingDialog != null && !dialogActivity.isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        responseListener.onSucceed(what, response);
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        responseListener.onFailed(what, url, tag, exception, responseCode, networkMillis);
    }

    @Override
    public void onFinish(int what) {
        // isShowing skips a dialog that onStart never showed; isDestroyed keeps dismiss away from
        // a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing() && !dialogActivity.isDestroyed()) {
            loadingDialog.dismiss();
        }
    }
}
