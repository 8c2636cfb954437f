/*
 * Runs on the UI thread after the return-lock write fails. Only when the command is the CMD_LOCK
 * array does it clear the pending return, report a lock failure and call startPosition(false,
 * false).
 */
package com.ralrevel.android.activity;

import android.util.Log;

class ReturnCarFailTask implements Runnable {
    private final ReturnCarWriteCallback callback;

    ReturnCarFailTask(ReturnCarWriteCallback callback) {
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
