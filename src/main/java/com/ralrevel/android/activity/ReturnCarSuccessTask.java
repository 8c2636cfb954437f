/*
 * UI-thread handler for a successful first return-lock write. For the CMD_LOCK array with a return
 * still pending, it clears the flag first, then uploads the close event and result and calls
 * startPosition(true, false).
 */
package com.ralrevel.android.activity;

import android.util.Log;

class ReturnCarSuccessTask implements Runnable {
    private final ReturnCarWriteCallback callback;

    ReturnCarSuccessTask(ReturnCarWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_LOCK == callback.command){
            Log.w("MainActivity", "上锁成功，开始还车");
            if(callback.activity.isReturnPending) {
                callback.activity.isReturnPending = false;
                Log.w("MainActivity", "ble上锁成功，开始还车");
                callback.activity.uploadLocationEvent("close");
                callback.activity.uploadBcResult("close", "断电成功", true);
                callback.activity.startPosition(true, false);
            }
        }
    }
}
