/*
 * Stand-in for the BLE library's Bluetooth switch callback (cn.com.heaton.blelibrary); see Ble.
 */
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {

    void onBluetoothStatusChanged(boolean enable);
}
