/*
 * Single-method callback, so a lambda or anonymous class satisfies it.
 */
package com.ralrevel.android.callback;

/**
 * Told when an action the user confirmed has been done (e.g. MyApplication.showLogout after the
 * logout).
 */
public interface ActionListener {

    void onComplete();
}
