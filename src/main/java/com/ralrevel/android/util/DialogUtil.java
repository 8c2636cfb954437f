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

    private static final DialogUtil INSTANCE = new DialogUtil();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    /** Asks where a picture comes from: the gallery (callback.onStart) or the camera (callback.onError). */
    public void showPictureSelectDialog(Context context, final OrderCallback callback) {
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

    /** Asks to confirm a rescue request (the bike, where, the rescue type, the description); confirmed: callback.onFinish. */
    public static Dialog showOnkeySaveDialog(Context context, String imei, String address, String type, String failInfo,
                                             OrderCallback callback) {
        return confirm(context, context.getString(R.string.onekey_confirm_title),
                context.getString(R.string.onekey_confirm_message, imei, address, type, failInfo), callback);
    }

    /** Asks to confirm paying price for title from the balance, which it shows; confirmed: callback.onFinish. */
    public static Dialog showMonthPayDialog(Context context, String title, String price, UserInfo userInfo,
                                            OrderCallback callback) {
        return confirm(context, title, context.getString(R.string.balance_pay_message, price,
                userInfo == null ? "0" : String.valueOf(userInfo.balance)), callback);
    }

    private static Dialog confirm(Context context, String title, String message, final OrderCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinish();
                    }
                })
                .create();
    }
}
