/*
 * Feeds push messages to the app's two JPush receivers and checks the screens, preferences, toasts
 * and sounds that follow. The legacy JPushReceive is reached through real broadcasts; the
 * JPushMessageReceiver subclass is called directly. WeChat responses are also delivered to
 * WXEntryActivity. setUp points both manifest-created receivers at this test's application and
 * clears ActivityCollector, so only the screens a test opens count as open. Every delivery idles
 * the main looper so posted work has run before the assertions. started() pops the next started
 * activity from the application's queue, so each call consumes one Intent, in order.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.playing;
import static com.ralrevel.android.TestSupport.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ralrevel.android.activity.BikeDetailActivity_;
import com.ralrevel.android.activity.LiuChengActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MsgActivity_;
import com.ralrevel.android.activity.RescueStateActivity;
import com.ralrevel.android.entity.data.RescueBean;
import com.ralrevel.android.receive.JPushReceive;
import com.ralrevel.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.widget.android.i.PrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Push messages through both receivers, and WeChat's answers to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInTest {

    /**
     * One rescue payload is shared by every rescue case; rescueOpened checks that its rescueId,
     * rescueNo and mobileNo survive into the RescueBean.
     */
    private static final String RESCUE = "{\"latitude\":30.21,\"longitude\":120.12,\"aidStartTime\":1710000000000,"
            + "\"applyTime\":1709990000000,\"consume\":12,\"kilometer\":3.4,\"mobileNo\":\"13800138000\","
            + "\"pushType\":\"aidStart\",\"rescueId\":77,\"rescueNo\":\"JY0077\"}";

    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, before MainActivity is built in the tests
        // that open it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The receivers decide whether a screen is open from this list, so it must start empty;
        // pushWithNoScreenOpenIsDropped depends on that.
        ActivityCollector.getInstance().getActivities().clear();
        ScanTest.playSounds();
        // Cleared so the JPush log search in the rescue test sees only lines written by this test.
        ShadowLog.clear();
        // Robolectric makes the manifest's receivers before the application's onCreate (a device
        // makes one for each broadcast, after it): they are given this test's application.
        ReflectionHelpers.setField(legacyReceiver(), "app", app);
        ReflectionHelpers.setField(newReceiver(), "app", app);
    }

    /** The extras the push service carries: the type and its data, a JSON string. */
    private static String extras(String pushType, String data) {
        // data is JSON-quoted into a string value, so the receiver has to parse it a second time;
        // null becomes an empty string. For example, extras("areaWarn", null) gives
        // {"pushType":"areaWarn","data":""}.
        return "{\"pushType\":\"" + pushType + "\",\"data\":" + (data == null ? "\"\"" : JSONObject.quote(data)) + "}";
    }

    /** The push service's broadcast to the legacy receiver, as it sends it. */
    private Intent broadcast(String action, String extras) {
        // The category and package match the app's, so the broadcast fits the manifest receiver's
        // filter and is delivered only to this app.
        return new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extras);
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // sendBroadcast delivers on the main looper; without idling, the receiver would not have
        // run when the assertions execute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends BroadcastReceiver> T registered(Intent intent, Class<T> type) {
        // Returns the instance Robolectric built from the manifest, not a new one, so the field
        // set in setUp and the sound checked later belong to the same object.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            if (type.isInstance(receiver)) {
                return type.cast(receiver);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " registered");
    }

    private JPushReceive legacyReceiver() {
        // The empty extras only serve to match the legacy receiver's filter for the lookup.
        return registered(broadcast("NOTIFICATION_RECEIVED", ""), JPushReceive.class);
    }

    /** The new API's receiver, which the push service calls. */
    private JPushMessageReceiver newReceiver() {
        return registered(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()), JPushMessageReceiver.class);
    }

    private void notify(JPushMessageReceiver receiver, String extras) {
        NotificationMessage message = new NotificationMessage();
        // Only notificationExtras is filled; the receiver reads the push type and data from there.
        message.notificationExtras = extras;
        // The callback is invoked directly, as the push service would, and the looper is idled so
        // any screen start or toast it posts has happened.
        receiver.onNotifyMessageArrived(app, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> expected) {
        // Consumes the Intent, so a later call sees the next one, and a null in the rescue tests
        // means nothing further was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The rescue's state screen opened with the push's rescue. */
    private void rescueOpened() {
        Intent state = started(RescueStateActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP lets a repeated rescue push reach an open state screen through
        // onNewIntent instead of stacking a second one.
        assertTrue((state.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        RescueBean rescue = state.getParcelableExtra("rescue_bean");
        assertEquals(77, rescue.rescueId);
        assertEquals("JY0077", rescue.rescueNo);
        assertEquals("13800138000", rescue.mobileNo);
    }

    @Test
    public void rideEndPushEndsTheRideOnTheMainScreen() throws Exception {
        TestSupport.login(app, "13800138000");
        // The scanImei path makes the detail screen load the bike by number from the server.
        Intent scan = new Intent(app, BikeDetailActivity_.class).putExtra("imei", "1000000001").putExtra("type", "scanImei");
        BikeDetailActivity_ detail = Robolectric.buildActivity(BikeDetailActivity_.class, scan).setup().get();
        // Polls until the bike number is shown, which means the detail has loaded.
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.car_imei)).length() > 0);
        detail.findViewById(R.id.scan_bike).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Waiting for the riding panel and for the app to be idle keeps the push from racing the
        // ride-start requests.
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_riding).getVisibility() == View.VISIBLE && !app.isBusy());
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        // The stored start time proves a ride was recorded, so the reset to 0 below means
        // something.
        assertTrue(prefs.getLong("running_time_start", 0) > 0);

        // The bike's button ended the ride: the service tells the app.
        send(broadcast("NOTIFICATION_RECEIVED", extras("buttonEndSuccess", null)).putExtra("cn.jpush.android.NOTIFICATION_ID", 41));
        // The read defaults (-1 and null) differ from the expected cleared values, so a key that
        // was removed rather than reset would fail these checks.
        assertEquals(View.GONE, main.findViewById(R.id.ll_riding).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ib_use).getVisibility());
        assertTrue(detail.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(0, prefs.getLong("running_time_start", -1));
        assertEquals(0, prefs.getLong("free_start", -1));
        assertEquals(0, prefs.getLong("free_end", -1));
        assertEquals("", prefs.getString("price", null));
        assertEquals("", prefs.getString("chexing", null));
        assertEquals(0, prefs.getInt("unitMinutes", -1));
        // legacyReceiver() returns the same registered instance that handled the broadcast, so its
        // playing sound is the one the push chose.
        assertEquals(sound(app, "close_ok.wav"), playing(legacyReceiver()));
    }

    @Test
    public void newReceiverOpensTheRescueWarnsAndTellsOfTheStation() throws Exception {
        TestSupport.login(app, "13800138000");
        // An open MainActivity gives the receiver a screen to act on; with none open, pushes are
        // dropped, as the last push test shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        JPushMessageReceiver receiver = newReceiver();

        notify(receiver, extras("userRescue", RESCUE));
        rescueOpened();

        notify(receiver, extras("areaWarn", null));
        // areaWarn both warns with a toast and plays its own sound.
        assertEquals(app.getString(R.string.warn_out_area), ShadowToast.getTextOfLatestToast());
        assertEquals(sound(app, "areaWarn.mp3"), playing(receiver));

        notify(receiver, extras("atStation", null));
        assertEquals(sound(app, "go_p.wav"), playing(receiver));
        // atStation only plays a sound: the null proves no screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The results of tag, alias and number operations go on to the app's handler.
        receiver.onTagOperatorResult(app, new JPushMessage());
        receiver.onAliasOperatorResult(app, new JPushMessage());
        receiver.onMobileNumberOperatorResult(app, new JPushMessage());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            log.append(item.msg).append('\n');
        }
        // Passing the joined log as the message shows what was actually logged if any of the three
        // lines is missing.
        assertTrue(log.toString(), log.indexOf("tag result") >= 0 && log.indexOf("alias result") >= 0
                && log.indexOf("mobile number result") >= 0);
    }

    @Test
    public void refundAndVerificationPushesRefreshTheUserAndReturnToTheMainScreen() throws Exception {
        TestSupport.login(app, "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity messages = Robolectric.buildActivity(MsgActivity_.class).setup().get();
        // Waiting for the first profile load keeps it from refilling userInfo after the reset
        // below.
        TestSupport.waitFor(() -> !app.isBusy());
        // Nulling the cached profile makes its reappearance proof that the push triggered a new
        // fetch.
        app.userInfo = null;
        send(broadcast("MESSAGE_RECEIVED", extras("refundSuccess", null)));
        TestSupport.waitFor(() -> app.userInfo != null);
        // The push closes the message screen but keeps MainActivity, so the user lands back on the
        // main screen.
        assertTrue(messages.isFinishing());
        assertFalse(main.isFinishing());

        // A failed student verification says why, and the profile is fetched again.
        Activity again = Robolectric.buildActivity(MsgActivity_.class).setup().get();
        TestSupport.waitFor(() -> !app.isBusy());
        app.userInfo = null;
        // The server's failure reason is appended to the string resource, as the toast check below
        // spells out.
        notify(newReceiver(), extras("stuAuth", "{\"success\":false,\"failMsg\":\"学生证照片不清晰\"}"));
        assertEquals(app.getString(R.string.auth_student_fail) + "学生证照片不清晰", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> app.userInfo != null);
        assertTrue(again.isFinishing());
        assertFalse(main.isFinishing());

        // A successful verification shows only the success string.
        notify(newReceiver(), extras("stuAuth", "{\"success\":true,\"failMsg\":\"\"}"));
        assertEquals(app.getString(R.string.student_auth_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRescuePushOpensTheRescueAndOtherOpenedNotificationsTheMainScreen() throws Exception {
        TestSupport.login(app, "13800138000");
        // Only a message screen is open here, so the starts below come from the pushes, not from
        // MainActivity.
        Robolectric.buildActivity(MsgActivity_.class).setup();

        // A rescue push opens the state screen when it arrives, and again when its notification is
        // opened.
        send(broadcast("NOTIFICATION_RECEIVED", extras("userRescue", RESCUE)));
        rescueOpened();
        send(broadcast("NOTIFICATION_OPENED", extras("userRescue", RESCUE)));
        rescueOpened();
        send(broadcast("NOTIFICATION_OPENED", extras("refundSuccess", null)));
        Intent home = started(MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity come forward and drop the screens
        // above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The new API: a click on the notification.
        JPushMessageReceiver receiver = newReceiver();
        // The click callback reads the push from the same EXTRA key as the legacy broadcast.
        receiver.onMultiActionClicked(app, new Intent().putExtra("cn.jpush.android.EXTRA", extras("userRescue", RESCUE)));
        rescueOpened();
        receiver.onMultiActionClicked(app, new Intent().putExtra("cn.jpush.android.EXTRA", extras("areaWarn", null)));
        started(MainActivity.class);
    }

    @Test
    public void pushWithNoScreenOpenIsDropped() throws Exception {
        // The preset price acts as a marker: it is still "2.5" afterwards, which proves the
        // appEndSuccess message changed nothing.
        PrefsHelper.getInstance(app).putString("price", "2.5");
        send(broadcast("MESSAGE_RECEIVED", extras("appEndSuccess", null)));
        // No screen is open in this test, so neither the legacy message nor the new receiver's
        // rescue may start anything.
        notify(newReceiver(), extras("userRescue", RESCUE));
        assertEquals("2.5", PrefsHelper.getInstance(app).getString("price", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** WeChat's answer, sent to the app's WeChat entry the way WeChat sends it. */
    private ActivityController<WXEntryActivity> fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response serialises itself into the bundle, and the token entry marks the bundle as
        // coming through the SDK's message channel. The foreign intent in the last test has no
        // such entry.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // send returns true only when the SDK could start the entry activity for the target
        // package.
        assertTrue(MMessageActV2.send(app, args));
        // The entry is built from the Intent the SDK actually started, so it sees the extras
        // exactly as they were written.
        return Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
    }

    private static WXOpenBusinessView.Resp payScore(String businessType, int errCode) {
        WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
        resp.businessType = businessType;
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void payScoreAnswersLeadToTheMainScreenOrTheVerificationHub() throws Exception {
        // Enabling the pay score with errCode 0 leads to MainActivity with CLEAR_TOP, closes the
        // entry and shows the success tip.
        WXEntryActivity entry = fromWeChat(payScore("wxpayScoreEnable", 0)).get();
        Intent home = started(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(entry.isFinishing());
        assertEquals(app.getString(R.string.tip_wx_point_success), ShadowToast.getTextOfLatestToast());

        // A successful detail answer also goes to MainActivity, but with its own tip.
        fromWeChat(payScore("wxpayScoreDetail", 0));
        started(MainActivity.class);
        assertEquals(app.getString(R.string.tip_wx_deal), ShadowToast.getTextOfLatestToast());

        // A cancelled enable goes to the LiuChengActivity_ hub instead, and the entry still
        // finishes.
        entry = fromWeChat(payScore("wxpayScoreEnable", BaseResp.ErrCode.ERR_USER_CANCEL)).get();
        started(LiuChengActivity_.class);
        assertTrue(entry.isFinishing());
        assertEquals(app.getString(R.string.tip_wx_point_fail), ShadowToast.getTextOfLatestToast());

        // A failed detail answer starts nothing; it only tells the user and closes.
        entry = fromWeChat(payScore("wxpayScoreDetail", BaseResp.ErrCode.ERR_COMM)).get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(entry.isFinishing());
        assertEquals(app.getString(R.string.tip_wx_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramAnswerSaysItsCodeAndAForeignIntentCloses() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        ActivityController<WXEntryActivity> entry = fromWeChat(resp);
        // A successful mini-program answer shows no toast and leaves the entry open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(entry.get().isFinishing());

        // The same response object is reused with a failing code; only a failure produces a toast.
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        fromWeChat(resp);
        assertEquals(app.getString(R.string.shared_wx_fail), ShadowToast.getTextOfLatestToast());

        // An intent that did not come from WeChat closes the entry.
        entry.newIntent(new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 26));
        assertTrue(entry.get().isFinishing());
    }
}
