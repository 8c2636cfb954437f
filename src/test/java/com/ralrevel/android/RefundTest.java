/*
 * Exercises RefundMoneyActivity_ for an account whose deposit of 299 is paid. The submit button
 * only opens a confirmation dialog; its positive button posts the refund that the StandInServer
 * records. The first test reopens the screen to check that the pending state, taken from the
 * refreshed profile, blocks a second request. The second test makes the server's answers empty and
 * checks that nothing changes.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralrevel.android.activity.RefundMoneyActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Asking for the deposit back (RefundMoneyActivity_). */
@RunWith(RobolectricTestRunner.class)
public class RefundTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void refundRequestChangesTheStateTheServerReports() throws Exception {
        login(app, "13800138000"); // deposit 299 paid, no refund asked
        RefundMoneyActivity_ refund = Robolectric.buildActivity(RefundMoneyActivity_.class).setup().get();
        assertEquals("Deposit paid: 299.0 yuan. Once refunded you cannot ride",
                ((TextView) refund.findViewById(R.id.showMoenyTv)).getText().toString());
        TextView submit = refund.findViewById(R.id.submitBtn);
        assertEquals("Request refund", submit.getText().toString());
        submit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming is required: the submit click alone only shows the dialog and sends nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refreshed profile closes the screen.
        TestSupport.waitFor(refund::isFinishing);
        // The button text was switched to the pending label on the screen before it closed.
        assertEquals("Refund in progress", submit.getText().toString());
        assertEquals("pending", app.userInfo.refundStatus);
        assertEquals(1, server.records("refund").size());

        // Resetting makes the null check below prove the second click opened no dialog at all.
        ShadowAlertDialog.reset();
        RefundMoneyActivity_ again = Robolectric.buildActivity(RefundMoneyActivity_.class).setup().get();
        TextView button = again.findViewById(R.id.submitBtn);
        assertEquals("Refund in progress", button.getText().toString());
        button.performClick();
        assertEquals("Your refund request is being processed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The record count stays at one, so the blocked click sent no request.
        assertTrue(server.records("refund").size() == 1);
    }

    @Test
    public void refundWithAnEmptyAnswerStays() throws Exception {
        login(app, "13800138000");
        TestSupport.emptyAnswers();
        RefundMoneyActivity_ refund = Robolectric.buildActivity(RefundMoneyActivity_.class).setup().get();
        TextView submit = refund.findViewById(R.id.submitBtn);
        submit.performClick();
        // With empty answers switched on, the confirmed request gets nothing usable back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.answered();
        // The label stays as it was and the screen stays open, since no refreshed profile arrived
        // to close it.
        assertEquals("Request refund", submit.getText().toString());
        assertFalse(refund.isFinishing());
    }
}
