/*
 * Logs in a seeded rider, builds the main screen, feeds it a fixed AMap location and counts the
 * map markers by reading its private markers list. Bikes, parks, notices and the profile load
 * asynchronously and are awaited. The filter buttons are asserted right after each click, so they
 * must redraw from data already loaded. The other tests check the next-step banner: it asks for a
 * login when nobody is logged in, asks for a deposit from a rider without one, and is hidden when
 * nothing is missing.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The main map: nearby bikes and parks, the filters, the notices and the next step. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Called only for its effect: every test relies on the server's seeded riders, bikes and
        // stations.
        TestSupport.server();
    }

    /**
     * Reads the private field by name, so renaming markers in MainActivity breaks these tests only
     * when they run, not when they compile.
     */
    private static int markers(MainActivity main) {
        return ReflectionHelpers.<List<?>>getField(main, "markers").size();
    }

    @Test
    public void showsNearbyBikesAndParksFilteredAndNotices() throws Exception {
        logIn("13800138000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location is handed straight to onLocationChanged, so the test needs no location
        // service.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        main.onLocationChanged(fix);
        // 8 bikes within 3 km and 4 parking stations within 10 km of the user.
        TestSupport.waitFor(() -> markers(main) == 12);

        // Each count is checked immediately after its click, so a filter must not wait for a new
        // server reply.
        main.findViewById(R.id.tv_bike).performClick();
        assertEquals(8, markers(main));
        main.findViewById(R.id.tv_park).performClick();
        assertEquals(4, markers(main));
        main.findViewById(R.id.tv_all).performClick();
        assertEquals(12, markers(main));

        ViewFlipper notices = main.findViewById(R.id.viewFlipper);
        // The notices load separately from the markers, so the flipper's two children are awaited
        // on their own.
        TestSupport.waitFor(() -> notices.getChildCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notice).getVisibility());
        // The seeded rider has a verified name, a deposit and a balance: nothing is missing.
        TestSupport.waitFor(() -> MyApplication.getInstance().userInfo != null);
        assertEquals(View.GONE, main.findViewById(R.id.tv_text).getVisibility());
    }

    @Test
    public void refreshBeforeAnyFixAsksToWait() {
        logIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No location has been delivered, so the refresh button only shows the locating toast
        // instead of asking for nearby bikes.
        main.findViewById(R.id.fab_refresh).performClick();
        assertEquals(main.getString(R.string.toast_locating),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellsTheMissingStepAndLeadsToLogin() throws Exception {
        // No rider is logged in, so the banner shows the login step and its button opens the login
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView step = main.findViewById(R.id.tv_text);
        assertEquals(main.getString(R.string.step_login), step.getText().toString());
        main.findViewById(R.id.tv_go).performClick();
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void riderWithoutDepositIsToldToPayIt() throws Exception {
        // This second seeded rider stops at the deposit step, unlike the rider in the first test,
        // whose banner is hidden.
        logIn("13900139000");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView step = main.findViewById(R.id.tv_text);
        // The second seeded rider has a verified name but neither deposit nor credit.
        TestSupport.waitFor(() -> main.getString(R.string.step_deposit).equals(step.getText().toString()));
    }
}
