/*
 * Stand-in for the BLE library's advertisement record (cn.com.heaton.blelibrary); it keeps the
 * advertisement bytes a scan heard; see Ble.
 */
package cn.com.heaton.blelibrary.ble.model;

public class ScanRecord {

    private final byte[] bytes;

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        // This stub only copies the bytes, while the library parses them into the advertisement's
        // fields.
        return scanRecord == null ? null : new ScanRecord(scanRecord.clone());
    }
}
