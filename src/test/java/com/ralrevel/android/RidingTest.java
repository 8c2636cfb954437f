package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.dialog;
import static com.ralrevel.android.TestSupport.fix;
import static com.ralrevel.android.TestSupport.playing;
import static com.ralrevel.android.TestSupport.sound;
import static com.ralrevel.android.TestSupport.text;
import static com.ralrevel.android.TestSupport.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;

import com.amap.api.maps.LocationSource;
import com.ralrevel.android.activity.BikeDetailActivity_;
import com.ralrevel.android.activity.ChongZhiActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MonthCardActivity;
import com.ralrevel.android.activity.OneKeyActivity;
import com.ralrevel.android.activity.ParkListActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.entity.data.BleRssiDevice;
import com.widget.android.i.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Riding: the bike's detail, unlocking, the ride with its lock, and the return. */
@RunWith(RobolectricTestRunner.class)
public class RidingTest extends StandInTest {

    /**
     * Bluetooth address of the simulated lock that tests place within reach.
     */
    private static final String LOCK_1 = "C8:FD:19:00:00:01";

    private StandInServer server;
    private MyApplication app;
    /**
     * Shared Bluetooth singleton; it is reset before each test so locks placed, missed writes and
     * refusals don't carry over.
     */
    private final Ble<BleRssiDevice> ble = Ble.getInstance();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Location permissions are granted before any screen asks, so location-driven steps such
        // as the service area and the return go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ble.reset();
        ScanTest.playSounds();
    }

    /** A lock near the phone. */
    private BleRssiDevice lockNearby(String address) {
        BleRssiDevice lock = new BleRssiDevice(address);
        // A signal strength of -58 places the lock within reach of the phone.
        ble.placeNearby(lock, -58);
        return lock;
    }

    /** The bike's detail as a scan opens it, its data shown. */
    private BikeDetailActivity_ detail(String imei) throws Exception {
        Intent intent = new Intent(app, BikeDetailActivity_.class).putExtra("imei", imei).putExtra("type", "scanImei");
        BikeDetailActivity_ detail = Robolectric.buildActivity(BikeDetailActivity_.class, intent).setup().get();
        // The detail loads the bike asynchronously; waiting until the bike number is shown means
        // its data has arrived.
        TestSupport.waitFor(() -> text(detail, R.id.car_imei).length() > 0);
        return detail;
    }

    /** Confirms the bike on its detail and opens the main screen where the detail leads. */
    private MainActivity unlock(String imei) throws Exception {
        BikeDetailActivity_ detail = detail(imei);
        detail.findViewById(R.id.scan_bike).performClick();
        // The detail leads to the main screen on tab 1 once the unlock succeeds; the returned
        // screen is built from that intent.
        Intent next = waitForNext(detail, MainActivity.class);
        assertEquals(1, next.getIntExtra("tab", 0));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Returns the newest record of the given kind, or null when the server has received none yet.
     */
    private Map<String, Object> last(String kind) {
        List<Map<String, Object>> list = server.records(kind);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Presses a dialog fragment's button, then idles the main looper so the work the click posts
     * has run before the test checks it.
     */
    private static void click(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bikeDetailShowsTheBikeItsAreaAndTips() throws Exception {
        TestSupport.login(app, "13500135000");
        BikeDetailActivity_ detail = detail("1000000003");
        assertEquals(detail.getString(R.string.tv_bike_num_short) + "1000000003", text(detail, R.id.car_imei));
        assertEquals("58%", text(detail, R.id.car_battery));
        assertEquals("29km", text(detail, R.id.car_mile));
        // The price reads 1.0 per 15 minutes, built from the unit strings so the check holds in
        // either language.
        assertEquals("1.0" + detail.getString(R.string.price_unit1) + "/15" + detail.getString(R.string.minite_unit),
                text(detail, R.id.tv_price));
        assertTrue(text(detail, R.id.tv_total).startsWith(detail.getString(R.string.large_fee) + "15.0"));
        // The rider holds a month card: the tip shows and leads to the cards.
        TextView card = detail.findViewById(R.id.tv_month_card);
        TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();
        assertEquals(MonthCardActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.ll_security).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").contains("/protocol/security"));

        // The first location fix brings the service area onto the map.
        detail.activate(location -> { });
        detail.onLocationChanged(fix(30.27, 120.15));
        TestSupport.waitFor(() -> ReflectionHelpers.<List<?>>getField(detail, "polygons").size() == 1);

        // Bluetooth off: the tip offers to turn it on; on again, the tip goes.
        ble.setBleEnable(false);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_adapter_tip).getVisibility());
        detail.findViewById(R.id.tv_adapter_states).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(detail).getNextStartedActivity().getAction());
        ble.setBleEnable(true);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_adapter_tip).getVisibility());
    }

    @Test
    public void bikeDetailShowsBeforeTheProfileIsKept() throws Exception {
        // logIn only logs in, without fetching the profile; the detail must still show the bike,
        // and the profile is filled afterwards.
        TestSupport.logIn("13800138000"); // logged in, the profile not fetched yet
        BikeDetailActivity_ detail = detail("1000000001");
        assertEquals(detail.getString(R.string.tv_bike_num_short) + "1000000001", text(detail, R.id.car_imei));
        assertEquals("13800138000", app.userInfo.mobileNo);
    }

    @Test
    public void unlockPowersOnThroughTheLockAndTheRideShows() throws Exception {
        TestSupport.login(app, "13800138000");
        BleRssiDevice lock = lockNearby(LOCK_1);
        MainActivity main = unlock("1000000001");
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        // The unlock saves the ride's start time, price, unit minutes and bike type, so a
        // restarted screen can still show the ride.
        assertTrue(prefs.getLong("running_time_start", 0) > 0);
        assertEquals("1.5", prefs.getString("price", ""));
        assertEquals(30, prefs.getInt("unitMinutes", 0));
        assertEquals(main.getString(R.string.bike_type_a), prefs.getString("chexing", ""));

        TestSupport.waitFor(() -> last("bcResult") != null);
        // The first command the lock received is the one reported as the start action; the
        // location record marks the start event.
        assertArrayEquals(new byte[]{0x01}, ble.received(lock).get(0));
        assertEquals("start", last("bcResult").get("action"));
        assertEquals("true", last("bcResult").get("success"));
        assertEquals("start", last("location").get("event"));

        TestSupport.waitFor(() -> text(main, R.id.tv_ride_cost).length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_riding).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_use).getVisibility());
        assertTrue(text(main, R.id.tv_ride_bike).contains("1000000001"));
        // The ride cost reads the saved price of 1.5 followed by the price unit.
        assertEquals(main.getString(R.string.ride_cost) + "1.5" + main.getString(R.string.price_unit1), text(main, R.id.tv_ride_cost));

        // A temporary lock through the lock, whose first command the lock misses: 3 s later the
        // command is written again and that retry's answer is reported. Then an unlock the lock
        // refuses: the server unlocks.
        ble.missNextWrite(lock);
        main.findViewById(R.id.btn_lock).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> "lock".equals(last("bcResult").get("action")));
        assertEquals(2, ble.received(lock).size());
        assertArrayEquals(new byte[]{0x03}, ble.received(lock).get(1));
        assertEquals("true", last("bcResult").get("success"));
        // After the lock succeeds, the button offers unlocking.
        assertEquals(main.getString(R.string.unlock_bike), text(main, R.id.btn_lock));

        // With every write refused, the unlock is reported failed and the server record riding
        // carries the bike, while the button returns to offering a lock.
        ble.refuseWrites(lock, true);
        main.findViewById(R.id.btn_lock).performClick();
        TestSupport.waitFor(() -> main.getString(R.string.lock_bike).equals(text(main, R.id.btn_lock)));
        TestSupport.waitFor(() -> "false".equals(last("bcResult").get("success")));
        assertEquals("1000000001", last("riding").get("imeiIdOrDeviceId"));
    }

    @Test
    public void returnAtAReturnPointClosesTheLockAndEndsTheRide() throws Exception {
        TestSupport.login(app, "13800138000");
        BleRssiDevice lock = lockNearby(LOCK_1);
        MainActivity main = unlock("1000000001");
        TestSupport.waitFor(() -> text(main, R.id.tv_ride_cost).length() > 0);
        // This fix is at a parking point, so the return goes ahead through the lock without
        // asking.
        main.onLocationChanged(fix(30.2732, 120.1540)); // at the lakeside parking point
        main.findViewById(R.id.btn_return).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_riding).getVisibility() == View.GONE);
        assertArrayEquals(new byte[]{0x03}, ble.received(lock).get(ble.received(lock).size() - 1));
        assertEquals("close", last("bcResult").get("action"));
        // The return records that the lock closed it over Bluetooth.
        assertEquals("true", last("returnBike").get("bleLocked"));
        assertEquals(main.getString(R.string.ride_done) + "1.5" + main.getString(R.string.price_unit1),
                ShadowToast.getTextOfLatestToast());
        RechargeTest.refresh(app);
        // A balance of 20 less the ride's 1.5 leaves 18.5.
        assertEquals(18.5, app.userInfo.balance, 0.001);
    }

    @Test
    public void returnElsewhereOffersParkingAndAForcedReturnForTheFee() throws Exception {
        TestSupport.login(app, "13800138000");
        // No lock is placed within reach here, so the return record says the lock was not closed
        // over Bluetooth.
        MainActivity main = unlock("1000000001"); // no lock within reach: the server closes it
        TestSupport.waitFor(() -> text(main, R.id.tv_ride_cost).length() > 0);
        main.onLocationChanged(fix(30.3000, 120.1200)); // over 3 km from any parking point
        main.findViewById(R.id.btn_return).performClick();
        // Far from any parking point, the return asks first: positive lists parking points with
        // the map set to show only parks (showMode 2), neutral opens the rescue request, and
        // negative moves on to a forced return.
        click(dialog(main, "find_parking"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(main, "showMode")); // parks only
        assertEquals(ParkListActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_return).performClick();
        click(dialog(main, "find_parking"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(OneKeyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_return).performClick();
        click(dialog(main, "find_parking"), DialogInterface.BUTTON_NEGATIVE);
        DialogFragment fee = dialog(main, "force_park");
        // The forced return costs an extra fee of 20.0, read from the fee dialog's own view.
        assertEquals(main.getString(R.string.extra_fee) + "20.0￥", text(fee.getDialog().getWindow().getDecorView(), R.id.tv_fee));
        click(fee, DialogInterface.BUTTON_POSITIVE);

        // 1.5 for the ride and 20 for the return exceed the balance of 20: recharge.
        DialogFragment bill = dialog(main, "chong_zhi");
        View sheet = bill.getDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.final_consume) + "21.5" + main.getString(R.string.price_unit1), text(sheet, R.id.tv_consume));
        assertEquals(main.getString(R.string.need_charge) + "1.5" + main.getString(R.string.price_unit1), text(sheet, R.id.tv_need));
        click(bill, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChongZhiActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", last("returnBike").get("bleLocked"));
        // The ride has already ended when recharging opens.
        assertEquals(View.GONE, main.findViewById(R.id.ll_riding).getVisibility());
    }

    @Test
    public void unlockAnswersLeadWhereTheCodeSays() throws Exception {
        // Each user here is refused a different way, and none of them causes a scanBike request.
        TestSupport.login(app, "13900139000"); // no balance
        BikeDetailActivity_ detail = detail("1000000002");
        detail.findViewById(R.id.scan_bike).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ChongZhiActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // With no balance, the detail opens recharging and finishes.
        assertTrue(detail.isFinishing());

        TestSupport.login(app, "13200132000"); // neither deposit nor credit; its deposit-free card has ended
        BikeDetailActivity_ unverified = detail("1000000002");
        unverified.findViewById(R.id.scan_bike).performClick();
        TestSupport.waitFor(unverified::isFinishing);
        // Without deposit or credit, the detail toasts a payment-verification message and
        // finishes.
        assertEquals(unverified.getString(R.string.toast_zhifu_renzheng), ShadowToast.getTextOfLatestToast());

        TestSupport.login(app, "13300133000"); // an unpaid pay-score order
        BikeDetailActivity_ unpaid = detail("1000000002");
        unpaid.findViewById(R.id.scan_bike).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // An unpaid order asks first; confirming only toasts a message, with no request to the
        // server.
        assertEquals(unpaid.getString(R.string.tip_wx_no_pay_order), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> unpaid.getString(R.string.tip_upgrade_mini).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.records("scanBike").isEmpty());
    }

    @Test
    public void lowBatteryWarnsWithItsSoundAndTheBanRefuses() throws Exception {
        TestSupport.login(app, "13800138000");
        // At 8% the battery is at or under the 10% ban: the toast shows the comparison, the 10.wav
        // sound plays and the unlock stops.
        BikeDetailActivity_ flat = detail("1000000005"); // 8%, the ban is 10%
        flat.findViewById(R.id.scan_bike).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("8%<=10.0"));
        assertEquals(sound(flat, "10.wav"), playing(flat));
        assertTrue(server.records("scanBike").isEmpty());

        // At 25% the 30.wav warning plays and a confirmation asks; confirming carries on to the
        // scanBike request.
        BikeDetailActivity_ low = detail("1000000011"); // 25%: warned, may still ride
        low.findViewById(R.id.scan_bike).performClick();
        assertEquals(sound(low, "30.wav"), playing(low));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(low).peekNextStartedActivity() != null);
        assertEquals("1000000011", server.records("scanBike").get(0).get("imeiIdOrDeviceId"));
        // A type B bike rides its first 10 minutes free.
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        // The free window saved for this bike spans 10 minutes, 600000 ms.
        assertEquals(10 * 60000L, prefs.getLong("free_end", 0) - prefs.getLong("free_start", 0));
    }

    @Test
    public void firstRideAsksForTheAgreementAndTheTips() throws Exception {
        TestSupport.logIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_saoma).performClick();
        // Scanning before the agreement is accepted shows the agreement dialog, whose link opens
        // the security page in the app's language.
        DialogFragment agreement = dialog(main, "use_bike_tip");
        agreement.getDialog().findViewById(R.id.readTv1).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url")
                .endsWith(app.isEnglish(main) ? "/protocol/securityEn.html" : "/protocol/security.html"));
        click(agreement, DialogInterface.BUTTON_NEGATIVE);
        // Refusing starts no scanner and leaves the agreed flag unset, so the next scan asks
        // again.
        assertNull(shadowOf(main).getNextStartedActivity()); // refused: no scanner
        assertFalse(PrefsHelper.getInstance(app).getBoolean("use_bike_agreed", false));

        main.findViewById(R.id.iv_saoma).performClick();
        click(dialog(main, "use_bike_tip"), DialogInterface.BUTTON_POSITIVE);
        // Accepting saves the flag and shows the tips dialog; its money link opens the fee page,
        // and its button asks for the camera permission before scanning.
        DialogFragment tips = dialog(main, "tip_dialog");
        tips.getView().findViewById(R.id.tv_money_detail).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/protocol/money"));
        tips.getView().findViewById(R.id.btn_share).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(PrefsHelper.getInstance(app).getBoolean("use_bike_agreed", false));
    }

    @Test
    public void rideInProgressShowsAgainAfterARestartButNotLoggedOut() throws Exception {
        TestSupport.login(app, "13800138000");
        unlock("1000000002");
        // A new main screen rebuilds the running ride from the saved state and restores the static
        // bike number.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> text(restarted, R.id.tv_ride_cost).length() > 0);
        assertTrue(text(restarted, R.id.tv_ride_bike).contains("1000000002"));
        assertEquals("1000000002", MyApplication.imei);

        // Without login info, a new main screen hides both the ride panel and its button.
        app.setLoginInfo(null);
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ll_riding).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ib_use).getVisibility());
    }
}
