/*
 * Receives the BLE library's write outcome and hands it to MainActivity's UI thread. A failure
 * posts a ReturnCarRetryFailTask and a success posts a ReturnCarRetrySuccessTask; each task reads
 * this callback's package-visible activity and command. Its log lines are tagged 3, which
 * separates them from the first attempt, tagged 2.
 */
package com.ralrevel.android.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * Same contract as ReturnCarWriteCallback, for the retried return lock. Only CMD_LOCK, compared
 * by reference, triggers its tasks.
 */
class ReturnCarRetryWriteCallback extends BleWriteCallback<BleDevice> {
    final MainActivity activity;
    final byte[] command;

    ReturnCarRetryWriteCallback(MainActivity activity, byte[] command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onWriteFailed(final BleDevice bleDevice, int failedCode) {
        super.onWriteFailed(bleDevice, failedCode);
        Log.d("MainActivity", "writeControlData 3= onWriteFailed , failedCode = " + failedCode);
        // Posting through runOnUiThread keeps the flag changes and the uploads on the main thread,
        // whichever thread the library calls back on.
        activity.runOnUiThread(new ReturnCarRetryFailTask(this));
    }

    @Override
    public void onWriteSuccess(final BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        Log.d("MainActivity", "writeControlData 3= onWriteSuccess");
        activity.runOnUiThread(new ReturnCarRetrySuccessTask(this));

    }
}
