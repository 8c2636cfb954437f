/*
 * Checks the user centre (UserActivity_) and the profile screen (PersionInfoActivity_) against the
 * users the server seeds per mobile number. A test logs a seeded user in with TestSupport.login,
 * builds the screen, reads its texts, clicks rows and reads the started intents. setUp starts a
 * fresh server and clears OnekeyShare.lastShown, the static field the invitation tests read to
 * learn what was shared. Network results are awaited with TestSupport.waitFor, and some checks ask
 * the server what it recorded.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baoyachi.stepview.HorizontalStepView;
import com.ralrevel.android.activity.AuthCardIdActivity_;
import com.ralrevel.android.activity.CardStoreActivity_;
import com.ralrevel.android.activity.ChongAndHuaActivity;
import com.ralrevel.android.activity.ChongZhiActivity_;
import com.ralrevel.android.activity.CreditNumberActivity_;
import com.ralrevel.android.activity.LiuChengActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MoreActivity_;
import com.ralrevel.android.activity.MsgActivity_;
import com.ralrevel.android.activity.PersionInfoActivity_;
import com.ralrevel.android.activity.RescueListActivity_;
import com.ralrevel.android.activity.SettingActivity_;
import com.ralrevel.android.activity.UserActivity_;
import com.ralrevel.android.activity.WalletActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.entity.data.LoginUserInfo;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/** The user centre from the main screen's avatar, inviting friends, and the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends StandInTest {

    /**
     * The Robolectric application, cast so tests can set loginInfo and userInfo directly.
     */
    private MyApplication app;
    /**
     * Kept so tests can read what requests the server recorded and which SMS codes it issued.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // lastShown is static, so without this a share from an earlier test would satisfy the null
        // checks and waits here.
        OnekeyShare.lastShown = null;
    }

    /** Clicks the view and returns the class of the screen it opens. */
    private static String opens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Fails the test when the click starts nothing. Each call pops the intent it reads, so
        // consecutive calls on one activity see only their own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    private static String name(Class<?> screen) {
        return screen.getName();
    }

    @Test
    public void mainAvatarOpensTheUserCentreWhoseRowsOpenTheirScreens() throws Exception {
        // 13800138000 is seeded verified with money on account, which decides the name, status and
        // balance the centre shows.
        login(app, "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.headImg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(name(UserActivity_.class), intent.getComponent().getClassName());
        // Built from the intent the avatar click started, so any extras it carries reach the
        // centre.
        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class, intent).setup().get();

        assertEquals("My account", text(user, R.id.bar_title));
        assertEquals("张三", text(user, R.id.tv_name));
        assertEquals("Verified", text(user, R.id.tv_login_or_not));
        assertEquals("25.00 yuan", text(user, R.id.tv_balance_num)); // 20 balance and 5 gift
        // The ride count arrives with a separate request after setup, hence the wait instead of a
        // plain read.
        TestSupport.waitFor(() -> "2".equals(text(user, R.id.tv_ride_num)));
        HorizontalStepView steps = user.findViewById(R.id.step_view);
        assertEquals(7, steps.getChildCount()); // four steps and the three lines between them
        // A fully verified user gets no go-verify prompt.
        assertEquals(View.GONE, user.findViewById(R.id.ll_goAuth).getVisibility());

        // Each opens() pops one intent. Both the kefu row and the left bar icon lead to
        // MoreActivity_, and both the setting row and the right icon lead to SettingActivity_.
        assertEquals(name(CreditNumberActivity_.class), opens(user, R.id.ll_creditScore));
        assertEquals(name(PersionInfoActivity_.class), opens(user, R.id.headImg));
        assertEquals(name(ChongAndHuaActivity.class), opens(user, R.id.ll_myOrder));
        assertEquals(name(WalletActivity_.class), opens(user, R.id.item_wallet));
        assertEquals(name(MsgActivity_.class), opens(user, R.id.item_message));
        assertEquals(name(CardStoreActivity_.class), opens(user, R.id.item_card_store));
        assertEquals(name(RescueListActivity_.class), opens(user, R.id.item_activity));
        assertEquals(name(MoreActivity_.class), opens(user, R.id.item_kefu));
        assertEquals(name(SettingActivity_.class), opens(user, R.id.item_setting));
        assertEquals(name(MoreActivity_.class), opens(user, R.id.bar_left_icon));
        assertEquals(name(SettingActivity_.class), opens(user, R.id.bar_right_icon));
        // The laws row starts a screen carrying the English law list url. The cooperation row
        // opens WebViewActivity_ on the English join page.
        user.findViewById(R.id.item_laws).performClick();
        assertEquals("http://www.bikeapp.example/protocol/law/lawListEn.html",
                shadowOf(user).getNextStartedActivity().getStringExtra("url"));
        user.findViewById(R.id.item_ccoperation).performClick();
        Intent join = shadowOf(user).getNextStartedActivity();
        assertEquals(name(WebViewActivity_.class), join.getComponent().getClassName());
        assertEquals("http://www.bikeapp.example/wxPublic/guide/joinEn.html", join.getStringExtra("url"));
    }

    @Test
    public void goVerifyLeadsToTheNextStepAndLoggedOutUsersToLogin() throws Exception {
        // No login is set here, so the centre shows the logged-out text, and the prompt, avatar,
        // wallet and cooperation rows all lead to LoginActivity_.
        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        assertEquals("Not logged in: tap the picture to log in", text(user, R.id.tv_name));
        assertEquals(name(LoginActivity_.class), opens(user, R.id.ll_goAuth));
        assertEquals(name(LoginActivity_.class), opens(user, R.id.headImg));
        assertEquals(name(LoginActivity_.class), opens(user, R.id.item_wallet));
        assertEquals(name(LoginActivity_.class), opens(user, R.id.item_ccoperation));

        // Logged in without a real name: verify it; with it but no deposit: the verification hub.
        LoginUserInfo stranger = new LoginUserInfo();
        stranger.mobileNo = "13712345678";
        stranger.accessToken = "token-of-a-new-rider";
        app.setLoginInfo(stranger);
        // userInfo is set by hand rather than fetched. An empty UserInfo has no real name, which
        // the centre shows as unfinished verification.
        app.userInfo = new com.ralrevel.android.entity.data.UserInfo();
        user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        assertEquals("Verification not finished", text(user, R.id.tv_login_or_not));
        assertEquals(name(AuthCardIdActivity_.class), opens(user, R.id.ll_goAuth));
        // 13900139000 has a real name but no deposit, so the prompt now leads to the verification
        // hub.
        login(app, "13900139000");
        user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        assertEquals(name(LiuChengActivity_.class), opens(user, R.id.ll_goAuth));
        // Deposit paid but the balance owes 3.5: recharge.
        login(app, "13600136000");
        user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        // The prompt stays visible even with the deposit paid, because the balance still owes
        // money.
        assertEquals(View.VISIBLE, user.findViewById(R.id.ll_goAuth).getVisibility());
        assertEquals(name(ChongZhiActivity_.class), opens(user, R.id.ll_goAuth));
    }

    @Test
    public void inviteAsksForStorageThenSharesTheAppIconWithTheInvitation() throws Exception {
        login(app, "13900139000");
        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        user.findViewById(R.id.item_invite).performClick();
        // The invite click only asks for storage; nothing is shared until the permission result
        // arrives.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(user).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(OnekeyShare.lastShown);

        // Robolectric shows no system prompt, so the grant is set in the shadow and the callback
        // called with code 102 by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Sharing does not finish inside the callback, so the test waits for lastShown.
        TestSupport.waitFor(() -> OnekeyShare.lastShown != null);
        OnekeyShare share = OnekeyShare.lastShown;
        assertEquals("Come and ride with me", ReflectionHelpers.getField(share, "title"));
        assertEquals("Scan a bike nearby and ride off: give it a try", ReflectionHelpers.getField(share, "text"));
        assertEquals("http://www.bikeapp.example", ReflectionHelpers.getField(share, "url"));
        // imagePath must name a file whose bytes equal the packaged icon, so the icon was copied
        // out whole before sharing.
        String image = ReflectionHelpers.getField(share, "imagePath");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/icon.png")), Files.readAllBytes(Paths.get(image)));
    }

    @Test
    public void refusedStorageEndsTheInvitation() {
        // No login is needed for this path. A denied grant shows the rationale toast, finishes the
        // centre and shares nothing.
        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class).setup().get();
        user.findViewById(R.id.item_invite).performClick();
        user.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_write_rationale_not), ShadowToast.getTextOfLatestToast());
        assertTrue(user.isFinishing());
        assertNull(OnekeyShare.lastShown);
    }

    @Test
    public void profileRenamesChangesTheAvatarAndLeadsToLoginWithAnotherNumber() throws Exception {
        login(app, "13900139000");
        // The controller is kept so the centre can be paused and resumed later, showing that it
        // rereads the name on resume.
        ActivityController<UserActivity_> centre = Robolectric.buildActivity(UserActivity_.class).setup();
        UserActivity_ user = centre.get();
        user.findViewById(R.id.headImg).performClick();
        PersionInfoActivity_ profile = Robolectric.buildActivity(PersionInfoActivity_.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals("Profile", text(profile, R.id.bar_title));
        assertEquals("李四", text(profile, R.id.nikeNameEt));
        assertEquals("13900139000", text(profile, R.id.mobileNoEt));
        assertEquals("Real name verified", text(profile, R.id.authFlagTv));

        ((EditText) profile.findViewById(R.id.nikeNameEt)).setText("  ");
        // A nickname of only spaces counts as empty. It is refused with a toast and sends nothing,
        // as the single userName record below confirms.
        profile.findViewById(R.id.changeNikeImg).performClick();
        assertEquals("The nickname cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.nikeNameEt)).setText("骑行的小李");
        profile.findViewById(R.id.changeNikeImg).performClick();
        // The new name reaches app.userInfo only after the server answers. One userName record
        // proves the blank attempt made no request.
        TestSupport.waitFor(() -> "骑行的小李".equals(app.userInfo.userName));
        assertEquals(1, server.records("userName").size());
        // Pause and resume alone make the centre show the new name, with no rebuild.
        centre.pause().resume();
        assertEquals("骑行的小李", text(user, R.id.tv_name));

        // The avatar: gallery, uCrop, upload; the picture shown is the one uploaded (a 24 px image).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.headLayout).performClick();
        // The avatar opens a chooser dialog, and item 0 starts an ACTION_PICK for a gallery image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity screen = shadowOf(profile);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked uri makes the profile start uCrop for a result, with an output uri
        // of its choosing.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test does uCrop's part by writing a picture to that output path. Files.copy throws
        // if the file already exists, so the path must be new.
        Files.copy(Paths.get("src/main/res/drawable/ok.png"), new File(output.getPath()).toPath());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        ImageView head = profile.findViewById(R.id.headImg);
        // Upload and loading finish later, so the wait checks both the drawable type and its
        // width.
        TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);
        assertTrue(app.userInfo.userImgurl.endsWith(".jpeg"));

        // Clearing the queue makes the null check below reflect only the verify click.
        screen.clearNextStartedActivities();
        profile.findViewById(R.id.authLayout).performClick(); // already verified
        assertNull(screen.getNextStartedActivity());

        // Another number: the login screen, where logging in with it makes it the account's.
        profile.findViewById(R.id.phoneImg).performClick();
        // Built from the intent the phone icon started, so the login screen gets its extras.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, screen.getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.phoneEt)).setText("13712345678");
        login.findViewById(R.id.getCodeBtn).performClick();
        // The app never shows the code, so the test takes it from the server's record. The login
        // then switches app.loginInfo to the new number.
        TestSupport.waitFor(() -> server.lastSmsCode("13712345678") != null);
        ((EditText) login.findViewById(R.id.codeEt)).setText(server.lastSmsCode("13712345678"));
        login.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(() -> "13712345678".equals(app.loginInfo.mobileNo));
    }

    @Test
    public void unverifiedProfileOpensRealNameVerification() throws Exception {
        login(app, "13900139000");
        // Blanking realName on the fetched profile makes the profile screen show an unverified
        // user without needing another seeded user.
        app.userInfo.realName = null;
        PersionInfoActivity_ profile = Robolectric.buildActivity(PersionInfoActivity_.class).setup().get();
        assertEquals("Real name not verified", text(profile, R.id.authFlagTv));
        assertEquals(name(AuthCardIdActivity_.class), opens(profile, R.id.authLayout));
    }
}
