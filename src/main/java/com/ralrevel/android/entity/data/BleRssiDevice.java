/*
 * Extends the BLE library's device with the last scan's signal data. A scan callback is expected
 * to set rssi and rssiUpdateTime together, so readers can judge how fresh the signal is.
 */
package com.ralrevel.android.entity.data;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

/**
 * A bike lock heard by a BLE scan: its signal strength (rssi), when that was last taken, and the
 * advertisement record it sent.
 */
public class BleRssiDevice extends BleDevice {
    private ScanRecord scanRecord;
    /**
     * Signal strength in dBm as reported by the scan; it is 0 until setRssi is first called.
     */
    private int rssi;
    /**
     * 0 until set; its unit is whatever clock the caller uses.
     */
    private long rssiUpdateTime;

    public BleRssiDevice(String address) {
        super(address);
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getRssiUpdateTime() {
        return rssiUpdateTime;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }
}
