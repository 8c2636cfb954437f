package com.ralrevel.android.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * Write callback for the lock sent when returning the bike. Its tasks act only on CMD_LOCK; any
 * other command array is ignored.
 */
class ReturnCarWriteCallback extends BleWriteCallback<BleDevice> {
    final MainActivity activity;
    final byte[] command;

    ReturnCarWriteCallback(MainActivity activity, byte[] command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onWriteFailed(final BleDevice bleDevice, int failedCode) {
        super.onWriteFailed(bleDevice, failedCode);
        Log.d("MainActivity", "writeControlData 2= onWriteFailed , failedCode = " + failedCode);
        // Posted to the UI thread because the task changes activity state and starts positioning.
        activity.runOnUiThread(new ReturnCarFailTask(this));
    }

    @Override
    public void onWriteSuccess(final BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        Log.d("MainActivity", "writeControlData 2= onWriteSuccess");
        activity.runOnUiThread(new ReturnCarSuccessTask(this));

    }
}
