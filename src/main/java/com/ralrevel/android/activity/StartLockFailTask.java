/*
 * Runs on the UI thread after a first start or lock write fails. For the CMD_POWER_ON array it
 * clears isPowerOnPending, calls startBike() and reports a start failure. For CMD_LOCK it does the
 * same with isLockPending and lockBike(). Any other array is ignored.
 */
package com.ralrevel.android.activity;

import android.util.Log;

class StartLockFailTask implements Runnable {
    private final StartLockWriteCallback callback;

    StartLockFailTask(StartLockWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(MainActivity.CMD_POWER_ON == callback.command){
            callback.activity.isPowerOnPending = false;
            Log.w("MainActivity", "上电失败");
            callback.activity.startBike();
            callback.activity.uploadBcResult("start", "上电超时", false);
        } else if(MainActivity.CMD_LOCK == callback.command){
            callback.activity.isLockPending = false;
            Log.w("MainActivity", "上锁失败");
            callback.activity.lockBike();
            callback.activity.uploadBcResult("lock", "上锁超时", false);
        }
    }
}
