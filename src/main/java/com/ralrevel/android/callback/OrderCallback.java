/*
 * All three hooks default to empty bodies, so any hook left alone does nothing. Being abstract,
 * the class can only be used through a subclass.
 */
package com.ralrevel.android.callback;

/**
 * Answers of the app's dialogs; a caller overrides the ones its dialog gives. The picture chooser
 * (DialogUtil.showPictureSelectDialog) calls onStart for the gallery and onError for the camera;
 * the confirmations (DialogUtil.showMonthPayDialog for a purchase, showOnkeySaveDialog for a
 * rescue request) call onFinish when the user confirms.
 */
public abstract class OrderCallback {

    public void onStart() {
    }

    public void onError() {
    }

    public void onFinish() {
    }
}
