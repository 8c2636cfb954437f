/*
 * Checks where the help screens lead: each row or button is clicked, and the next started intent
 * is compared with the expected screen class, web page url or dial number. The feedback tests also
 * read what the server recorded. Login state matters throughout. Screens that need login redirect
 * a logged-out user. The refund row on the help menu depends on the loaded profile, so that test
 * logs in and waits for userInfo before building the screen.
 */
package com.ralrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.activity.AplayParkActivity_;
import com.ralrevel.android.activity.ErrorUploadActivity_;
import com.ralrevel.android.activity.FeedBackActivity_;
import com.ralrevel.android.activity.IllegalUploadActivity_;
import com.ralrevel.android.activity.ItemActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MoreActivity_;
import com.ralrevel.android.activity.PhoneActivity_;
import com.ralrevel.android.activity.RefundMoneyActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.v5kf.client.lib.V5ClientAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Help screens: the help menu, return-bike help, feedback, phone help, the main screen's service sheet. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends StandInTest {

    /**
     * Fresh for each test; records("feedback") lists the feedback bodies it received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private static Intent next(Activity activity) {
        // Robolectric hands back started intents in order and removes each one, so every click is
        // matched to the intent it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void returnHelpOpensItsFourPages() {
        ItemActivity_ help = Robolectric.buildActivity(ItemActivity_.class).setup().get();
        // rows and pages are parallel arrays: the i-th row opens the page named i-th.
        int[] rows = {R.id.ll_huanche_problem, R.id.ll_huanche_area, R.id.ll_huanche_way, R.id.ll_onekey_problem};
        String[] pages = {"noReturnEn", "returnRegionEn", "returnTypeEn", "roadReacueEn"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent page = next(help);
            assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
            assertEquals("http://www.bikehelp.example/protocol/returnCar/" + pages[i] + ".html", page.getStringExtra("url"));
        }
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() throws Exception {
        TestSupport.logIn("13800138000");
        final FeedBackActivity_ feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        // Empty content is refused locally with a toast.
        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.contentEt)).setText("车座有点松");
        feedback.findViewById(R.id.submitBtn).performClick();
        // The feedback screen finishes only once the server accepts the text.
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // Exactly one record, holding the text and the logged-in mobile number.
        assertEquals(1, server.records("feedback").size());
        assertEquals("车座有点松", server.records("feedback").get(0).get("feedback"));
        assertEquals("13800138000", server.records("feedback").get(0).get("mobileNo"));
    }

    @Test
    public void feedbackWithAnEmptyAnswerStays() throws Exception {
        TestSupport.logIn("13800138000");
        TestSupport.emptyAnswers();
        FeedBackActivity_ feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        ((EditText) feedback.findViewById(R.id.contentEt)).setText("车座有点松");
        feedback.findViewById(R.id.submitBtn).performClick();
        TestSupport.answered();
        // With an empty answer the screen must stay open rather than treat it as success.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void phoneHelpDialsHotlineAndAgents() throws Exception {
        TestSupport.logIn("13800138000");
        PhoneActivity_ phone = Robolectric.buildActivity(PhoneActivity_.class).setup().get();
        final ListView list = phone.findViewById(R.id.listView);
        // The three agents load from the server before any row is clicked.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        phone.findViewById(R.id.ll_pt_phone).performClick();
        // ll_pt_phone dials the fixed hotline.
        assertEquals("tel:4001234567", next(phone).getDataString());

        // getView builds a fresh row for position 1 so its name can be read and the row passed to
        // performItemClick.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("上城区救援", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent dial = next(phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Agent rows use ACTION_DIAL, which opens the dialer with the number instead of placing
        // the call.
        assertEquals("tel:057188880002", dial.getDataString());
    }

    /** A screen whose shouldCheckLogin() is true sends a logged-out user to the login screen. */
    @Test
    public void loggedOutUserIsSentToLogin() {
        Class<?>[] screens = {FeedBackActivity_.class, PhoneActivity_.class};
        for (Class<?> screen : screens) {
            // redirectingToLogin is static, so it is cleared before each screen; otherwise the
            // second screen would pass on the first one's flag.
            MyApplication.redirectingToLogin = false;
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertTrue(activity.isFinishing());
            assertTrue(MyApplication.redirectingToLogin);
            assertEquals(LoginActivity_.class.getName(), next(activity).getComponent().getClassName());
        }
        assertTrue(server.records("feedback").isEmpty());
    }

    private static void sheetEntry(MainActivity main, int id) {
        main.findViewById(R.id.iv_kefu).performClick();
        // Idling runs the fragment transaction that shows the sheet; a click dismisses it, so
        // every entry reopens it first.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) main.getFragmentManager().findFragmentByTag("kefu_dialog");
        sheet.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up through the framework FragmentManager, because the sheet is an
        // android.app.DialogFragment.
        assertTrue(main.getFragmentManager().findFragmentByTag("kefu_dialog") == null);
    }

    @Test
    public void serviceSheetLeadsToHelpScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sheetEntry(main, R.id.btn_online_kefu); // logged out: the chat asks for login
        assertEquals(LoginActivity_.class.getName(), next(main).getComponent().getClassName());

        TestSupport.logIn("13800138000");
        // After login the same entry starts the chat in question mode, passed as the enum's
        // ordinal.
        sheetEntry(main, R.id.btn_online_kefu);
        Intent chat = next(main);
        assertEquals(V5ClientAgent.ACTION_CHAT, chat.getAction());
        assertEquals(V5ClientAgent.ClientOpenMode.clientOpenModeQuestion.ordinal(), chat.getIntExtra("clientOpenMode", -1));

        // entries and screens are parallel arrays.
        int[] entries = {R.id.ll_feedback, R.id.ll_error_upload, R.id.ll_illegal_upload, R.id.ll_service};
        Class<?>[] screens = {FeedBackActivity_.class, ErrorUploadActivity_.class, IllegalUploadActivity_.class,
                PhoneActivity_.class};
        for (int i = 0; i < entries.length; i++) {
            sheetEntry(main, entries[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        sheetEntry(main, R.id.ll_more);
        assertEquals(MoreActivity_.class.getName(), next(main).getComponent().getClassName());
        // ll_introduce opens the usage guide, the same url as the help menu's use-guide row.
        sheetEntry(main, R.id.ll_introduce);
        assertEquals("http://www.ebike-app.example/protocol/useEn2.html", next(main).getStringExtra("url"));
    }

    @Test
    public void helpMenuRowsOpenTheirPagesAndScreens() {
        TestSupport.logIn("13800138000");
        MoreActivity_ more = Robolectric.buildActivity(MoreActivity_.class).setup().get();
        // pageRows and pages are parallel, and the urls must match exactly, including their mix of
        // http and https.
        int[] pageRows = {R.id.ll_often_problem, R.id.ll_use_guide, R.id.ll_calculate, R.id.ll_protocal_problem,
                R.id.ll_company_problem, R.id.ll_credit_problem, R.id.ll_online_kefu};
        String[] pages = {"https://www.ebike-app.example/protocol/comProblemEn.html",
                "http://www.ebike-app.example/protocol/useEn2.html", "http://www.ebike-app.example/protocol/priceIntroEn.html",
                "http://www.ebike-app.example/protocol/law/lawListEn.html", "https://www.ebike-app.example/protocol/aboutMeEn.html",
                "https://www.ebike-app.example/protocol/creditRuleEn.html", "http://www.ebike-app.example/wxPublic/guide/joinEn.html"};
        for (int i = 0; i < pageRows.length; i++) {
            more.findViewById(pageRows[i]).performClick();
            assertEquals(pages[i], next(more).getStringExtra("url"));
        }
        // submitPhoneBtn opens PhoneActivity_ here, while submitBtn below starts the chat.
        int[] screenRows = {R.id.ll_huanche_problem, R.id.ll_error_upload, R.id.ll_feedback_problem, R.id.ll_apply,
                R.id.submitPhoneBtn};
        Class<?>[] screens = {ItemActivity_.class, ErrorUploadActivity_.class, FeedBackActivity_.class,
                AplayParkActivity_.class, PhoneActivity_.class};
        for (int i = 0; i < screenRows.length; i++) {
            more.findViewById(screenRows[i]).performClick();
            assertEquals(screens[i].getName(), next(more).getComponent().getClassName());
        }
        more.findViewById(R.id.submitBtn).performClick();
        assertEquals(V5ClientAgent.ACTION_CHAT, next(more).getAction());
    }

    @Test
    public void refundRowOnlyWithDepositAndLoggedOutAreAskedToLogIn() throws Exception {
        MoreActivity_ more = Robolectric.buildActivity(MoreActivity_.class).setup().get();
        // When logged out, the refund row is hidden and both chat entries send the user to login.
        assertEquals(View.GONE, more.findViewById(R.id.ll_refund).getVisibility());
        for (int row : new int[]{R.id.submitBtn, R.id.ll_online_kefu}) {
            more.findViewById(row).performClick();
            assertEquals(LoginActivity_.class.getName(), next(more).getComponent().getClassName());
        }

        for (String rider : new String[]{"13900139000", "13800138000"}) { // no deposit, then a deposit
            TestSupport.logIn(rider);
            // userInfo is cleared first so the wait below ends only when the new rider's profile
            // has arrived.
            MyApplication.getInstance().userInfo = null;
            MyApplication.getInstance().refreshUserInfo(more);
            TestSupport.waitFor(() -> MyApplication.getInstance().userInfo != null);
            // The screen is built after the profile loads, so it shows the refund row according to
            // the new rider's deposit.
            more = Robolectric.buildActivity(MoreActivity_.class).setup().get();
            assertEquals(rider.equals("13800138000") ? View.VISIBLE : View.GONE,
                    more.findViewById(R.id.ll_refund).getVisibility());
        }
        // more is now the deposit rider's screen, where the row is visible and opens
        // RefundMoneyActivity_.
        more.findViewById(R.id.ll_refund).performClick();
        assertEquals(RefundMoneyActivity_.class.getName(), next(more).getComponent().getClassName());
    }
}
