/*
 * Builds AlertDialogs whose buttons report the user's answer through an OrderCallback, using its
 * onStart, onError and onFinish methods as answer channels. The picture chooser shows itself,
 * while the rescue and card-payment confirmations return the created Dialog for the caller to
 * show. The cancel buttons have a null listener, so cancelling only dismisses and never reaches
 * the callback.
 */
package com.ralrevel.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.UserInfo;

/**
 * The app's small dialogs.
 */
public class DialogUtil {

    /**
     * Created eagerly; the class has no fields, so one shared instance serves every caller.
     */
    private static final DialogUtil INSTANCE = new DialogUtil();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    /** Asks where a picture comes from: the gallery (callback.onStart) or the camera (callback.onError). */
    public void showPictureSelectDialog(Context context, final OrderCallback callback) {
        // The item order gives which its meaning in the listener below: index 0 is the album, any
        // other index the camera.
        String[] items = {context.getString(R.string.help_pick_album), context.getString(R.string.help_pick_camera)};
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            callback.onStart();
                        } else {
                            callback.onError();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks the user to confirm a rescue request (the bike, where, the rescue type, the
     * description); confirming calls callback.onFinish. The caller shows the dialog.
     */
    public static Dialog showOnkeySaveDialog(Context context, String imei, String address, String type, String failInfo,
                                             final OrderCallback callback) {
        // The four values fill the placeholders of onekey_confirm_message in the order imei,
        // address, type, failInfo.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.onekey_confirm_title)
                .setMessage(context.getString(R.string.onekey_confirm_message, imei, address, type, failInfo))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Asks the user to confirm buying the card named title at price, showing the balance that
     * pays for it; confirming calls callback.onFinish. The caller shows the dialog.
     */
    public static Dialog showMonthPayDialog(Context context, String title, String price, UserInfo userInfo,
                                            final OrderCallback callback) {
        // userInfo must not be null; its balance becomes text through String.valueOf, so a balance
        // of 12.5 shows as "12.5", not "12.50".
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(context.getString(R.string.card_pay_message, price, String.valueOf(userInfo.balance)))
                .setPositiveButton(R.string.card_pay_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
