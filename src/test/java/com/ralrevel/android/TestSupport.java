package com.ralrevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrevel.android.net.http.RequestManager;
import com.widget.android.i.PrefsHelper;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server (started once, nohttp.server pointing at it), a clean
 * app state per test, and waiting for network answers on the paused main looper.
 */
public final class TestSupport {

    private static StandInServer server;

    private TestSupport() {
    }

    /** The running stand-in, with fresh data from stubs/server/data.json. */
    public static synchronized StandInServer server() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(0);
        System.setProperty("nohttp.server", server.url());
        return server;
    }

    /** Forgets the state a previous test left in static fields. */
    public static void resetStatics() {
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        ReflectionHelpers.setField(RequestManager.getInstance(), "pending", 0);
        MyApplication.redirectingToLogin = false;
        MyApplication.imei = null;
        MyApplication.latitude = 0;
        MyApplication.longitude = 0;
    }

    /** Runs the main looper until the condition holds (network answers arrive from a worker). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
