/*
 * UI-thread handler for a successful retried return-lock write. It acts only for the CMD_LOCK
 * array while a return is pending.
 */
package com.ralrevel.android.activity;

import android.util.Log;

class ReturnCarRetrySuccessTask implements Runnable {
    private final ReturnCarRetryWriteCallback callback;

    ReturnCarRetrySuccessTask(ReturnCarRetryWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_LOCK == callback.command){
            Log.w("MainActivity", "上锁成功，开始还车");
            if(callback.activity.isReturnPending) {
                // The flag is cleared before the uploads, so a repeated success callback finds it
                // false and does nothing.
                callback.activity.isReturnPending = false;
                Log.w("MainActivity", "ble上锁成功，开始还车");
                callback.activity.uploadLocationEvent("close");
                callback.activity.uploadBcResult("close", "断电成功", true);
                callback.activity.startPosition(true, false);
            }
        }
    }
}
