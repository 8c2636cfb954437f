/*
 * Opens the owed-order payment screen with a ConsumeOrder built in the test, then checks both
 * server outcomes of a charge. An unpaid answer keeps the screen open. After payNext arms the
 * server, a paid answer finishes it with RESULT_OK, and the balance comes back to zero. A second
 * test shows an order that is already paid being refused.
 */
package com.ralrevel.android;

import static com.ralrevel.android.RechargeTest.lastCharge;
import static com.ralrevel.android.RechargeTest.payNext;
import static com.ralrevel.android.RechargeTest.payment;
import static com.ralrevel.android.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralrevel.android.activity.ConsumeOrderDetailActivity_;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** Paying a ride order that is still owed (ConsumeOrderDetailActivity_). */
@RunWith(RobolectricTestRunner.class)
public class ConsumeOrderTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens the screen as a caller would, with the order as the extra consumeOrder. */
    private ConsumeOrderDetailActivity_ open(String orderId, double consume) {
        // Only orderId and consume are filled: the screen shows consume and charges against
        // orderId.
        ConsumeOrder order = new ConsumeOrder();
        order.orderId = orderId;
        order.consume = consume;
        Intent intent = new Intent(app, ConsumeOrderDetailActivity_.class).putExtra("consumeOrder", order);
        return Robolectric.buildActivity(ConsumeOrderDetailActivity_.class, intent).setup().get();
    }

    @Test
    public void unpaidAnswerLeavesTheOrderOwingThenPayingSettlesIt() throws Exception {
        login(app, "13600136000"); // the order R202403130003 (3.5) left the balance at -3.5
        ConsumeOrderDetailActivity_ detail = open("R202403130003", 3.5);
        // 3.5 is shown with two decimals after the ¥ sign.
        assertEquals("¥3.50", ((TextView) detail.findViewById(R.id.showMoenyTv)).getText().toString());
        // The first attempt uses the screen's default channel and, with no payNext, is answered as
        // unpaid, so the screen must stay open.
        detail.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(() -> "Payment not completed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail.isFinishing());
        assertEquals(false, lastCharge(server).get("paid"));

        // Ticking weiXinCb sets the charge channel to wx, as the channel assertion below checks.
        detail.findViewById(R.id.weiXinCb).performClick();
        payNext(server);
        detail.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = payment(lastCharge(server));
        assertEquals("wx", sent.get("channel"));
        // amount is in hundredths: 3.5 × 100 = 350; type is "3" for this screen's charges, and
        // extra carries the orderId.
        assertEquals(350L, sent.get("amount"));
        assertEquals("3", sent.get("type"));
        assertEquals("R202403130003", ((Map<?, ?>) sent.get("extra")).get("orderId"));
        // -3.5 + 3.5 = 0; the wait allows for the profile to be fetched again after the screen
        // finishes.
        TestSupport.waitFor(() -> app.userInfo.balance == 0);
    }

    @Test
    public void paidOrderIsRefused() throws Exception {
        login(app, "13800138000");
        // R202403120002 is already paid, so the server refuses the charge with its own message and
        // the screen stays.
        ConsumeOrderDetailActivity_ detail = open("R202403120002", 3.5);
        detail.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(() -> "订单已支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail.isFinishing());
    }
}
