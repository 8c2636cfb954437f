/*
 * Stand-in for the V5KF customer-service chat SDK (com.v5kf.client.lib), which no registry serves: a
 * plain stand-in that lets the app's code run. Opening the chat sends an intent with ACTION_CHAT and
 * the caller's options as extras, where the SDK would show its chat screen; no agent answers here.
 */
package com.v5kf.client.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class V5ClientAgent {

    /** The action of the intent that stands for the chat screen. */
    public static final String ACTION_CHAT = "com.v5kf.client.CHAT";

    /** What the chat shows first; callers pass its ordinal as "clientOpenMode". */
    public enum ClientOpenMode {
        clientOpenModeDefault,
        clientOpenModeQuestion
    }

    private static final V5ClientAgent INSTANCE = new V5ClientAgent();

    private Context context;

    public static V5ClientAgent getInstance() {
        return INSTANCE;
    }

    /** Sets the service up; the chat opens only after this. */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public void startV5ChatActivityWithBundle(Context context, Bundle bundle) {
        if (this.context == null) {
            Log.w("V5ClientAgent", "chat service not initialised");
            return;
        }
        Intent intent = new Intent(ACTION_CHAT);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("V5ClientAgent", "no chat screen here", e);
        }
    }
}
