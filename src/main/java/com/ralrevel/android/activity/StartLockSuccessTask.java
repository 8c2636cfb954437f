/*
 * UI-thread handler for a successful first start or lock write. CMD_POWER_ON and CMD_LOCK each
 * have a branch that acts only while its pending flag is set.
 */
package com.ralrevel.android.activity;

import android.util.Log;

class StartLockSuccessTask implements Runnable {
    private final StartLockWriteCallback callback;

    StartLockSuccessTask(StartLockWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_POWER_ON == callback.command){
            Log.w("MainActivity", "上电成功");
            if(callback.activity.isPowerOnPending) {
                // The flag is cleared first, so that repeated success callbacks upload the start
                // event and result only once before the progress dialog is dismissed.
                callback.activity.isPowerOnPending = false;
                Log.w("MainActivity", "ble上电成功");
                callback.activity.uploadLocationEvent("start");
                callback.activity.uploadBcResult("start", "上电成功", true);
                callback.activity.dismissProgressDialog();
            }
        } else if(MainActivity.CMD_LOCK == callback.command){
            Log.w("MainActivity", "上锁成功");
            // This branch is the same as the power-on one, using isLockPending and the "lock"
            // event name.
            if(callback.activity.isLockPending) {
                callback.activity.isLockPending = false;
                Log.w("MainActivity", "ble上锁成功");
                callback.activity.uploadLocationEvent("lock");
                callback.activity.uploadBcResult("lock", "上锁成功", true);
                callback.activity.dismissProgressDialog();
            }
        }

    }
}
