/*
 * Drives ChongZhiActivity_ against the StandInServer and the Pingpp result hook. It also hosts the
 * static helpers PayTest uses to read recorded charges and to script payment answers. A recharge
 * screen is used only after the server's tiers have arrived. A tier and a channel are then
 * clicked, and payNext is armed, or deliberately left out for an unpaid answer, before the
 * recharge button is clicked. Assertions compare the posted charge, the toast and the profile
 * fetched afterwards. Every test logs in the same account: deposit paid, balance -3.5.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.ralrevel.android.activity.ChongZhiActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.WebViewActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Recharging the balance (ChongZhiActivity) through the Ping++ stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Fetches the profile again and waits for it. */
    static void refresh(MyApplication app) throws Exception {
        // A one-element array lets the callback lambda flag completion, which the poll then waits
        // on.
        final boolean[] done = {false};
        // The callback runs once the profile fetch has finished, so waiting on it means userInfo
        // holds the server's current values.
        app.refreshUserInfo(app, () -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    /** The latest charge the app asked the stand-in for. */
    static Map<String, Object> lastCharge(StandInServer server) {
        List<Map<String, Object>> charges = server.records("charge");
        // Records keep their request order, so the last entry is the latest charge; with no charge
        // recorded the result is null.
        return charges.isEmpty() ? null : charges.get(charges.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> payment(Map<String, Object> charge) {
        // Each charge record nests the request the app posted under "payment"; the cast is
        // unchecked because records hold plain maps.
        return (Map<String, Object>) charge.get("payment");
    }

    /** The answer a paid payment gives: the provider confirms the charge to the server first. */
    static void payNext(StandInServer server) {
        // Queues a "success" result for the next Pingpp payment. The callback confirms the latest
        // charge on the server before the app sees the result, so the refreshed profile already
        // includes the payment. The charge is looked up when the callback runs, not when it is
        // armed, so arming before the click catches the charge that click creates.
        Pingpp.setNextResult("success", () -> assertTrue(server.confirmCharge((String) lastCharge(server).get("chargeId"))));
    }

    private ChongZhiActivity_ openRecharge(Intent intent) throws Exception {
        ChongZhiActivity_ activity = Robolectric.buildActivity(ChongZhiActivity_.class, intent).setup().get();
        // The tiers and the gift tips come from the stand-in.
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_50).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static boolean highlighted(android.app.Activity activity, int id) {
        // A selected tier is marked only by its text colour, so the selection is read by comparing
        // it with R.color.bg.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor() == activity.getResources().getColor(R.color.bg);
    }

    @Test
    public void rechargeFromMainScreenRaisesBalanceWhenPaid() throws Exception {
        // A paid deposit with a negative balance and no earlier recharge is what makes the main
        // screen offer the recharge step.
        login(app, "13600136000"); // deposit paid, balance -3.5, never recharged
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView go = main.findViewById(R.id.tv_go);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(main.getString(R.string.step_recharge), text(main, R.id.tv_text));
        go.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChongZhiActivity_.class.getName(), next.getComponent().getClassName());

        ChongZhiActivity_ recharge = openRecharge(next);
        // The stand-in's tiers (15 / 30 / 60 / 120) replace the screen's defaults.
        assertEquals("15", text(recharge, R.id.rb_10));
        assertEquals("120", text(recharge, R.id.rb_100));
        // Gift tips come from the server as numbers and are shown with one decimal place.
        assertEquals("Gift: balance 5.0 yuan", text(recharge, R.id.tv_50));
        assertEquals("Gift: balance 15.0 yuan", text(recharge, R.id.tv_100));
        // A tier without a gift keeps its tip hidden.
        assertEquals(View.GONE, recharge.findViewById(R.id.tv_20).getVisibility());
        // The third tier, 60, is picked; the charge later sends it as 6000.
        recharge.findViewById(R.id.ll_50).performClick();
        assertTrue(highlighted(recharge, R.id.rb_50));
        recharge.findViewById(R.id.ll_weixin).performClick();
        payNext(server);
        recharge.findViewById(R.id.btn_cz).performClick();
        TestSupport.waitFor(recharge::isFinishing);

        Map<String, Object> pay = payment(lastCharge(server));
        assertEquals("wx", pay.get("channel"));
        assertEquals(6000L, pay.get("amount"));
        // A recharge carries type "2" and a bizType naming the business, with the tier's id in
        // extra.
        assertEquals("2", pay.get("type"));
        assertEquals("rentSend", pay.get("bizType"));
        assertEquals("1", ((Map<?, ?>) pay.get("extra")).get("rentLevelId"));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        // The screen closed on the refreshed profile: the paid 60 on top of -3.5, plus the gift.
        assertEquals(56.5, app.userInfo.balance, 0.001);
        assertEquals(5, app.userInfo.giftBalance, 0.001);
    }

    @Test
    public void firstRechargeMinimumAgreementUnpaidAnswerAndArrears() throws Exception {
        login(app, "13600136000");
        ChongZhiActivity_ recharge = openRecharge(new Intent(app, ChongZhiActivity_.class));
        // A first recharge with the deposit paid must reach depositFirstCharge (30): the server's
        // tier 30 is preset (not the default tiers' 50), and picking 15 says so and keeps 30.
        assertTrue(highlighted(recharge, R.id.rb_20));
        // Picking tier 15, below the first-recharge minimum of 30, is refused with a toast, and
        // the selection stays on 30.
        recharge.findViewById(R.id.ll_10).performClick();
        assertEquals("The first recharge must be at least 30.0 yuan", ShadowToast.getTextOfLatestToast());
        assertTrue(highlighted(recharge, R.id.rb_20));
        assertFalse(highlighted(recharge, R.id.rb_10));

        // The agreement opens the English page (Robolectric runs in English).
        recharge.findViewById(R.id.tv_czxy).performClick();
        Intent page = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.ebike.example/protocol/rechargeEn.html", page.getStringExtra("url"));
        assertEquals("Recharge agreement", page.getStringExtra("title"));

        // The payment app answers unpaid: the user is told, and nothing changes.
        recharge.findViewById(R.id.btn_cz).performClick();
        TestSupport.waitFor(() -> "Recharge failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> charge = lastCharge(server);
        // The preset tier of 30 is charged as 3000.
        assertEquals(3000L, payment(charge).get("amount"));
        assertEquals(false, charge.get("paid"));
        assertFalse(recharge.isFinishing());
        // The balance is unchanged both in the cached profile and after fetching it again.
        assertEquals(-3.5, app.userInfo.balance, 0.001);
        refresh(app);
        assertEquals(-3.5, app.userInfo.balance, 0.001);

        // Arrears: the negative balance, rounded up to the fen, goes to the payment screen.
        recharge.findViewById(R.id.tv_balance).performClick();
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), pay.getComponent().getClassName());
        // The arrears are sent as a positive amount, 3.5 for a balance of -3.5.
        assertEquals(3.5, pay.getDoubleExtra("money", 0), 0.001);
        // The recharge screen closes once it hands the arrears to the payment screen.
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void rechargeWithEmptyAnswersOffersTheDefaultTiers() throws Exception {
        login(app, "13600136000");
        // Empty answers are switched on before the screen is built, so its tier request gets
        // nothing usable. No wait on tv_50 here, since no gift tip will ever show.
        TestSupport.emptyAnswers();
        ChongZhiActivity_ recharge = Robolectric.buildActivity(ChongZhiActivity_.class).setup().get();
        TestSupport.answered();
        // With no tiers from the server, the screen keeps its own defaults, 10 up to 100.
        assertEquals("10", text(recharge, R.id.rb_10));
        assertEquals("100", text(recharge, R.id.rb_100));
    }
}
