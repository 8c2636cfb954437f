/*
 * Drives the first screen, LoadingActivity_, under Robolectric's paused main looper and checks
 * which screen it starts next. Each test builds it with start(), which also drains tasks due now,
 * so the consent dialog or the delayed hand-off has been posted. It then reads started intents
 * from the activity's shadow. Preferences seeded before start() ("readPrivacy", "guide") and a
 * kept login choose the branch: the consent dialog, the guide, login, or a location request
 * followed by MainActivity.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.ralrevel.android.activity.GuideActivity_;
import com.ralrevel.android.activity.LoadingActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.WebViewActivity_;
import com.widget.android.i.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: privacy consent and its links, the guide, and where later starts lead. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built. It clears static state an earlier test left,
        // among it the cached PrefsHelper. It also points nohttp.server at a freshly started
        // server.
        TestSupport.server();
    }

    private static LoadingActivity_ start() {
        LoadingActivity_ activity = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        // setup() runs create, start and resume. Idling afterwards runs only the tasks already
        // due, such as showing the privacy dialog, and leaves delayed ones queued for nextStarted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DialogFragment privacyDialog(LoadingActivity_ activity) {
        // Returns null when no fragment is held under "privacy_dialog";
        // laterStartWithoutLoginGoesToLogin relies on that null.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacy_dialog");
    }

    private static String nextStarted(LoadingActivity_ activity) {
        // Moves the looper clock three seconds ahead so a delayed start has run. started() then
        // pops that intent, so a second call sees the next intent or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return started(activity);
    }

    @Test
    public void firstStartShowsPrivacyThenGuideThenLogin() {
        LoadingActivity_ activity = start();
        DialogFragment privacy = privacyDialog(activity);
        assertNotNull(privacy);
        // The link inside the dialog opens the page. Reading getNextStartedActivity pops that
        // intent, so the later check sees only what the agree button starts.
        privacy.getView().findViewById(R.id.tv_ride_rule).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        // Robolectric runs in English, so the English page opens.
        assertEquals("http://www.rideapp.example/protocol/securityEn.html", page.getStringExtra("url"));

        // After btn_share the loading screen starts the guide and finishes itself, as the two
        // assertions below show.
        privacy.getView().findViewById(R.id.btn_share).performClick();
        assertEquals(GuideActivity_.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());

        // The guide is built on its own with "ishowBtn" set. The test then finds startBtn visible
        // once the pager is on index 2.
        GuideActivity_ guide = Robolectric.buildActivity(GuideActivity_.class,
                new Intent().putExtra("ishowBtn", true)).setup().get();
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        View startButton = guide.findViewById(R.id.startBtn);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        startButton.performClick();
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingShowsRejectDialogWhoseButtonsLeadOn() {
        LoadingActivity_ activity = start();
        privacyDialog(activity).getView().findViewById(R.id.btn_not_agree).performClick();
        // The idle lets the posted fragment transaction that adds "reject_dialog" commit before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reject = (DialogFragment) activity.getFragmentManager().findFragmentByTag("reject_dialog");
        assertNotNull(reject);

        // Its privacy link shows the privacy dialog again.
        reject.getDialog().findViewById(R.id.tv_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded shows the privacy dialog is attached again, not merely that an old fragment
        // reference is still around.
        assertTrue(privacyDialog(activity).isAdded());
        privacyDialog(activity).getView().findViewById(R.id.btn_not_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "Agree and go" goes on to the guide.
        reject = (DialogFragment) activity.getFragmentManager().findFragmentByTag("reject_dialog");
        ((AlertDialog) reject.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(GuideActivity_.class.getName(), nextStarted(activity));
        // Agreeing from the reject dialog stores consent under "readPrivacy", the flag the
        // later-start tests seed to skip the dialog.
        assertTrue(PrefsHelper.getInstance(activity).getBoolean("readPrivacy", false));
    }

    @Test
    public void exitFromRejectDialogClosesTheApp() {
        LoadingActivity_ activity = start();
        privacyDialog(activity).getView().findViewById(R.id.btn_not_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reject = (DialogFragment) activity.getFragmentManager().findFragmentByTag("reject_dialog");
        ((AlertDialog) reject.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit finishes the screen, starts nothing and leaves "readPrivacy" false, so the next
        // start would ask again.
        assertTrue(activity.isFinishing());
        assertEquals(null, nextStarted(activity));
        assertFalse(PrefsHelper.getInstance(activity).getBoolean("readPrivacy", false));
    }

    @Test
    public void laterStartWithoutLoginGoesToLogin() {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        // Seeds a returning user who has read the consent and seen the guide. With no login kept,
        // the loading screen goes straight to LoginActivity_.
        prefs.putBoolean("readPrivacy", true);
        prefs.putBoolean("guide", true);
        LoadingActivity_ activity = start();
        assertEquals(null, privacyDialog(activity));
        assertEquals(LoginActivity_.class.getName(), nextStarted(activity));
    }

    @Test
    public void laterStartWithKeptLoginAsksLocationThenShowsMain() {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("readPrivacy", true);
        prefs.putBoolean("guide", true);
        TestSupport.logIn("13800138000");
        // The in-memory login is cleared, so the number checked at the end must come from the kept
        // login the loading screen reads back, not from this field.
        MyApplication.getInstance().loginInfo = null;

        LoadingActivity_ activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the delay the screen asks for location with request code 70. The callback is
        // called by hand with a grant, as Robolectric shows no prompt, and only then is
        // MainActivity started.
        assertEquals(70, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(70, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800138000", MyApplication.getInstance().loginInfo.mobileNo);
    }
}
