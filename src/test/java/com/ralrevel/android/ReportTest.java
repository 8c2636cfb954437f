/*
 * Covers ErrorUploadActivity_ and IllegalUploadActivity_: type the bike number, tick cause
 * checkboxes, optionally attach a photo, submit, then read what the StandInServer recorded.
 * addPhoto walks the whole picture path: chooser dialog, gallery pick result, uCrop request, a
 * file written at uCrop's output, crop result. It then waits for the upload, so the report can
 * carry the stored upload. Other tests cover a stopped server, empty answers, and local checks
 * that refuse a report before any request.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.ralrevel.android.activity.ErrorUploadActivity_;
import com.ralrevel.android.activity.IllegalUploadActivity_;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.StandInServer;

/** Reporting a faulty bike and a violation: number, type, remark and a cropped photo. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends StandInTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Storage permission is granted so the photo step can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    /** Picks a gallery image, plays uCrop's crop screen, and waits until the photo is uploaded. */
    private void addPhoto(Activity activity) throws Exception {
        activity.findViewById(R.id.choosePic).performClick();
        // The chooser's first item is the gallery, which starts an ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the gallery
        ShadowActivity screen = shadowOf(activity);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning an image URI from the pick makes the screen start uCrop's crop screen for a
        // result.
        screen.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // resolveActivity finds the crop screen only if the manifest declares it; otherwise a real
        // start would fail.
        assertNotNull("the crop screen is declared", activity.getPackageManager().resolveActivity(crop, 0));
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen actually runs, so the test writes seven bytes where uCrop would leave its
        // output; the upload's size of 7 comes from this file.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // picUrl is read by reflection and is set only once the upload has answered, so the report
        // is sent after the photo has its stored name.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "picUrl") != null);
        Map<String, Object> upload = server.records("upload").get(0);
        assertEquals("file", upload.get("name"));
        assertTrue(upload.get("fileName").toString().endsWith(".jpeg"));
        assertEquals(7L, upload.get("size"));
    }

    @Test
    public void faultReportWithCroppedPhotoIsKept() throws Exception {
        TestSupport.logIn("13800138000");
        final ErrorUploadActivity_ activity = Robolectric.buildActivity(ErrorUploadActivity_.class).setup().get();
        type(activity, R.id.edit_text_imei, "1000000003");
        check(activity, R.id.yb_error);
        check(activity, R.id.other_error);
        type(activity, R.id.edit_text_beizhu, "刹车失灵");
        addPhoto(activity);

        activity.findViewById(R.id.upload_error).performClick();
        TestSupport.waitFor(activity::isFinishing);
        Map<String, Object> report = server.records("faultReport").get(0);
        assertEquals("1000000003", report.get("deviceId"));
        // The two ticked boxes arrive as one comma-joined list of cause ids.
        assertEquals("1,9", report.get("faultCauseId"));
        // The report carries the name the server gave the uploaded file, not the local path.
        assertEquals(server.records("upload").get(0).get("stored"), report.get("picture"));
        assertEquals("刹车失灵", report.get("note"));
        assertEquals("13800138000", report.get("mobileNo"));
        assertEquals("上报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void violationReportWithCroppedPhotoIsKept() throws Exception {
        TestSupport.logIn("13900139000");
        // The profile is loaded before the violation screen opens.
        MyApplication.getInstance().refreshUserInfo(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> MyApplication.getInstance().userInfo != null);
        final IllegalUploadActivity_ activity = Robolectric.buildActivity(IllegalUploadActivity_.class).setup().get();
        type(activity, R.id.edit_text_imei, "1000000005");
        check(activity, R.id.wg_error);
        addPhoto(activity);

        activity.findViewById(R.id.upload_error).performClick();
        TestSupport.waitFor(activity::isFinishing);
        Map<String, Object> report = server.records("illegalReport").get(0);
        assertEquals("1000000005", report.get("deviceId"));
        assertEquals("4", report.get("faultCauseId"));
        assertEquals(server.records("upload").get(0).get("stored"), report.get("picture"));
        assertEquals("13900139000", report.get("mobileNo"));
    }

    @Test
    public void reportsThatGetNoAnswerSaySoAndStay() throws Exception {
        TestSupport.login(MyApplication.getInstance(), "13800138000");
        ErrorUploadActivity_ fault = Robolectric.buildActivity(ErrorUploadActivity_.class).setup().get();
        type(fault, R.id.edit_text_imei, "1000000003");
        check(fault, R.id.yb_error);
        IllegalUploadActivity_ violation = Robolectric.buildActivity(IllegalUploadActivity_.class).setup().get();
        type(violation, R.id.edit_text_imei, "1000000005");
        check(violation, R.id.wg_error);
        // With the server stopped, every request fails to connect.
        server.stop();
        fault.findViewById(R.id.upload_error).performClick();
        // A failed request keeps the screen open and shows the network error toast.
        TestSupport.waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fault.isFinishing());

        // Empty answers produce the same network error toast as no server at all.
        TestSupport.emptyAnswers();
        // Resetting means the poll sees this click's toast, not the one left from the previous
        // click.
        ShadowToast.reset();
        fault.findViewById(R.id.upload_error).performClick();
        TestSupport.waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.answered();
        assertFalse(fault.isFinishing());
        ShadowToast.reset();
        violation.findViewById(R.id.upload_error).performClick();
        TestSupport.waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.answered();
        assertFalse(violation.isFinishing());
    }

    @Test
    public void shortNumberMissingTypeOrLoginAreRefused() throws Exception {
        ErrorUploadActivity_ fault = Robolectric.buildActivity(ErrorUploadActivity_.class).setup().get();
        // Nine characters: the length check refuses the report before the type check is reached.
        type(fault, R.id.edit_text_imei, "100000003");
        check(fault, R.id.sc_error);
        fault.findViewById(R.id.upload_error).performClick();
        assertEquals("The bike number has 10 characters", ShadowToast.getTextOfLatestToast());
        type(fault, R.id.edit_text_imei, "1000000003");
        ((CheckBox) fault.findViewById(R.id.sc_error)).setChecked(false);
        fault.findViewById(R.id.upload_error).performClick();
        assertEquals("Please choose the fault type", ShadowToast.getTextOfLatestToast());
        check(fault, R.id.sc_error);
        // This test never logs in, so the last check refuses a report that is otherwise complete.
        fault.findViewById(R.id.upload_error).performClick(); // logged out
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        IllegalUploadActivity_ violation = Robolectric.buildActivity(IllegalUploadActivity_.class).setup().get();
        type(violation, R.id.edit_text_imei, "1000000003");
        violation.findViewById(R.id.upload_error).performClick();
        assertEquals("Please choose the violation type", ShadowToast.getTextOfLatestToast());
        // Idling runs anything posted by the clicks, so the empty records prove that no report
        // request was ever made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.records("faultReport").isEmpty() && server.records("illegalReport").isEmpty());
    }
}
