/*
 * UI-thread handler for a failed retried return-lock write. For the CMD_LOCK array only, it clears
 * isReturnPending, uploads a failed lock result and calls startPosition(false, false).
 */
package com.ralrevel.android.activity;

import android.util.Log;

class ReturnCarRetryFailTask implements Runnable {
    private final ReturnCarRetryWriteCallback callback;

    ReturnCarRetryFailTask(ReturnCarRetryWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_LOCK == callback.command){
            callback.activity.isReturnPending = false;
            Log.w("MainActivity", "还车失败");
            callback.activity.uploadBcResult("lock", "上锁超时", false);
            callback.activity.startPosition(false, false);
        }
    }
}
