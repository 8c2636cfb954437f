/*
 * Receives the JPush operation results handed to it and writes each message's toString to the log
 * under the tag JPush, prefixed with the kind of operation. Nothing is retried or stored, so each
 * result is only logged.
 */
package com.ralrevel.android.util;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.fu.baseframe.log.Logger;

/**
 * Takes the push service's results of the tag, alias and mobile number operations; each is
 * logged.
 */
public final class PushOperationHandler {

    /**
     * Built eagerly; with no fields, the one instance carries nothing from one result to the next.
     */
    private static final PushOperationHandler INSTANCE = new PushOperationHandler();

    private PushOperationHandler() {
    }

    public static PushOperationHandler getInstance() {
        return INSTANCE;
    }

    public void onTagResult(Context context, JPushMessage message) {
        Logger.logTag("JPush", "tag result: " + message);
    }

    public void onCheckTagResult(Context context, JPushMessage message) {
        Logger.logTag("JPush", "check tag result: " + message);
    }

    public void onAliasResult(Context context, JPushMessage message) {
        Logger.logTag("JPush", "alias result: " + message);
    }

    public void onMobileNumberResult(Context context, JPushMessage message) {
        Logger.logTag("JPush", "mobile number result: " + message);
    }
}
