package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.fix;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.press;
import static com.ralrevel.android.TestSupport.row;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralrevel.android.activity.ChongZhiActivity_;
import com.ralrevel.android.activity.OneKeyActivity;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.RescueDetailActivity_;
import com.ralrevel.android.activity.RescueListActivity_;
import com.ralrevel.android.activity.RescueStateActivity;
import com.ralrevel.android.activity.SerichActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.entity.data.Rescue;
import com.ralrevel.android.entity.data.RescueBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The rescue request, my rescues, a rescue's detail and its progress screen. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Clears any location fix another test left on the shared application, so only
        // openRescueRequest gives the request screen an address.
        app.lastLocation = null;
    }

    /**
     * Reads which drawable resource the row's state image was made from, so a rescue's state can
     * be compared with R.drawable ids rather than bitmaps.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.pathImg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idling the main looper after setSelection delivers the selection callback, which runs posted
     * to the looper; without it, the screen would still see the old choice.
     */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the static device id and coordinates and a cached fix before building the request
     * screen, because the screen reads the bike number and the starting address from these when it
     * is created.
     */
    private OneKeyActivity openRescueRequest() {
        TestSupport.logIn("13800138000");
        MyApplication.imei = "1000000003";
        MyApplication.latitude = 30.2741;
        MyApplication.longitude = 120.1551;
        app.lastLocation = fix(30.2741, 120.1551, "浙江省杭州市上城区湖滨街道");
        return Robolectric.buildActivity(OneKeyActivity.class).setup().get();
    }

    @Test
    public void rescueRequestIsConfirmedSentAndListed() throws Exception {
        OneKeyActivity oneKey = openRescueRequest();
        assertEquals("Roadside rescue", text(oneKey, R.id.bar_title));
        assertEquals("1000000003", text(oneKey, R.id.bike_cj));
        EditText address = oneKey.findViewById(R.id.jy_address);
        assertEquals("浙江省杭州市上城区湖滨街道", address.getText().toString());
        oneKey.findViewById(R.id.ll_jifei).performClick();
        // The fee link opens a web page whose URL ends with the English rescue-fee page.
        assertTrue(next(oneKey, WebViewActivity_.class).getStringExtra("url").endsWith("/roadReacueEn.html"));

        // Search another address.
        address.performClick();
        // The address field starts the search screen for a result, so the same intent is needed
        // later to route the answer back.
        Intent search = shadowOf(oneKey).getNextStartedActivityForResult().intent;
        assertEquals(SerichActivity_.class.getName(), search.getComponent().getClassName());
        SerichActivity_ serich = Robolectric.buildActivity(SerichActivity_.class, search).setup().get();
        // A new fix on the search screen becomes its "my location" entry; the click then returns
        // that address as the result.
        serich.onLocationChanged(fix(30.2600, 120.1450, "浙江省杭州市西湖区北山街道"));
        serich.findViewById(R.id.myLocationTv).performClick();
        // Delivers the search screen's result code and intent to the request screen, which puts
        // the returned address into the field.
        shadowOf(oneKey).receiveResult(search, shadowOf(serich).getResultCode(), shadowOf(serich).getResultIntent());
        assertEquals("浙江省杭州市西湖区北山街道", address.getText().toString());

        // Position 2 is the rescue type shown as "Tow the bike" in the confirmation and sent to
        // the server as dragBike.
        choose((Spinner) oneKey.findViewById(R.id.spinner), 2);
        ((EditText) oneKey.findViewById(R.id.detial)).setText("后轮抱死推不动");
        oneKey.findViewById(R.id.btn_submit).performClick();
        // The confirmation joins the bike number, the searched address, the chosen type's label
        // and the fault text, one per line.
        assertEquals("Bike: 1000000003\nWhere: 浙江省杭州市西湖区北山街道\nRescue: Tow the bike\nFault: 后轮抱死推不动",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only a positive answer sends the request; the activity then finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(oneKey::isFinishing);
        Map<String, Object> sent = server.records("applyAid").get(0);
        assertEquals("1000000003", sent.get("imeiOrDeviceId"));
        assertEquals("dragBike", sent.get("aidType"));
        assertEquals("后轮抱死推不动", sent.get("failInfo"));
        // The latitude sent is the phone's own, 30.2741, not the 30.2600 of the searched address,
        // which travels only as text.
        assertEquals("30.2741", sent.get("latitude"));

        RescueListActivity_ mine = Robolectric.buildActivity(RescueListActivity_.class, next(oneKey, RescueListActivity_.class))
                .setup().get();
        ListView list = mine.findViewById(R.id.listView);
        // This user has four rescues on the server; the new request makes five, listed newest
        // first, with the waiting-for-a-rescuer icon.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(text(row(list, 0), R.id.rescue_id).endsWith("006"));
        assertEquals(R.drawable.dai_jiedan, icon(row(list, 0)));
    }

    /**
     * Spinner position 0 counts as no type chosen, and a description of only spaces counts as
     * empty; in both cases a toast explains and no confirmation opens.
     */
    @Test
    public void noRescueTypeOrNoDescriptionIsRefused() {
        OneKeyActivity oneKey = openRescueRequest();
        ((EditText) oneKey.findViewById(R.id.detial)).setText("车灯不亮");
        oneKey.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please choose a rescue type", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        choose((Spinner) oneKey.findViewById(R.id.spinner), 1);
        ((EditText) oneKey.findViewById(R.id.detial)).setText("  ");
        oneKey.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please describe the fault", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Opens the user's rescues, waits until the list holds count rows, clicks one and builds the
     * detail screen from the intent that click started. The caller must log in first.
     */
    private RescueDetailActivity_ openFromMyRescues(int position, int count) throws Exception {
        RescueListActivity_ mine = Robolectric.buildActivity(RescueListActivity_.class).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        list.performItemClick(row(list, position), position, position);
        return Robolectric.buildActivity(RescueDetailActivity_.class, next(mine, RescueDetailActivity_.class)).setup().get();
    }

    @Test
    public void myRescuesShowTheirStatesAndOneToPayIsPaidFromTheBalance() throws Exception {
        // With a balance of 20, the rescue of 12.5 can be paid from the balance, leaving 7.5.
        TestSupport.login(app, "13800138000"); // balance 20
        RescueListActivity_ mine = Robolectric.buildActivity(RescueListActivity_.class).setup().get();
        assertEquals("My rescues", text(mine, R.id.bar_title));
        ListView list = mine.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View toPay = row(list, 1);
        assertEquals("Rescue no.: JY20240316003", text(toPay, R.id.rescue_id));
        assertEquals("12.5 yuan", text(toPay, R.id.showMoenyTv));
        assertEquals("Distance (km): 2.46", text(toPay, R.id.runDate));
        assertEquals("Applied: 2024-03-16 08:45:00", text(toPay, R.id.runTime));
        // Rows 0 to 3 show the states waiting, to pay, finished and cancelled, each with its own
        // icon.
        assertEquals(R.drawable.dai_jiedan, icon(row(list, 0)));
        assertEquals(R.drawable.dai_zhifu, icon(toPay));
        assertEquals(R.drawable.jiedan_finish, icon(row(list, 2)));
        assertEquals(R.drawable.jiedan_cancel, icon(row(list, 3)));

        list.performItemClick(toPay, 1, 1);
        RescueDetailActivity_ detail = Robolectric.buildActivity(RescueDetailActivity_.class,
                next(mine, RescueDetailActivity_.class)).setup().get();
        assertEquals("Rescue details", text(detail, R.id.bar_title));
        assertEquals("JY20240316003", text(detail, R.id.ding_num));
        assertEquals("换胎", text(detail, R.id.ding_type));
        assertEquals("后轮漏气", text(detail, R.id.ding_detail));
        assertEquals("12.5", text(detail, R.id.ding_consume));
        // A rescue still to pay keeps its cancel section visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel).getVisibility());

        // Once a rescuer has taken the order, the phone icon opens the dialer on that rescuer's
        // number.
        detail.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137001", dial.getDataString());

        detail.findViewById(R.id.ding_pay).performClick();
        // The confirmation shows the price and the current balance, so the user can see that 20.0
        // covers 12.5 before paying.
        assertEquals("Price: 12.5 yuan\nBalance: 20.0 yuan",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Reloads the user profile from the server, so the balance asserted is the server's after
        // payment, not a value the screen cached.
        RechargeTest.refresh(app);
        assertEquals(7.5, app.userInfo.balance, 0.001);
    }

    @Test
    public void waitingRescueCanBeCancelledButHasNoRescuerToCall() throws Exception {
        TestSupport.login(app, "13800138000");
        RescueDetailActivity_ detail = openFromMyRescues(0, 4);
        // A waiting rescue offers no payment, and the phone icon only toasts, since no rescuer
        // number exists yet.
        assertEquals(View.GONE, detail.findViewById(R.id.ding_pay).getVisibility());
        detail.findViewById(R.id.iv_phone).performClick();
        assertEquals("No rescuer has taken the order yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.cancel_tv).performClick();
        TestSupport.waitFor(detail::isFinishing);
        // Cancelling sends the id of the rescue in row 0 and closes the detail.
        assertEquals("4", server.records("cancelOrder").get(0).get("rescueId"));

        // Cancelled, it shows so in the list and offers nothing more.
        RescueDetailActivity_ cancelled = openFromMyRescues(0, 4);
        assertEquals(View.GONE, cancelled.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.ding_pay).getVisibility());
    }

    @Test
    public void shortBalancePaysTheRestThroughPaymentThenEndsTheRescue() throws Exception {
        // A balance of 0 cannot cover the rescue of 30, so payment must go through the pay screen.
        TestSupport.login(app, "13900139000"); // balance 0; a rescue of 30 to pay
        RescueListActivity_ mine = Robolectric.buildActivity(RescueListActivity_.class).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Builds the detail straight from the adapter's item under the rescue_detail extra,
        // without clicking the row.
        RescueDetailActivity_ detail = Robolectric.buildActivity(RescueDetailActivity_.class,
                new Intent(app, RescueDetailActivity_.class).putExtra("rescue_detail", (Rescue) list.getAdapter().getItem(0)))
                .setup().get();
        detail.findViewById(R.id.ding_pay).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With the balance short, confirming starts the pay screen for a result carrying the full
        // amount of 30 and the rescuePay flag, and does not end the rescue yet.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(66, forResult.requestCode);
        Intent payIntent = forResult.intent;
        assertEquals(PayActivity_.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(30, payIntent.getDoubleExtra("money", 0), 0.001);
        assertTrue(payIntent.getBooleanExtra("rescuePay", false));
        assertTrue(server.records("endRescue").isEmpty());

        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, payIntent).setup().get();
        pay.findViewById(R.id.ll_weixin).performClick();
        RechargeTest.payNext(server);
        pay.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(pay::isFinishing);
        // Handing the pay result back to the detail screen is what ends rescue 5; the balance
        // stays 0 because the whole 30 went through payment.
        shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("5", server.records("endRescue").get(0).get("rescueId"));
        RechargeTest.refresh(app);
        assertEquals(0, app.userInfo.balance, 0.001);
    }

    /**
     * Builds the rescue bean the progress screen receives: the rescue number is a fixed prefix
     * followed by the id, and the distance of 5.834 km is shown rounded to two places as 5.83.
     */
    private static RescueBean bill(int rescueId, int consume) {
        RescueBean bean = new RescueBean();
        bean.rescueId = rescueId;
        bean.rescueNo = "JY2024031800" + rescueId;
        bean.consume = consume;
        bean.kilometer = 5.834;
        bean.mobileNo = "13700137002";
        return bean;
    }

    @Test
    public void rescueStateChecksTheBalanceBeforePaying() throws Exception {
        TestSupport.login(app, "13900139000"); // balance 0
        // State 1 shows the finished section with the bill and hides the in-progress one.
        RescueStateActivity state = Robolectric.buildActivity(RescueStateActivity.class,
                new Intent(app, RescueStateActivity.class).putExtra("rescue_state", 1).putExtra("rescue_bean", bill(5, 30)))
                .setup().get();
        assertEquals(View.VISIBLE, state.findViewById(R.id.res_suc).getVisibility());
        assertEquals(View.GONE, state.findViewById(R.id.res_ing).getVisibility());
        assertEquals("30", text(state, R.id.ding_consume));
        assertEquals("5.83", text(state, R.id.ding_distance));
        assertEquals("13700137002", text(state, R.id.ding_mobile));
        // With a balance of 0 against a cost of 30, the pay button opens recharging and ends
        // nothing.
        state.findViewById(R.id.ding_pay).performClick();
        next(state, ChongZhiActivity_.class);
        assertTrue(server.records("endRescue").isEmpty());

        // Logged in again with a balance of 20, the cost of 12 is paid from the balance: rescue 3
        // is ended and the screen closes.
        TestSupport.login(app, "13800138000"); // balance 20
        RescueStateActivity enough = Robolectric.buildActivity(RescueStateActivity.class,
                new Intent(app, RescueStateActivity.class).putExtra("rescue_state", 1).putExtra("rescue_bean", bill(3, 12)))
                .setup().get();
        enough.findViewById(R.id.ding_pay).performClick();
        TestSupport.waitFor(enough::isFinishing);
        assertEquals("3", server.records("endRescue").get(0).get("rescueId"));
    }

    @Test
    public void emptyAnswersLeaveMyRescuesAndTheRescueStateStanding() throws Exception {
        TestSupport.login(app, "13800138000"); // balance 20
        // From here on the server answers empty, and answered waits until each request has had its
        // reply.
        TestSupport.emptyAnswers();
        RescueListActivity_ mine = Robolectric.buildActivity(RescueListActivity_.class).setup().get();
        TestSupport.answered();
        // An empty answer shows the empty-list view rather than failing.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvEmpty).getVisibility());

        RescueStateActivity state = Robolectric.buildActivity(RescueStateActivity.class,
                new Intent(app, RescueStateActivity.class).putExtra("rescue_state", 1).putExtra("rescue_bean", bill(3, 12)))
                .setup().get();
        state.findViewById(R.id.ding_pay).performClick();
        TestSupport.answered();
        state.findViewById(R.id.cancel_tv).performClick();
        TestSupport.answered();
        // Neither paying nor cancelling finishes the progress screen when the server's answers are
        // empty.
        assertFalse(state.isFinishing());
    }
}
