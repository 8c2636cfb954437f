/*
 * Drives the login screen against the server started in setUp, reading back the SMS code the
 * server recorded for a number so a test can type a wrong code and then the right one. Replies
 * arrive asynchronously, so each step after a click waits with TestSupport.waitFor before
 * asserting. The tests cover a login that is saved and then fetches the profile, numbers refused
 * before any request, a login after a redirect that returns without starting a screen, and the
 * page screen that shows its intent's title and url.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.WebViewActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;

import standin.StandInServer;

/** Logging in by SMS code, and the page screen the links open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    /**
     * Set fresh before every test; the tests use it only to read the SMS code it recorded for a
     * number.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void smsCodeLoginIsKeptAndFetchesProfile() throws Exception {
        final LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(activity, R.id.phoneEt, "13912345678");
        activity.findViewById(R.id.getCodeBtn).performClick();
        // Both conditions are needed: the code must exist on the server before it is read, and the
        // toast shows the screen has handled the reply.
        TestSupport.waitFor(() -> server.lastSmsCode("13912345678") != null && ShadowToast.getLatestToast() != null);

        // Picks a code that cannot match the one sent: if the sent code is "000000" it types
        // "111111", otherwise "000000". For example, a sent code of 482913 gives a typed 000000.
        type(activity, R.id.codeEt, "000000".equals(server.lastSmsCode("13912345678")) ? "111111" : "000000");
        activity.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the app logged out, so the retry below starts from the same
        // state.
        assertTrue(MyApplication.getInstance().isNotLoggedIn());

        type(activity, R.id.codeEt, server.lastSmsCode("13912345678"));
        activity.findViewById(R.id.loginBtn).performClick();
        // Finishing is the signal that the login went through; the screen it started next must be
        // the main screen.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        final MyApplication app = MyApplication.getInstance();
        // The profile comes in a later reply than the login itself, so it needs its own wait.
        TestSupport.waitFor(() -> app.userInfo != null);
        assertEquals("13912345678", app.userInfo.mobileNo);

        // The next start finds the login kept.
        app.loginInfo = null;
        // With the in-memory login dropped, initAppData has to rebuild it from what the login
        // saved, token included.
        app.initAppData();
        assertEquals("13912345678", app.loginInfo.mobileNo);
        assertNotNull(app.loginInfo.accessToken);
    }

    @Test
    public void emptyOrMalformedNumberIsRefusedWithoutAsking() {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The empty-number check runs before any request, so the toast is asserted at once without
        // waiting.
        activity.findViewById(R.id.getCodeBtn).performClick();
        assertEquals(activity.getString(R.string.toast_phone_empty), ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 2 fail the number check on the login button too, and the server
        // never receives a code request for that number.
        type(activity, R.id.phoneEt, "2391234567");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(activity.getString(R.string.toast_phone_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("2391234567"));
    }

    @Test
    public void loginAfterRedirectReturnsToTheScreenLeft() throws Exception {
        // Set before the activity is built. After the login the screen starts nothing and only
        // finishes, and the flag is cleared.
        MyApplication.redirectingToLogin = true;
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(activity, R.id.phoneEt, "13800138000");
        activity.findViewById(R.id.getCodeBtn).performClick();
        TestSupport.waitFor(() -> server.lastSmsCode("13800138000") != null);
        type(activity, R.id.codeEt, server.lastSmsCode("13800138000"));
        activity.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!MyApplication.redirectingToLogin);
    }

    @Test
    public void pageScreenLoadsTheGivenUrlUnderTheGivenTitle() {
        // Builds the intent with the activity's own builder so the extras use the keys the
        // activity reads.
        Intent intent = WebViewActivity_.intent(MyApplication.getInstance()).title("Rules")
                .url("http://www.rideapp.example/protocol/security.html").get();
        WebViewActivity_ page = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("http://www.rideapp.example/protocol/security.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Rules", ((android.widget.TextView) page.findViewById(R.id.bar_title)).getText().toString());
    }
}
