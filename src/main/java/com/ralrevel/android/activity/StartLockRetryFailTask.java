/*
 * UI-thread handler for a failed retried start or lock write. The command array, matched by
 * reference, selects one branch: CMD_POWER_ON clears its flag, calls startBike() and reports a
 * start failure, and CMD_LOCK does the same with lockBike().
 */
package com.ralrevel.android.activity;

import android.util.Log;

class StartLockRetryFailTask implements Runnable {
    private final StartLockRetryWriteCallback callback;

    StartLockRetryFailTask(StartLockRetryWriteCallback callback) {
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
