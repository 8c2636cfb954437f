package com.ralrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrevel.android.activity.BikeDetailActivity_;
import com.ralrevel.android.activity.InputImeiActivity_;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.ScanBikeActivity;
import com.widget.android.i.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;

/** Scanning a bike's code or typing its number, the camera's torch, and the way into the scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends StandInTest {

    private MyApplication app;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Saved because setLocalHour changes the default zone for the whole process, and later
        // tests must not inherit it.
        zone = TimeZone.getDefault();
        playSounds();
        TestSupport.logIn("13800138000");
        // Clears the scanner's static CameraManager so this test does not reuse a manager, and its
        // camera, left by an earlier test.
        ReflectionHelpers.setStaticField(com.ralrevel.android.code_scan.camera.CameraManager.class, "cameraManager", null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The media player plays any sound, told apart by where it starts in the package. */
    static void playSounds() {
        // The fd-and-offset transform turns each file-descriptor source into a key such as
        // "fd@4096", so sounds packed in one file are told apart by their start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // Every source gets media info of 200 ms duration and no preparation delay, so any sound
        // the app plays can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Sets the clock's zone so that the local hour is the given one (a day or night to test). */
    static void setLocalHour(int hour) {
        // Milliseconds since the epoch divided by 3,600,000 give whole hours, and the remainder
        // mod 24 is the current UTC hour.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The double modulo keeps the offset in 0..23 even when hour < utcHour; values over 12 are
        // moved down by 24, giving -11..+12. Example: for hour 23 and UTC hour 5, (18 % 24 + 24) %
        // 24 = 18 > 12, so the offset becomes -6 and the zone is "GMT-06:00".
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d always writes the sign and at least two digits, for example "+05" or "-06", which
        // is the form GMT zone IDs need.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The camera the scanner opened. */
    private static Camera camera() {
        // Reads the private camera field of the scanner's CameraManager singleton; it is only set
        // once openScanner has opened the camera.
        return ReflectionHelpers.getField(com.ralrevel.android.code_scan.camera.CameraManager.get(), "camera");
    }

    /** The scan screen with its camera open on the preview surface. */
    private ScanBikeActivity openScanner(Intent intent) {
        ActivityController<ScanBikeActivity> controller = Robolectric.buildActivity(ScanBikeActivity.class, intent).setup();
        ScanBikeActivity scan = controller.get();
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        // The test calls surfaceCreated itself so the scanner opens the camera on this surface
        // before any frame is shown.
        scan.surfaceCreated(surface.getHolder());
        return scan;
    }

    /** The camera shows a QR code with the given text: one preview frame's luminance. */
    private static void showCode(String text) throws Exception {
        // The code is square, with sides equal to the preview height, so it fills the frame
        // vertically. Example: a 640×480 preview gets a 480×480 code.
        Camera.Size size = camera().getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // The frame is NV21-sized: width×height luminance bytes followed by half as many chroma
        // bytes, which stay zero. Only the luminance plane is written.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Centers the code horizontally. In the 640×480 example, left = (640 − 480) / 2 = 80.
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - left;
                // A pixel is dark only inside the code's columns and rows and where the code
                // module is set. Pixels left and right of the code stay white (255).
                boolean dark = cx >= 0 && cx < code.getWidth() && y < code.getHeight() && code.get(cx, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the scanner registered on the camera.
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    @Test
    public void scanButtonsAskForTheCameraAndOpenTheScanner() {
        // Stores use_bike_agreed as true first, so the scan button goes on to the permission
        // request.
        PrefsHelper.getInstance(app).putBoolean("use_bike_agreed", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_saoma).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Clears the queue of started activities so the next check sees only what the grant
        // started.
        shadowOf(main).clearNextStartedActivities();

        // Answering the request with a grant is what starts the scanner. The second button below
        // then finds the permission already held and opens the scanner without asking.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanBikeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ib_saoyisao).performClick();
        assertEquals(ScanBikeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        // With no login info, the scan screen finishes at once and sends the user to login.
        app.setLoginInfo(null);
        ScanBikeActivity scan = Robolectric.buildActivity(ScanBikeActivity.class).setup().get();
        assertTrue(scan.isFinishing());
        assertEquals(LoginActivity_.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decodedCodeOpensTheBikeAndTakeawayGetsTheNumber() throws Exception {
        ScanBikeActivity scan = openScanner(new Intent());
        // The trailing space in the code text is not part of the number the detail screen gets:
        // imei is "1000000002" and type is "scanImei".
        showCode("http://www.ebike-app.example/scan?code=QR7,1000000002 ");
        // The decoded result arrives later, so the test polls until an activity has been started.
        TestSupport.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent detail = shadowOf(scan).getNextStartedActivity();
        assertEquals(BikeDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("1000000002", detail.getStringExtra("imei"));
        assertEquals("scanImei", detail.getStringExtra("type"));

        // A code without the bike's field is ignored; the scan goes on.
        showCode("http://www.ebike-app.example/scan?code=1000000002");
        // Gives the main looper 200 ms to run anything the second decode posts, so the empty check
        // below is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(scan).getNextStartedActivity());

        // With fromWaimaiScan, a scan returns the number to the caller as RESULT_OK with bikeNum
        // and finishes, instead of opening the detail screen.
        ScanBikeActivity takeaway = openScanner(new Intent().putExtra("fromWaimaiScan", true));
        showCode("https://w.example/t=K9,1000000007");
        TestSupport.waitFor(takeaway::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(takeaway).getResultCode());
        assertEquals("1000000007", shadowOf(takeaway).getResultIntent().getStringExtra("bikeNum"));
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Replaces Camera.open so that opening throws, as it does when the camera cannot be
         * connected.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void cameraThatWillNotOpenIsReported() {
        ScanBikeActivity scan = openScanner(new Intent());
        assertEquals(scan.getString(R.string.camera_open_failed), ShadowToast.getTextOfLatestToast());
        // After the failed open the scanner shows the camera_open_failed toast and has no handler,
        // so no frames are decoded.
        assertNull(scan.getHandler());
    }

    @Test
    public void torchButtonSwitchesTheTorchAndNightTurnsItOn() {
        // At noon the scanner leaves the torch alone, so only the button turns it on and off.
        setLocalHour(12);
        ScanBikeActivity scan = openScanner(new Intent());
        scan.findViewById(R.id.openledImg).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        scan.findViewById(R.id.openledImg).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        setLocalHour(23);
        ScanBikeActivity night = openScanner(new Intent());
        // At 23:00 the torch comes on after the screen opens; one second of main-looper time lets
        // that happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        night.findViewById(R.id.openledImg).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void flashSwitchOffKeepsTheNightDark() {
        setLocalHour(23);
        // With flash_flag false, the night torch stays off even after two seconds, longer than the
        // delay the test above waits for.
        PrefsHelper.getInstance(app).putBoolean("flash_flag", false);
        openScanner(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera().getParameters().getFlashMode()));
    }

    @Test
    public void typedNumberOpensTheBikeWhenItHasTenCharacters() throws Exception {
        ScanBikeActivity scan = openScanner(new Intent());
        scan.findViewById(R.id.inputImg).performClick();
        assertEquals(InputImeiActivity_.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        InputImeiActivity_ input = Robolectric.buildActivity(InputImeiActivity_.class).setup().get();
        EditText number = input.findViewById(R.id.imeiEt);
        number.setText("100000000");
        input.findViewById(R.id.iv_right).performClick();
        // Nine characters are refused with the tv_10_bike_num toast and nothing is started;
        // exactly ten opens the detail screen.
        assertEquals(input.getString(R.string.tv_10_bike_num), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());

        number.setText("1000000004");
        input.findViewById(R.id.iv_right).performClick();
        Intent detail = shadowOf(input).getNextStartedActivity();
        assertEquals(BikeDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("1000000004", detail.getStringExtra("imei"));
        // A typed number reaches the detail screen as type "scanDeviceId", while a scanned one
        // arrives as "scanImei".
        assertEquals("scanDeviceId", detail.getStringExtra("type"));
    }

    @Test
    public void typingAtNightLightsTheTorch() {
        setLocalHour(22);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" with the camera2 CameraManager so the typing screen has a torch to
        // switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        InputImeiActivity_ input = Robolectric.buildActivity(InputImeiActivity_.class).setup().get();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A second instance is built and destroyed: destroying it turns the torch off, even though
        // the first instance is still open.
        Robolectric.buildActivity(InputImeiActivity_.class).setup().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        input.finish();
    }
}
