/*
 * UI-thread handler for a successful retried start or lock write. The command array selects the
 * power-on branch or the lock branch, and each branch acts only while its own pending flag is set.
 */
package com.ralrevel.android.activity;

import android.util.Log;

class StartLockRetrySuccessTask implements Runnable {
    private final StartLockRetryWriteCallback callback;

    StartLockRetrySuccessTask(StartLockRetryWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_POWER_ON == callback.command){
            Log.w("MainActivity", "上电成功");
            if(callback.activity.isPowerOnPending) {
                // The flag is cleared before the start event and result are uploaded and the
                // progress dialog is dismissed, so a second success for the same write is ignored.
                callback.activity.isPowerOnPending = false;
                Log.w("MainActivity", "ble上电成功");
                callback.activity.uploadLocationEvent("start");
                callback.activity.uploadBcResult("start", "上电成功", true);
                callback.activity.dismissProgressDialog();
            }
        } else if(MainActivity.CMD_LOCK == callback.command){
            Log.w("MainActivity", "上锁成功");
            if(callback.activity.isLockPending) {
                // Mirrors the power-on branch with isLockPending and a "lock" event, and likewise
                // ends by dismissing the progress dialog.
                callback.activity.isLockPending = false;
                Log.w("MainActivity", "ble上锁成功");
                callback.activity.uploadLocationEvent("lock");
                callback.activity.uploadBcResult("lock", "上锁成功", true);
                callback.activity.dismissProgressDialog();
            }
        }
    }
}
