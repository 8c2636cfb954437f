/*
 * Drives the park-report screen and its address search under Robolectric. AMap geocoding is
 * replaced by ShadowGeocodeSearch, so each test answers lookups itself through the captured
 * listener and inspects the last query. Tests log in through TestSupport and hand locations
 * straight to onLocationChanged. They read what submit sent from the server's recorded
 * reportStation calls. Time pickers are answered from the latest alert dialog, and the main looper
 * is drained after each choice.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.fix;
import static com.ralrevel.android.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.ralrevel.android.activity.AplayParkActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.SerichActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Job 7: report a parking spot, with the address search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocodeSearch.class, instrumentedPackages = "com.amap.api.services.geocoder")
public class ApplyParkTest extends StandInTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // ShadowGeocodeSearch keeps its query and listener in static fields, so they are reset to
        // keep one test's lookups out of the next.
        ShadowGeocodeSearch.reset();
        server = TestSupport.server();
    }

    private static void idle() {
        // Runs the tasks that clicks posted to the main looper, so dialog results and text updates
        // land before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(int hour, int minute) {
        // Works only while a TimePickerDialog is the latest alert dialog; the cast fails
        // otherwise.
        TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateTime(hour, minute);
        // Clicking positive after updateTime delivers the time as if the user had chosen it;
        // idling lets the screen open the next picker or show the range.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long today(int hour, int minute) {
        // Today's date at the given hour and minute, with seconds and milliseconds zeroed, in the
        // default time zone; today(9, 30) is today at 09:30:00.000 in epoch milliseconds, the form
        // the report sends.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void searchedAddressWithTimeRangeReachesServer() throws Exception {
        login(MyApplication.getInstance(), "13800138000");
        // setup() runs create, start and resume, so the location client is bound before the
        // location arrives.
        AplayParkActivity_ park = Robolectric.buildActivity(AplayParkActivity_.class).setup().get();
        // The location goes straight to the listener method rather than waiting for a provider;
        // its address text fills the address row.
        park.onLocationChanged(fix(30.2741, 120.1551, "浙江省杭州市上城区湖滨街道"));
        TextView address = park.findViewById(R.id.tv_address);
        assertEquals("浙江省杭州市上城区湖滨街道", address.getText().toString());

        // Search another address.
        address.performClick();
        // The address row opens the search screen for a result; the intent is kept to hand back
        // with receiveResult.
        Intent search = shadowOf(park).getNextStartedActivityForResult().intent;
        assertEquals(SerichActivity_.class.getName(), search.getComponent().getClassName());
        SerichActivity_ serich = Robolectric.buildActivity(SerichActivity_.class, search).setup().get();
        ((TextView) serich.findViewById(R.id.addressEt)).setText("武林广场");
        Tip tip = new Tip();
        tip.setName("武林广场");
        tip.setDistrict("浙江省杭州市拱墅区");
        // 1000 is AMap's success code; the tips arrive as though the typed text had been looked
        // up.
        serich.onGetInputtips(Arrays.asList(tip), 1000);
        ListView list = serich.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // The row shows the district followed by the name.
        assertEquals("浙江省杭州市拱墅区武林广场", ((TextView) list.getChildAt(0)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertTrue(serich.isFinishing());
        // 0x37 is 55, the same result code the my-location row returns in
        // searchReturnsMyLocationOrNothing.
        assertEquals(0x37, shadowOf(serich).getResultCode());
        // Delivers the search result as onActivityResult would; the screen shows the address and
        // starts a geocode of it.
        shadowOf(park).receiveResult(search, shadowOf(serich).getResultCode(), shadowOf(serich).getResultIntent());
        assertEquals("浙江省杭州市拱墅区武林广场", address.getText().toString());
        assertEquals("浙江省杭州市拱墅区武林广场", ShadowGeocodeSearch.lastQuery.getLocationName());
        // The query's city is only the city part of the chosen address, not the whole district
        // string.
        assertEquals("杭州市", ShadowGeocodeSearch.lastQuery.getCity());
        GeocodeAddress found = new GeocodeAddress();
        found.setLatLonPoint(new LatLonPoint(30.2780, 120.1610));
        // Answering the geocode gives the screen coordinates for the chosen address; these, not
        // the earlier location, are what submit sends.
        ShadowGeocodeSearch.listener.onGeocodeSearched(
                new GeocodeResult(ShadowGeocodeSearch.lastQuery, Arrays.asList(found)), 1000);

        // Timed parking, 9:30 - 10:45.
        TextView time = park.findViewById(R.id.tv_time);
        // The time row stays hidden until the timed option is chosen.
        assertEquals(View.GONE, time.getVisibility());
        park.findViewById(R.id.rb_use).performClick();
        assertEquals(View.VISIBLE, time.getVisibility());
        time.performClick();
        // Two pickers in turn: the first sets the start, the second the end.
        pickTime(9, 30);
        pickTime(10, 45);
        // The hour is shown without a leading zero.
        assertEquals("9:30 - 10:45", time.getText().toString());

        park.findViewById(R.id.submit).performClick();
        // Submit completes asynchronously, so the test polls until the screen finishes before it
        // reads the server's records.
        TestSupport.waitFor(() -> park.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_reback_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> reports = server.records("reportStation");
        assertEquals(1, reports.size());
        Map<String, Object> report = reports.get(0);
        assertEquals("13800138000", report.get("mobileNo"));
        // Type 0 goes with a time range.
        assertEquals("0", report.get("type"));
        assertEquals(String.valueOf(today(9, 30)), report.get("start"));
        assertEquals(String.valueOf(today(10, 45)), report.get("end"));
        // The coordinates come from the geocoded point as strings; Double.toString drops the
        // trailing zero, so 30.2780 is sent as 30.278.
        assertEquals("30.278", report.get("latitude"));
        assertEquals("120.161", report.get("longitude"));
    }

    @Test
    public void parkModeSendsLocationOnlyAfterLogin() throws Exception {
        AplayParkActivity_ park = Robolectric.buildActivity(AplayParkActivity_.class).setup().get();
        // Logged out: the login screen opens and nothing is sent.
        park.findViewById(R.id.submit).performClick();
        Intent login = shadowOf(park).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());

        login(MyApplication.getInstance(), "13800138000");
        // No position yet (no fix, nothing searched).
        park.findViewById(R.id.submit).performClick();
        // Logged in but with neither a location nor a searched address, submit shows a toast and
        // stays.
        assertEquals("Please choose a location", ShadowToast.getTextOfLatestToast());

        park.onLocationChanged(fix(30.2741, 120.1551, "浙江省杭州市上城区湖滨街道"));
        park.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> park.isFinishing());
        Map<String, Object> report = server.records("reportStation").get(0);
        // Without the timed option, type is 1 and both times are sent as 0; the coordinates are
        // taken unchanged from the location.
        assertEquals("1", report.get("type"));
        assertEquals("0", report.get("start"));
        assertEquals("0", report.get("end"));
        assertEquals("30.2741", report.get("latitude"));
        assertEquals("120.1551", report.get("longitude"));
    }

    @Test
    public void addressFollowsTheMapUnlessTheLookupFailsAndLeavingEndsTheLocationService() {
        // The controller is kept so the test can drive the lifecycle to destroy at the end.
        ActivityController<AplayParkActivity_> controller = Robolectric.buildActivity(AplayParkActivity_.class).setup();
        AplayParkActivity_ park = controller.get();
        park.onLocationChanged(fix(30.2741, 120.1551, "浙江省杭州市上城区湖滨街道"));
        TextView address = park.findViewById(R.id.tv_address);
        // The map stops on another spot with no network: AMap answers with no result.
        park.reverseGeocode(new LatLng(30.2780, 120.1610));
        // A null result with a failure code leaves the last good address on screen.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(null, 1804);
        assertEquals("浙江省杭州市上城区湖滨街道", address.getText().toString());
        park.reverseGeocode(new LatLng(30.2780, 120.1610));
        RegeocodeAddress found = new RegeocodeAddress();
        found.setFormatAddress("浙江省杭州市拱墅区武林广场");
        // The answer is built from the query this second lookup captured.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(new RegeocodeResult(ShadowGeocodeSearch.lastRegeocodeQuery, found), 1000);
        assertEquals("浙江省杭州市拱墅区武林广场", address.getText().toString());

        // The location service stays bound while the screen lives and is unbound once destroy has
        // run.
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void searchReturnsMyLocationOrNothing() {
        // Built without an intent, since this test needs no caller.
        SerichActivity_ serich = Robolectric.buildActivity(SerichActivity_.class).setup().get();
        TextView myLocation = serich.findViewById(R.id.myLocationTv);
        // Before a fix, tapping the location row returns nothing.
        myLocation.performClick();
        // With no location, the tap neither finishes the screen nor sets a result.
        assertTrue(!serich.isFinishing());
        serich.onLocationChanged(fix(30.2741, 120.1551, "浙江省杭州市上城区湖滨街道"));
        assertEquals("浙江省杭州市上城区湖滨街道", myLocation.getText().toString());
        myLocation.performClick();
        assertEquals(55, shadowOf(serich).getResultCode());
        // The address travels in the extra named addr.
        assertEquals("浙江省杭州市上城区湖滨街道", shadowOf(serich).getResultIntent().getStringExtra("addr"));

        // Clear empties the typed text and the tips; cancel returns without an address.
        SerichActivity_ other = Robolectric.buildActivity(SerichActivity_.class).setup().get();
        TextView typed = other.findViewById(R.id.addressEt);
        typed.setText("西湖");
        Tip tip = new Tip();
        tip.setName("西湖");
        other.onGetInputtips(Arrays.asList(tip), 1000);
        // A failed search leaves the list as it was.
        other.onGetInputtips(null, 1802);
        ListView list = other.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // cancel_tv clears the field and the tips but keeps the screen; tvCancel leaves it.
        other.findViewById(R.id.cancel_tv).performClick();
        assertEquals("", typed.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        other.findViewById(R.id.tvCancel).performClick();
        assertTrue(other.isFinishing());
        // No result was set before finishing, so the caller gets RESULT_CANCELED.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
