/*
 * Two flags with getters only; nothing in this class changes them.
 */
package com.ralrevel.android.entity.data;

/**
 * The user's ad and alert switches from the settings screen; both false until set.
 */
public class AdConfig {
    private boolean ad;
    private boolean alert;

    public boolean isAd() {
        return ad;
    }

    public boolean isAlert() {
        return alert;
    }
}
