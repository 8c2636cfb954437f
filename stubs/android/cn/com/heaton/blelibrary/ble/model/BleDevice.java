/*
 * Stand-in for the BLE library's device (cn.com.heaton.blelibrary): a lock's address and whether
 * the phone is connected to it; see Ble.
 */
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {

    private final String bleAddress;
    private boolean connected;

    public BleDevice(String address) {
        bleAddress = address;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
