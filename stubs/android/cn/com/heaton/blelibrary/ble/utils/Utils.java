/*
 * Stand-in for the BLE library's helpers (cn.com.heaton.blelibrary); see Ble.
 */
package cn.com.heaton.blelibrary.ble.utils;

import android.content.Context;
import android.location.LocationManager;

public class Utils {

    /** True when the phone's GPS is on, which a BLE scan needs from Android 6. */
    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
