/*
 * Walks riders through real-name verification, the verification hub (LiuChengActivity_), student
 * verification and the wallet, against the server's seeded users. New riders log in through the
 * real SMS login with newRider; seeded ones use TestSupport.login. A test then edits app.userInfo
 * or the server's users map to reach its case, builds the screen, clicks, and reads toasts,
 * started intents and what the server recorded. The photo helpers act out the gallery and uCrop
 * through ShadowActivity results, and ShadowPhotoView, added per test with @Config, records which
 * uri the photo view shows.
 */
package com.ralrevel.android;

import static com.ralrevel.android.RechargeTest.refresh;
import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.started;
import static com.ralrevel.android.TestSupport.text;
import static com.ralrevel.android.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrevel.android.activity.AuthCardIdActivity_;
import com.ralrevel.android.activity.CardAndQuanActivity;
import com.ralrevel.android.activity.ChongAndHuaActivity;
import com.ralrevel.android.activity.ChongZhiActivity_;
import com.ralrevel.android.activity.DepositeActivity_;
import com.ralrevel.android.activity.GiftBalanceActivity_;
import com.ralrevel.android.activity.LiuChengActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MonthCardActivity;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.RefundMoneyActivity_;
import com.ralrevel.android.activity.StudentAuthActivity;
import com.ralrevel.android.activity.WalletActivity_;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Real name, the verification hub, student verification and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest extends StandInTest {

    /**
     * Queried for recorded requests, issued SMS codes and, through serverRider, the users it
     * keeps.
     */
    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so photo picking never stops to ask for storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs a new rider in by SMS code, as the login screen does, and waits for the profile. */
    private void newRider(String mobileNo) throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.phoneEt, mobileNo);
        login.findViewById(R.id.getCodeBtn).performClick();
        // The code request answers asynchronously, and lastSmsCode stays null until the server has
        // issued one.
        TestSupport.waitFor(() -> server.lastSmsCode(mobileNo) != null);
        type(login, R.id.codeEt, server.lastSmsCode(mobileNo));
        login.findViewById(R.id.loginBtn).performClick();
        // The wait ends only when the login screen has finished and the profile of this number has
        // arrived, not a profile left from an earlier login.
        TestSupport.waitFor(() -> login.isFinishing() && app.userInfo != null && mobileNo.equals(app.userInfo.mobileNo));
        shadowOf(login).getNextStartedActivity(); // the main screen it returns to
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> serverRider(String mobileNo) {
        // Reads the server's users map by reflection, keyed by mobile number; it gives null for a
        // number the server does not know. Edits to the returned map change what the server
        // reports next.
        return ((Map<String, Map<String, Object>>) ReflectionHelpers.getField(server, "users")).get(mobileNo);
    }

    @Test
    public void newRiderVerifiesRealNameFromTheMainPromptAndReachesTheHub() throws Exception {
        newRider("13711112222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt text fills once the profile loads; step_auth means real name is the missing
        // step.
        TestSupport.waitFor(() -> main.getString(R.string.step_auth).equals(text(main, R.id.tv_text)));
        click(main, R.id.tv_go);
        assertEquals(AuthCardIdActivity_.class.getName(), started(main));

        AuthCardIdActivity_ auth = Robolectric.buildActivity(AuthCardIdActivity_.class).setup().get();
        type(auth, R.id.nameEt, "王小明");
        type(auth, R.id.idcareEt, "440305199003071236");
        ((CheckBox) auth.findViewById(R.id.xyCk)).setChecked(true);
        TestSupport.answered(); // taps are ignored while the main screen still loads
        click(auth, R.id.submitBtn);
        // Once the server answers, the screen finishes and starts the hub.
        TestSupport.waitFor(auth::isFinishing);
        assertEquals(LiuChengActivity_.class.getName(), started(auth)); // next: deposit or credit
        // records("identify") lists what the server received, in order, so index 0 is this
        // submission.
        Map<String, Object> kept = server.records("identify").get(0);
        assertEquals("王小明", kept.get("realName"));
        assertEquals("440305199003071236", kept.get("idNo"));
        // refresh (from RechargeTest) refetches the profile, so realName is read from the server,
        // not from the form.
        refresh(app);
        assertEquals("王小明", app.userInfo.realName);
        assertFalse(app.isNotLoggedIn());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new main screen reads the updated profile; its prompt has moved on to step_deposit and
        // still opens the hub.
        TestSupport.waitFor(() -> again.getString(R.string.step_deposit).equals(text(again, R.id.tv_text)));
        click(again, R.id.tv_go);
        assertEquals(LiuChengActivity_.class.getName(), started(again));
    }

    @Test
    public void realNameIsRefusedUntickedEmptyOrWithAWrongCheckDigit() throws Exception {
        newRider("13711113333");
        AuthCardIdActivity_ auth = Robolectric.buildActivity(AuthCardIdActivity_.class).setup().get();
        type(auth, R.id.nameEt, "王小明");
        type(auth, R.id.idcareEt, "440305199003071236");
        // Each refusal below is a toast, checked in order: the agreement box, then the name, then
        // the ID number.
        click(auth, R.id.submitBtn);
        assertEquals("Please read and accept the user agreement first", ShadowToast.getTextOfLatestToast());
        ((CheckBox) auth.findViewById(R.id.xyCk)).setChecked(true);
        type(auth, R.id.nameEt, "");
        click(auth, R.id.submitBtn);
        assertEquals("Please enter your real name", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.nameEt, "王小明");
        type(auth, R.id.idcareEt, "440305199003071235");
        click(auth, R.id.submitBtn);
        assertEquals("The ID number is not valid", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.idcareEt, "440305199013071233"); // right check digit, but month 13
        click(auth, R.id.submitBtn);
        assertEquals("The ID number is not valid", ShadowToast.getTextOfLatestToast());
        // Idling runs anything the clicks posted, so an empty identify list proves no case sent a
        // request, and the screen stays open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.records("identify").isEmpty());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void creditButtonOfTheHubGetsSignedParametersBack() throws Exception {
        login(app, "13900139000"); // 李四: real name, no deposit
        LiuChengActivity_ hub = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        click(hub, R.id.btn_score_auth);
        // The credit button starts the real-name screen for a result, with request code 155.
        ShadowActivity.IntentForResult ask = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(155, ask.requestCode);

        AuthCardIdActivity_ auth = Robolectric.buildActivity(AuthCardIdActivity_.class, ask.intent).setup().get();
        // Built from that intent, the screen relabels its button and fills the name from the
        // profile.
        assertEquals("Authorise credit score", text(auth, R.id.submitBtn));
        assertEquals("李四", text(auth, R.id.nameEt));
        type(auth, R.id.idcareEt, "110108200208154569");
        ((CheckBox) auth.findViewById(R.id.xyCk)).setChecked(true);
        click(auth, R.id.submitBtn);
        TestSupport.waitFor(auth::isFinishing);
        // On success the screen finishes with result code 20. It returns the server's param
        // string, carrying the typed certNo and the login's mobileNo, and a sign of 64 lowercase
        // hex digits.
        assertEquals(20, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        assertTrue(result.getStringExtra("param").contains("certNo=110108200208154569&mobileNo=13900139000"));
        assertTrue(result.getStringExtra("sign").matches("[0-9a-f]{64}"));
        assertEquals(1, server.records("signAndParam").size());
    }

    @Test
    public void hubShowsTheDepositStateAndLeadsToRefundOrTellsTheCardIsBought() throws Exception {
        login(app, "13800138000"); // deposit 299 paid
        LiuChengActivity_ hub = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        // Shows the required score from the profile's config.
        assertEquals("650", text(hub, R.id.tv_score_tip));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_yajin_flag).getVisibility());
        assertEquals("Verified students ride without a deposit", text(hub, R.id.studentTip));
        // With the deposit paid, the deposit button opens refund, and the hub finishes.
        click(hub, R.id.btn_yajin_auth);
        assertEquals(RefundMoneyActivity_.class.getName(), started(hub));
        assertTrue(hub.isFinishing());
        LiuChengActivity_ noConfig = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        // config is cleared only after this hub was built, so its click finds no config and simply
        // starts nothing.
        app.userInfo.config = null; // a profile that came without its config
        click(noConfig, R.id.btn_yajin_auth);
        assertNull(started(noConfig));

        login(app, "13900139000"); // no deposit, a deposit-free card until 2030
        LiuChengActivity_ second = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        assertEquals("Bought", text(second, R.id.btn_yajin_auth));
        // The card's end date comes with a later request, so the wait matches only the tip's
        // opening words.
        TestSupport.waitFor(() -> text(second, R.id.yajinTip).startsWith("Deposit-free card in use\n("));
        click(second, R.id.btn_yajin_auth);
        assertEquals("You already have a deposit-free card", ShadowToast.getTextOfLatestToast());
        assertNull(started(second));
    }

    @Test
    public void hubSendsANewRiderToRealNameThenToTheCardOfferOrTheDeposit() throws Exception {
        newRider("13711114444");
        LiuChengActivity_ hub = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        click(hub, R.id.btn_yajin_auth);
        // Without a real name the deposit button toasts and sends the rider to
        // AuthCardIdActivity_.
        assertEquals("Please verify your real name first", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthCardIdActivity_.class.getName(), started(hub));

        app.userInfo.realName = "王小明"; // as real name leaves it: now at step 2
        click(hub, R.id.btn_yajin_auth); // no deposit-free card yet: it is offered
        // Offering the card first asks the server, so the test waits for the started screen.
        TestSupport.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(DepositeActivity_.class.getName(), started(hub));

        app.userInfo.config.depositCardDisplay = false; // no cards on sale: the deposit itself
        click(hub, R.id.btn_yajin_auth);
        Intent pay = shadowOf(hub).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), pay.getComponent().getClassName());
        // PayActivity_ opens in deposit mode (yajin true) with money 299.
        assertTrue(pay.getBooleanExtra("yajin", false));
        assertEquals(299, pay.getDoubleExtra("money", 0), 0.001);
    }

    @Test
    public void creditScoreReachingTheRequiredScorePasses() throws Exception {
        login(app, "13900139000"); // requireScore 650
        app.userInfo.zmScore = "649";
        // Rebuilding the hub after each change shows the cut-off. 649 against 650 fails with the
        // flag hidden; 650 equals the requirement and passes, showing the flag and making the
        // credit button unclickable.
        LiuChengActivity_ low = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        assertEquals("Credit check failed: credit score 649< 650, please pay the deposit", text(low, R.id.scoreTip));
        assertEquals(View.INVISIBLE, low.findViewById(R.id.iv_score_flag).getVisibility());
        app.userInfo.zmScore = "650";
        LiuChengActivity_ enough = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        assertEquals("Credit check passed: credit score 650, you can ride without a deposit", text(enough, R.id.scoreTip));
        assertEquals(View.VISIBLE, enough.findViewById(R.id.iv_score_flag).getVisibility());
        assertFalse(enough.findViewById(R.id.btn_score_auth).isClickable());
    }

    /** The list views of the dialog shown last. */
    private static List<ListView> dialogLists(AlertDialog dialog) {
        // Walks the dialog's view tree breadth first from the decor view and keeps visible
        // ListViews in the order met. pickRegion relies on that order being province, city,
        // county.
        List<ListView> lists = new ArrayList<>();
        List<View> todo = new ArrayList<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (v instanceof ListView && v.getVisibility() == View.VISIBLE) lists.add((ListView) v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return lists;
    }

    private static void pickRegion(StudentAuthActivity form, int province, int city, int county) throws Exception {
        // Reset so the wait below sees only the picker this click opens, not an earlier dialog.
        ShadowAlertDialog.reset();
        click(form, R.id.s_address_tv);
        // The picker may appear only after a delay, hence the wait.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<ListView> lists = dialogLists(picker);
        // Position doubles as id. The lists are clicked in their order, so pickRegion(form, 2, 1,
        // 2) yields the 广东深圳南山 address asserted below.
        lists.get(0).performItemClick(null, province, province);
        lists.get(1).performItemClick(null, city, city);
        lists.get(2).performItemClick(null, county, county);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's listener, which writes the chosen address into
        // s_address_tv.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a gallery image, plays uCrop's crop screen, and waits until the photo is uploaded. */
    private static void addPhoto(StudentAuthActivity form) throws Exception {
        Uri output = cropPhoto(form);
        // studentIdImage is set only when the upload answers; the shadow must then show the
        // cropped uri.
        TestSupport.waitFor(() -> !"".equals(ReflectionHelpers.getField(form, "studentIdImage")));
        assertEquals(output, ((ShadowPhotoView) Shadow.extract(form.findViewById(R.id.front_iv))).shownUri);
    }

    /** Picks a gallery image and plays uCrop's crop screen; the photo is being uploaded. */
    private static Uri cropPhoto(StudentAuthActivity form) throws Exception {
        click(form, R.id.add_image_tv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the gallery
        ShadowActivity screen = shadowOf(form);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        // A gallery uri returned as the pick result makes the form start uCrop for a result, with
        // an output uri.
        screen.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            // Writes an 8 by 8 JPEG to the output path, doing uCrop's part. Returning the uri as
            // the crop result then starts the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return output;
    }

    @Test
    @Config(shadows = ShadowPhotoView.class)
    public void studentVerificationIsSentFromTheHubAndShowsThereUnderReview() throws Exception {
        login(app, "13900139000"); // 李四
        LiuChengActivity_ hub = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        click(hub, R.id.btn_student_auth);
        ShadowActivity.IntentForResult ask = shadowOf(hub).getNextStartedActivityForResult();
        // The student button starts the form for a result, with request code 156.
        assertEquals(156, ask.requestCode);

        StudentAuthActivity form = Robolectric.buildActivity(StudentAuthActivity.class, ask.intent).setup().get();
        assertEquals("李四", text(form, R.id.s_name_et));
        pickRegion(form, 2, 1, 2); // 广东 深圳 南山
        assertEquals("广东深圳南山", text(form, R.id.s_address_tv));
        type(form, R.id.s_school_et, "深圳大学");
        type(form, R.id.s_id_et, "2019123456");
        addPhoto(form);
        // The form finishes with RESULT_OK only once the server accepts the submission.
        click(form, R.id.submit_btn);
        TestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> sent = server.records("studentAuth").get(0);
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("studentNo", "2019123456");
        expected.put("province", "广东");
        expected.put("stuIdImg", server.records("studentPic").get(0).get("stored"));
        expected.put("city", "深圳");
        expected.put("district", "南山");
        expected.put("schoolName", "深圳大学");
        // Only the listed keys are compared, so other fields the server recorded do not matter.
        // stuIdImg must equal what the server stored for the uploaded picture.
        for (Map.Entry<String, Object> e : expected.entrySet()) assertEquals(e.getValue(), sent.get(e.getKey()));
        // Handing the form's result back to the hub makes the hub finish.
        shadowOf(hub).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(hub.isFinishing());

        app.userInfo.studentAuth = null;
        // Clearing studentAuth first and refetching proves the review state comes from the server,
        // not from local leftovers.
        refresh(app); // the state the server keeps
        LiuChengActivity_ again = Robolectric.buildActivity(LiuChengActivity_.class).setup().get();
        assertEquals("Student verification is under review", text(again, R.id.studentTip));
        click(again, R.id.btn_student_auth);
        assertEquals("Student verification is under review", ShadowToast.getTextOfLatestToast());
        // While under review the button only toasts and starts no form.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    @Config(shadows = ShadowPhotoView.class)
    public void aNewStudentPhotoThatFailsToUploadIsAskedForAgain() throws Exception {
        login(app, "13900139000");
        StudentAuthActivity form = Robolectric.buildActivity(StudentAuthActivity.class).setup().get();
        pickRegion(form, 2, 1, 2);
        type(form, R.id.s_school_et, "深圳大学");
        type(form, R.id.s_id_et, "2019123456");
        addPhoto(form);
        // With the server stopped, the second photo's upload fails. It still shows, but the form
        // no longer counts the first upload, so submit asks for a photo again.
        server.stop();
        Uri second = cropPhoto(form); // a new photo shows, but its upload gets no answer
        TestSupport.waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(second, ((ShadowPhotoView) Shadow.extract(form.findViewById(R.id.front_iv))).shownUri);
        click(form, R.id.submit_btn);
        assertEquals("Please upload a photo of your student card", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void studentFormRefusesEachMissingFieldAndWantsARealNameFirst() throws Exception {
        login(app, "13900139000");
        StudentAuthActivity form = Robolectric.buildActivity(StudentAuthActivity.class).setup().get();
        type(form, R.id.s_name_et, "");
        // The form checks its fields in a fixed order: name, region, school, student number,
        // photo. Each fix moves the toast on to the next field.
        click(form, R.id.submit_btn);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.s_name_et, "李四");
        click(form, R.id.submit_btn);
        assertEquals("Please choose your school's region", ShadowToast.getTextOfLatestToast());
        pickRegion(form, 1, 0, 2);
        // pickRegion(form, 1, 0, 2) writes 上海长宁.
        assertEquals("上海长宁", text(form, R.id.s_address_tv));
        click(form, R.id.submit_btn);
        assertEquals("Please enter your school", ShadowToast.getTextOfLatestToast());
        type(form, R.id.s_school_et, "复旦大学");
        click(form, R.id.submit_btn);
        assertEquals("Please enter your student number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.s_id_et, "2020001");
        click(form, R.id.submit_btn);
        assertEquals("Please upload a photo of your student card", ShadowToast.getTextOfLatestToast());
        // Idling runs anything posted, so an empty studentAuth list proves no refused submit
        // reached the server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.records("studentAuth").isEmpty());

        newRider("13711115555"); // no real name yet
        StudentAuthActivity unnamed = Robolectric.buildActivity(StudentAuthActivity.class).setup().get();
        // A rider without a real name is stopped while the form is being built: a toast, then
        // AuthCardIdActivity_.
        assertEquals("Please verify your real name first", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthCardIdActivity_.class.getName(), started(unnamed));
    }

    @Test
    public void walletShowsTheRidersMoneyAndOpensEachRow() throws Exception {
        login(app, "13800138000"); // balance 20, red packets 5, deposit 299, 9 usable coupons
        WalletActivity_ wallet = Robolectric.buildActivity(WalletActivity_.class).setup().get();
        // The coupon count and the step text both arrive with later requests, hence the joint
        // wait.
        TestSupport.waitFor(() -> "9".equals(text(wallet, R.id.card_number))
                && "All done".equals(text(wallet, R.id.tv_goAuth)));
        // 25.0 is the balance of 20 plus red packets of 5.
        assertEquals("25.0", text(wallet, R.id.tv_wallet));
        assertEquals("20.0", text(wallet, R.id.tv_chong_wallet));
        assertEquals("5.0", text(wallet, R.id.red_number));
        assertEquals("Deposit: 299.0 yuan", text(wallet, R.id.tv_deposit));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rideCard).getVisibility());
        TestSupport.waitFor(() -> "No ride card yet".equals(text(wallet, R.id.cardTip)));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.iv_manage_flag).getVisibility());

        click(wallet, R.id.ll_yue);
        assertEquals(ChongAndHuaActivity.class.getName(), started(wallet));
        click(wallet, R.id.ll_gift_balance);
        assertEquals(GiftBalanceActivity_.class.getName(), started(wallet));
        click(wallet, R.id.ll_myCard);
        Intent cards = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CardAndQuanActivity.class.getName(), cards.getComponent().getClassName());
        // The card row opens the cards screen with position 2.
        assertEquals(2, cards.getIntExtra("position", 0));
        click(wallet, R.id.ll_yajin);
        assertEquals(RefundMoneyActivity_.class.getName(), started(wallet));
        click(wallet, R.id.btn_chongZhi);
        assertEquals(ChongZhiActivity_.class.getName(), started(wallet));
        click(wallet, R.id.ll_month_card);
        // The month card row asks the server first, so the test waits for the started screen.
        TestSupport.waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertEquals(MonthCardActivity.class.getName(), started(wallet));
    }

    @Test
    public void walletLeadsByStepAndSellsNoRideCardWhileRiding() throws Exception {
        login(app, "13900139000"); // step 2: no deposit
        WalletActivity_ wallet = Robolectric.buildActivity(WalletActivity_.class).setup().get();
        // With no deposit the deposit row is hidden, and both recharge and month card lead to the
        // hub instead.
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_yajin).getVisibility());
        click(wallet, R.id.btn_chongZhi);
        assertEquals(LiuChengActivity_.class.getName(), started(wallet));
        click(wallet, R.id.ll_month_card);
        assertEquals("Please finish verification first", ShadowToast.getTextOfLatestToast());
        assertEquals(LiuChengActivity_.class.getName(), started(wallet));

        Map<String, Object> ride = new LinkedHashMap<>();
        ride.put("imei", "1000000003");
        ride.put("start", System.currentTimeMillis());
        // A ride in progress is written into 13800138000's server record before login, so the
        // fetched data reports it.
        serverRider("13800138000").put("ride", ride);
        login(app, "13800138000");
        WalletActivity_ riding = Robolectric.buildActivity(WalletActivity_.class).setup().get();
        click(riding, R.id.ll_month_card);
        // The refusal comes after a server answer, hence the wait. It also leaves
        // MyApplication.imei set to the ride's imei.
        TestSupport.waitFor(() -> "Ride cards cannot be bought while riding".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1000000003", MyApplication.imei);
        assertNull(started(riding));
    }
}
