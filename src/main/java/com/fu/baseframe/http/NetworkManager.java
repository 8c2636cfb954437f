/*
 * Lazily created singleton that starts NoHttp with the application instance and exposes the
 * loading dialog layout id as a static setting.
 */
package com.fu.baseframe.http;

import android.content.Context;

import com.fu.baseframe.FrameApplication;
import com.fu.baseframe.LayoutIds;
import com.yolanda.nohttp.NoHttp;

public class NetworkManager {
    public static int loadingLayoutId = LayoutIds.dialog_loading_layout;

    private static NetworkManager instance;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void init(Context context) {
        // NoHttp receives the application from FrameApplication.getInstance(), so that instance
        // must already be set.
        NoHttp.init(FrameApplication.getInstance());
    }

}
