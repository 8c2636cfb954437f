/*
 * On each call creates a WeChat API object for the handler's context with the fixed app id, which
 * dispatches the intent back to that same handler.
 */
package com.ralrevel.android.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands an intent WeChat sent to the app's WeChat API, which calls the handler back with WeChat's
 * request or answer.
 */
public final class IntentHandler {

    /** The app's id at WeChat, as the screens that call WeChat give it. */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IntentHandler() {
    }

    /** False when the intent did not come from WeChat. */
    public static <T extends Context & IWXAPIEventHandler> boolean handleIntent(Intent intent, T handler) {
        // The handler is both the Context the API is created with and the IWXAPIEventHandler that
        // receives the request or response.
        return WXAPIFactory.createWXAPI(handler, WX_APP_ID).handleIntent(intent, handler);
    }
}
