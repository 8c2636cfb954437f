/*
 * Forwards the result of a retried start or lock write to the UI thread. A failure posts
 * StartLockRetryFailTask and a success posts StartLockRetrySuccessTask. Logs are tagged 3 to tell
 * them apart from the first attempt.
 */
package com.ralrevel.android.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

class StartLockRetryWriteCallback extends BleWriteCallback<BleDevice> {
    final MainActivity activity;
    /**
     * Kept as the same array instance that was passed in, because the tasks compare it to
     * MainActivity's constants with ==.
     */
    final byte[] command;

    StartLockRetryWriteCallback(MainActivity activity, byte[] command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onWriteFailed(final BleDevice bleDevice, int failedCode) {
        super.onWriteFailed(bleDevice, failedCode);
        Log.d("MainActivity", "writeControlData 3= onWriteFailed , failedCode = " + failedCode);
        activity.runOnUiThread(new StartLockRetryFailTask(this));

    }

    @Override
    public void onWriteSuccess(final BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        Log.d("MainActivity", "writeControlData 3= onWriteSuccess");
        activity.runOnUiThread(new StartLockRetrySuccessTask(this));
    }
}
