/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: the base
 * of the service an app declares for the push service to run in; it does nothing here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
