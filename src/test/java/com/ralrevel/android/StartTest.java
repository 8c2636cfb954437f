package com.ralrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.ralrevel.android.activity.GuideActivity_;
import com.ralrevel.android.activity.LoadingActivity_;
import com.ralrevel.android.activity.WebViewActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** First start: privacy consent, its links, the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
    }

    @Test
    public void firstStartShowsPrivacyThenGuide() {
        ActivityController<LoadingActivity_> controller = Robolectric.buildActivity(LoadingActivity_.class).setup();
        LoadingActivity_ activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("privacy_dialog");
        assertNotNull(privacy);
        privacy.getView().findViewById(R.id.tv_ride_rule).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        // Robolectric runs in English, so the English page opens.
        assertEquals("http://www.rideapp.example/protocol/securityEn.html", page.getStringExtra("url"));

        privacy.getView().findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity_.class.getName(), guide.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
