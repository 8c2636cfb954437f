package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.press;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import com.ralrevel.android.activity.LoadingActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.SettingActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.widget.android.i.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Job 8: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = MyApplication.getInstance();
        TestSupport.logIn("13800138000");
    }

    private SettingActivity_ open() {
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    /**
     * Dialog items and stored values differ: item 1 stores 0 (Chinese), item 2 stores 1 (English)
     * and item 0 stores 2 (follow the system), as the test below shows.
     */
    private void chooseLanguage(SettingActivity_ screen, int item) {
        screen.findViewById(R.id.ll_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadingActivity_.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsScreenAsTheUserSeesIt() throws Exception {
        // A 2048-byte file in the cache directory is shown as "2.00KB" (2048 / 1024 = 2.00); after
        // clearing, the size reads "0B" and the file is gone.
        File cached = new File(app.getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity_ screen = open();
        assertEquals("Settings", text(screen, R.id.bar_title));
        assertEquals("1.0", text(screen, R.id.tv_version));
        assertEquals("Follow system", text(screen, R.id.tv_language));

        // Clear the cache.
        assertEquals("2.00KB", text(screen, R.id.tv_clear_data));
        screen.findViewById(R.id.ll_clear).performClick();
        assertEquals("0B", text(screen, R.id.tv_clear_data));
        assertFalse(cached.exists());

        // Check for an update.
        screen.findViewById(R.id.ll_update).performClick();
        assertEquals("You have no new version", ShadowToast.getTextOfLatestToast());

        // The flash switch is kept for scanning.
        Switch flash = screen.findViewById(R.id.sw_flash);
        assertTrue(flash.isChecked());
        flash.performClick();
        // The default of true passed to getBoolean means a false result can only come from the
        // switch writing flash_flag; the scanner reads this key when deciding about the night
        // torch.
        assertFalse(PrefsHelper.getInstance(app).getBoolean("flash_flag", true));
        assertFalse(((Switch) open().findViewById(R.id.sw_flash)).isChecked());

        // The law and about pages.
        screen.findViewById(R.id.ll_law).performClick();
        Intent law = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), law.getComponent().getClassName());
        assertEquals("http://www.bikeshare.example/protocol/law/lawListEn.html", law.getStringExtra("url"));
        assertEquals("Laws", law.getStringExtra("title"));
        screen.findViewById(R.id.ll_about_us).performClick();
        assertEquals("https://www.bikeshare.example/protocol/aboutMeEn.html",
                shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // Log out: back to login.
        screen.findViewById(R.id.btn_tixian).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutForgetsTheLoginOnlyWhenConfirmed() {
        SettingActivity_ screen = open();
        screen.findViewById(R.id.btn_tixian).performClick();
        // The negative button leaves the login in place and the screen open; only the positive one
        // logs out.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.isLoggedIn());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_tixian).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isNotLoggedIn());
        // The next start finds no kept login.
        app.loginInfo = null;
        app.initAppData();
        assertNull(app.loginInfo);
        assertNull(app.userInfo);
        assertNull(PrefsHelper.getInstance(app).getString("loginInfo", null));
    }

    @Test
    public void languageChoiceIsKeptAndAppliedAfterRestart() {
        SettingActivity_ screen = open();
        chooseLanguage(screen, 1); // 中文
        assertEquals(0, PrefsHelper.getInstance(app).getInt("language", -1));
        // The app's own resources switch to Chinese at once, before any new screen is built.
        assertEquals("设置", app.getString(R.string.title_ssetting));
        SettingActivity_ chinese = open();
        assertEquals("设置", text(chinese, R.id.bar_title));
        assertEquals("中文", text(chinese, R.id.tv_language));
        assertEquals("退出登录", text(chinese, R.id.btn_tixian));

        chooseLanguage(chinese, 2); // English
        assertEquals(1, PrefsHelper.getInstance(app).getInt("language", -1));
        SettingActivity_ english = open();
        assertEquals("Settings", text(english, R.id.bar_title));
        assertEquals("English", text(english, R.id.tv_language));

        chooseLanguage(english, 0); // follow the system (English here)
        assertEquals(2, PrefsHelper.getInstance(app).getInt("language", -1));
        assertEquals("Follow system", text(open(), R.id.tv_language));
    }

    @Test
    public void adAndAlertSwitchesAreStoredOnTheServer() throws Exception {
        // The switches take their first state from userInfo, so the test fetches it and waits for
        // it before opening the screen.
        app.refreshUserInfo(app);
        TestSupport.waitFor(() -> app.userInfo != null);
        SettingActivity_ screen = open();
        Switch ad = screen.findViewById(R.id.sw_ad);
        Switch alert = screen.findViewById(R.id.sw_push);
        // The seeded user has ads on and alerts off.
        TestSupport.waitFor(() -> ad.isChecked() && !alert.isChecked());

        alert.performClick();
        TestSupport.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // One saved userConfig record holds both values as strings, the ad one unchanged and the
        // alert one now "true".
        List<Map<String, Object>> saved = server.records("userConfig");
        assertEquals(1, saved.size());
        assertEquals("true", saved.get(0).get("ad"));
        assertEquals("true", saved.get(0).get("alert"));
        SettingActivity_ again = open();
        TestSupport.waitFor(() -> ((Switch) again.findViewById(R.id.sw_push)).isChecked());

        // The server refuses (the login is no longer valid): the switch goes back.
        app.loginInfo.accessToken = "stale-token";
        ad.performClick();
        // The switch flips off right away, then returns to on once the failure toast appears, and
        // no new record is stored.
        assertFalse(ad.isChecked());
        TestSupport.waitFor(() -> "Could not save the setting".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ad.isChecked());
        assertEquals(1, server.records("userConfig").size());
    }
}
