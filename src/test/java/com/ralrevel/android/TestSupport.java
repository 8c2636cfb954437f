/*
 * Static helpers every test here calls. server() gives each test a clean start: it resets static
 * fields, stops any earlier server, and sets the nohttp.server property to the new one's url.
 * Answers come from worker threads while the main looper stays paused, so waitFor polls by idling
 * the looper, testing a condition and sleeping; answered, login, waitForNext and dialog are built
 * on it. The rest read views, started intents and dialogs, or build location fixes and media
 * sources, so the tests stay short.
 */
package com.ralrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.pingplusplus.android.Pingpp;
import com.ralrevel.android.entity.data.LoginUserInfo;
import com.ralrevel.android.net.http.RequestManager;
import com.sun.net.httpserver.HttpServer;
import com.widget.android.i.PrefsHelper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server (started afresh per test, nohttp.server pointing at
 * it), a clean app state per test, waiting for network answers on the paused main looper, and the
 * small steps many tests take (logging in a seeded user, reading what shows, the next screen).
 */
public final class TestSupport {

    /**
     * The running test's server. server() stops it before starting the next, so no data or port
     * carries over.
     */
    private static StandInServer server;
    /**
     * Set only by emptyAnswers and stopped by the next server() call; null otherwise.
     */
    private static HttpServer empty;

    private TestSupport() {
    }

    /** Forgets what earlier tests left (resetStatics) and starts the stand-in with fresh data from stubs/server/data.json. */
    public static synchronized StandInServer server() throws IOException {
        // Statics are reset first, so a leftover PrefsHelper or pending-request count from the
        // last test never meets the new server.
        resetStatics();
        if (server != null) {
            server.stop();
        }
        if (empty != null) {
            // stop(0) closes at once without waiting for exchanges in flight. Clearing the field
            // keeps a later call from stopping it twice.
            empty.stop(0);
            empty = null;
        }
        // Port 0 lets the system pick a free port, and url() carries the chosen one into
        // nohttp.server.
        server = StandInServer.start(0);
        System.setProperty("nohttp.server", server.url());
        return server;
    }

    /** Points the app at a server that answers every request with an empty body, which parses to no answer. */
    public static void emptyAnswers() throws IOException {
        // Port 0 picks a free port, and backlog 0 means the system default.
        empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, so every path answers 200 with
            // nothing to parse.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // This replaces what server() set for the rest of the test; the next server() call sets it
        // back.
        System.setProperty("nohttp.server", "http://127.0.0.1:" + empty.getAddress().getPort());
    }

    /** Runs the main looper until every request has had its answer handed on. */
    public static void answered() throws Exception {
        // Relies on RequestManager counting requests not yet handed back. resetStatics zeroes that
        // count, so a leftover from an earlier test cannot make this wait time out.
        waitFor(() -> !RequestManager.getInstance().hasPending());
    }

    /** Forgets the state a previous test left in static fields. */
    public static void resetStatics() {
        // Each Robolectric test gets a new application, so the cached PrefsHelper from the last
        // test is dropped. The pending count is zeroed by reflection.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        ReflectionHelpers.setField(RequestManager.getInstance(), "pending", 0);
        MyApplication.redirectingToLogin = false;
        MyApplication.imei = null;
        MyApplication.latitude = 0;
        MyApplication.longitude = 0;
        // Clears any payment result queued for Pingpp. Resetting ShadowAlertDialog makes
        // getLatestAlertDialog see only this test's dialogs.
        Pingpp.setNextResult(null, null);
        ShadowAlertDialog.reset();
    }

    /** Runs the main looper until the condition holds (network answers arrive from a worker). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time, not looper time, because answers come from real threads
        // that idling alone cannot hurry.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check hands on answers already queued, so a condition they meet
            // passes without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes JUnit report a failed test rather than an error.
                throw new AssertionError("condition not met in time");
            }
            // The 20 ms pause gives worker threads time to deliver between polls.
            Thread.sleep(20);
        }
    }

    /** The login a seeded user keeps (the stand-in knows its token); the profile is not fetched. */
    public static void logIn(String mobileNo) {
        LoginUserInfo login = new LoginUserInfo();
        login.mobileNo = mobileNo;
        // For example, logIn("13800138000") keeps the token seed-token-13800138000. userInfo is
        // left untouched, so tests that need the profile call login instead.
        login.accessToken = "seed-token-" + mobileNo;
        MyApplication.getInstance().setLoginInfo(login);
    }

    /** The state a login leaves: a seeded user's kept login and the profile fetched after it. */
    public static void login(MyApplication app, String mobileNo) throws Exception {
        logIn(mobileNo);
        // refreshUserInfo fetches over the network. The wait checks the number too, so a profile
        // left from an earlier login for another user cannot end it early.
        app.refreshUserInfo(app);
        waitFor(() -> app.userInfo != null && mobileNo.equals(app.userInfo.mobileNo));
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the view is not a TextView (EditText and Button are), and
        // NullPointerException when the id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static View row(ListView list, int position) {
        // Passing no view to reuse makes the adapter build the row afresh, even when the list has
        // never been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen started next, of the expected class. */
    public static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
        // different started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the screen to start the next one (some ask the server first), of the expected class. */
    public static Intent waitForNext(Activity from, Class<?> expected) throws Exception {
        // peek leaves the intent queued for next() to take and check.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The class of the screen started next, or null when none was. */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Presses a button of the shown dialog (its listener runs from the main looper). */
    public static void press(int button) {
        // The latest dialog is the last one shown since resetStatics. Idling afterwards runs the
        // listener and whatever it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment the activity shows under the tag, once it shows. */
    public static DialogFragment dialog(Activity activity, String tag) throws Exception {
        // The fragment arrives through a posted transaction, often after a network answer, so a
        // plain lookup could come too early.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** What AMap's location service would deliver: a good fix. */
    public static AMapLocation fix(double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        // Error code 0 marks the fix as successful; "gps" is only the provider name handed to the
        // constructor.
        location.setErrorCode(0);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** A good fix in Hangzhou at the address. */
    public static AMapLocation fix(double lat, double lng, String address) {
        AMapLocation location = fix(lat, lng);
        location.setCity("杭州市");
        location.setAddress(address);
        return location;
    }

    /** The packaged sound, as the media player is given it. */
    public static DataSource sound(Context context, String asset) throws Exception {
        // try-with-resources closes the descriptor. The descriptor, offset and length address the
        // asset inside the packaged file, matching what a player given that asset reports.
        try (AssetFileDescriptor file = context.getAssets().openFd(asset)) {
            return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        }
    }

    /** What the owner's media player plays. */
    public static DataSource playing(Object owner) {
        // Reads the field named mediaPlayer by reflection; this fails when the owner has no such
        // field.
        MediaPlayer player = ReflectionHelpers.getField(owner, "mediaPlayer");
        return shadowOf(player).getDataSource();
    }
}
