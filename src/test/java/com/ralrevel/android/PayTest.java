/*
 * Drives PayActivity_ under Robolectric against the StandInServer from TestSupport.server(), and
 * checks both what the screen shows and the charge the app posts. The deposit case reaches the
 * screen through RefundMoneyActivity_'s redirect and reuses that exact Intent. The card-shortfall
 * case builds the Intent by hand with the extras a card purchase carries. RechargeTest's static
 * helpers read the recorded charges and script the payment answer. payNext must be armed before
 * the pay button is clicked for the payment to answer paid; without it the answer is unpaid. Each
 * test logs in an account whose starting deposit and balance the assertions rely on.
 */
package com.ralrevel.android;

import static com.ralrevel.android.RechargeTest.lastCharge;
import static com.ralrevel.android.RechargeTest.payNext;
import static com.ralrevel.android.RechargeTest.payment;
import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.RefundMoneyActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** The payment screen (PayActivity_) opened the way its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends StandInTest {

    /**
     * A new server per test, taken in setUp; lastCharge reads the charges it recorded.
     */
    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void depositBelowRequiredGoesToPaymentAndPaidDepositCounts() throws Exception {
        // The missing deposit is what makes RefundMoneyActivity_ redirect to the payment screen
        // instead of offering a refund.
        login(app, "13900139000"); // no deposit, balance 0
        // setup() runs create, start and resume, so the redirect has already been queued by the
        // time it returns and can be popped at once.
        RefundMoneyActivity_ refund = Robolectric.buildActivity(RefundMoneyActivity_.class).setup().get();
        Intent next = shadowOf(refund).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("yajin", false));
        // The required deposit arrives as a double; the screen formats it as ¥299.00, and the
        // charge sends it as 29900, the amount times 100.
        assertEquals(299, next.getDoubleExtra("money", 0), 0.001);
        assertTrue(refund.isFinishing());

        // Building from the captured Intent reproduces the extras exactly as the refund screen
        // sent them, rather than a hand-made copy.
        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, next).setup().get();
        assertEquals("Pay the deposit", text(pay, R.id.bar_title));
        assertEquals("¥299.00", text(pay, R.id.showMoenyTv));
        assertEquals(pay.getString(R.string.pay_hint_deposit), text(pay, R.id.payHintTv));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnZhima).getVisibility());
        // Picks the WeChat channel, which the charge later records as "wx".
        pay.findViewById(R.id.ll_weixin).performClick();
        // Must come before the click: the queued answer is used by the next payment, and its
        // callback confirms the charge on the server before the app reads the result.
        payNext(server);
        pay.findViewById(R.id.payBtn).performClick();
        // The payment completes asynchronously, so the test polls for the screen to finish instead
        // of checking once.
        TestSupport.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Map<String, Object> charge = payment(lastCharge(server));
        assertEquals("wx", charge.get("channel"));
        assertEquals(29900L, charge.get("amount"));
        // A deposit charge carries type "1"; the shortfall below carries "2".
        assertEquals("1", charge.get("type"));
        // The deposit comes from the profile that is refreshed after the screen finishes, so it is
        // polled rather than asserted straight away.
        TestSupport.waitFor(() -> app.userInfo.deposit == 299);
    }

    @Test
    public void unpaidAnswerForACardShortfallKeepsTheScreen() throws Exception {
        login(app, "13800138000"); // balance 20
        // As the long-rent card screen opens it: a 30 card, 10 short.
        Intent intent = new Intent(app, PayActivity_.class);
        intent.putExtra("yajin", false);
        intent.putExtra("chongZhi", true);
        // The shortfall is the card's 30 minus the balance of 20, so 10; it shows as ¥10.00 and is
        // sent as 1000.
        intent.putExtra("money", 10.0);
        intent.putExtra("cardPay", true);
        intent.putExtra("longRentType", "month");
        intent.putExtra("price", "30");
        intent.putExtra("businessType", 5);
        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, intent).setup().get();
        assertEquals("¥10.00", text(pay, R.id.showMoenyTv));
        assertEquals(pay.getString(R.string.pay_hint_short), text(pay, R.id.payHintTv));
        assertEquals(View.GONE, pay.findViewById(R.id.timeLayout).getVisibility());
        // No payNext here, so the payment answers unpaid; and with no channel picked, the charge
        // goes out as alipay.
        pay.findViewById(R.id.payBtn).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // failing on a null.
        TestSupport.waitFor(() -> "Payment not completed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(pay.isFinishing());
        Map<String, Object> charge = lastCharge(server);
        // The server record itself shows the charge was never paid.
        assertEquals(false, charge.get("paid"));
        Map<String, Object> sent = payment(charge);
        assertEquals("alipay", sent.get("channel"));
        assertEquals(1000L, sent.get("amount"));
        assertEquals("2", sent.get("type"));
        // The businessType extra, the int 5, reaches the charge as the string "5".
        assertEquals("5", sent.get("bizType"));
        assertEquals("month", ((Map<?, ?>) sent.get("extra")).get("longRentType"));
        // Fetching the profile again proves the balance stayed at 20 on the server, not only in
        // the cached profile.
        RechargeTest.refresh(app);
        assertEquals(20, app.userInfo.balance, 0.001);
    }
}
