/*
 * Forwards the result of the first start or lock write to MainActivity's UI thread, as
 * StartLockFailTask on failure or StartLockSuccessTask on success. Both tasks read the activity
 * and command fields directly, and the command must be the constant array itself for either branch
 * to run.
 */
package com.ralrevel.android.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

class StartLockWriteCallback extends BleWriteCallback<BleDevice> {
    final MainActivity activity;
    final byte[] command;

    StartLockWriteCallback(MainActivity activity, byte[] command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onWriteFailed(final BleDevice bleDevice, int failedCode) {
        super.onWriteFailed(bleDevice, failedCode);
        Log.d("MainActivity", "writeControlData 2= onWriteFailed , failedCode = " + failedCode);
        activity.runOnUiThread(new StartLockFailTask(this));
    }

    @Override
    public void onWriteSuccess(final BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        Log.d("MainActivity", "writeControlData 2= onWriteSuccess");
        activity.runOnUiThread(new StartLockSuccessTask(this));

    }
}
