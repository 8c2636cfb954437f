/*
 * Stand-in for the BLE library (cn.com.heaton.blelibrary), which no registry serves. The real one
 * drives the phone's Bluetooth radio: it finds the bikes' locks, connects to one and writes
 * commands to it. This plain stand-in keeps the locks that are "near the phone" in a list that a
 * test fills (placeNearby, takeAway): a scan reports each nearby lock to the scan callback; a
 * connect reaches a lock only while it is nearby; a write succeeds when the lock is connected and
 * still nearby (the lock keeps the command, see received) and fails otherwise, as the radio
 * reports a write that got no answer; a test may also have a lock refuse commands (refuseWrites) or
 * not hear the next one, which then gets no answer at all (missNextWrite). Answers are posted to the
 * main thread, as the real library's arrive after the call. Only the members the app calls are here.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Ble<T extends BleDevice> {

    /** The code a failed write reports: the lock did not answer. */
    public static final int WRITE_FAILED = 2;
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final byte[] ADVERTISEMENT = {2, 1, 6}; // one AD structure: the flags

    @SuppressWarnings("rawtypes")
    private static final Ble INSTANCE = new Ble();

    private final Object locker = new Object();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<T, Integer> nearby = new HashMap<>();
    private final Map<T, List<byte[]>> received = new HashMap<>();
    private final List<T> refusing = new ArrayList<>();
    private final List<T> missing = new ArrayList<>();
    private boolean enabled = true;
    private BleScanCallback<T> scanCallback;
    private BleStatusCallback statusCallback;

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return INSTANCE;
    }

    public Object getLocker() {
        return locker;
    }

    public boolean isSupportBle(Context context) {
        // Always true here, while the library answers by asking whether the phone has Bluetooth
        // LE.
        return true;
    }

    public boolean isBleEnable() {
        return enabled;
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
    }

    public void startScan(final BleScanCallback<T> callback) {
        final List<T> found;
        synchronized (locker) {
            scanCallback = callback;
            found = new ArrayList<>(nearby.keySet());
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                for (T device : found) {
                    report(callback, device);
                }
            }
        });
    }

    public void stopScan() {
        final BleScanCallback<T> callback;
        synchronized (locker) {
            callback = scanCallback;
            scanCallback = null;
        }
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop();
                }
            });
        }
    }

    public boolean isScanning() {
        synchronized (locker) {
            return scanCallback != null;
        }
    }

    /** Connects to the lock when it is nearby and Bluetooth is on; false when it can't be reached. */
    public boolean connect(T device) {
        synchronized (locker) {
            device.setConnected(enabled && nearby.containsKey(device));
            return device.isConnected();
        }
    }

    public void write(final T device, final byte[] data, final BleWriteCallback<T> callback) {
        final boolean answered;
        synchronized (locker) {
            if (missing.remove(device)) {
                return; // the lock never heard it: no answer comes
            }
            answered = enabled && device.isConnected() && nearby.containsKey(device) && !refusing.contains(device);
            if (answered) {
                received.get(device).add(data.clone());
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(WRITE_UUID,
                            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                    characteristic.setValue(data);
                    callback.onWriteSuccess(device, characteristic);
                } else {
                    callback.onWriteFailed(device, WRITE_FAILED);
                }
            }
        });
    }

    private void report(BleScanCallback<T> callback, T device) {
        Integer rssi;
        synchronized (locker) {
            rssi = nearby.get(device);
        }
        if (rssi != null) {
            callback.onLeScan(device, rssi, ADVERTISEMENT.clone());
        }
    }

    // ------------------------------------------------------------------ for tests

    /** A test brings a lock near the phone, heard at the given signal strength. */
    public void placeNearby(final T device, int rssi) {
        final BleScanCallback<T> callback;
        synchronized (locker) {
            nearby.put(device, rssi);
            if (!received.containsKey(device)) {
                received.put(device, new ArrayList<byte[]>());
            }
            callback = scanCallback;
        }
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    report(callback, device);
                }
            });
        }
    }

    /** A test takes the lock out of reach; its connection drops. */
    public void takeAway(T device) {
        synchronized (locker) {
            nearby.remove(device);
            device.setConnected(false);
        }
    }

    /** A test has the lock refuse (or take again) the commands written to it. */
    public void refuseWrites(T device, boolean refuse) {
        synchronized (locker) {
            refusing.remove(device);
            if (refuse) {
                refusing.add(device);
            }
        }
    }

    /** A test has the lock miss the next command written to it. */
    public void missNextWrite(T device) {
        synchronized (locker) {
            missing.add(device);
        }
    }

    /** The commands the lock received, in order. */
    public List<byte[]> received(T device) {
        synchronized (locker) {
            List<byte[]> list = received.get(device);
            return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
        }
    }

    /** A test switches the phone's Bluetooth, as the user would; the status callback hears of it. */
    public void setBleEnable(boolean enable) {
        synchronized (locker) {
            enabled = enable;
            if (!enable) {
                for (T device : nearby.keySet()) {
                    device.setConnected(false);
                }
            }
        }
        if (statusCallback != null) {
            statusCallback.onBluetoothStatusChanged(enable);
        }
    }

    /** Forgets every lock, callback and command, with Bluetooth on: a fresh phone for the next test. */
    public void reset() {
        synchronized (locker) {
            nearby.clear();
            received.clear();
            refusing.clear();
            missing.clear();
            enabled = true;
            scanCallback = null;
            statusCallback = null;
        }
    }
}
