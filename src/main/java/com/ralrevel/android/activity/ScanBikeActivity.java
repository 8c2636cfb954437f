/*
 * Runs the bike QR scan screen: it opens the camera preview on a SurfaceView, hands decoding to a
 * CaptureFragmentHandler, and reacts to each decoded text in handleDecode. The camera starts only
 * when the activity is resumed and the preview surface exists: onResume calls initCamera directly
 * if the surface is ready, otherwise surfaceCreated does it. onPause stops the handler and closes
 * the camera. A decoded result is either returned to the caller as "bikeNum" or used to open the
 * bike detail screen with an "imei" extra. A button and a night-time timer switch the flash LED,
 * and a beep player is prepared on each resume.
 */
package com.ralrevel.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.code_scan.camera.CameraManager;
import com.ralrevel.android.code_scan.decoding.CaptureFragmentHandler;
import com.ralrevel.android.code_scan.decoding.InactivityTimer;
import com.ralrevel.android.code_scan.view.ViewfinderView;
import com.ralrevel.android.util.BarHelper;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.widget.android.i.PrefsHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;

/**
 * 车辆扫码
 */
public class ScanBikeActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        BarHelper.ViewCallback {

    // Rewinds the beep once it has finished playing
    private final MediaPlayer.OnCompletionListener seekToStartListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };
    /**
     * Dismissed and cleared in onDestroy when it is non-null.
     */
    Dialog loadingDialog;
    @BindView(R.id.inputImg)
    ImageView inputImg;
    @BindView(R.id.openledImg)
    ImageView openledImg;
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.viewfinderView)
    ViewfinderView viewfinderView;
    /**
     * Bound to the window's decor view in initView; its clicks come back through the ViewCallback
     * methods at the end of this class.
     */
    public BarHelper titleBar = new BarHelper();
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private MediaPlayer promptPlayer;
    private AudioManager audioManager;
    /**
     * Recomputed on every resume from the ringer mode; it gates both preparing and playing the
     * beep.
     */
    private boolean beepEnabled;
    private boolean vibrateEnabled;
    /**
     * True while the preview surface exists, so onResume knows whether it can open the camera now
     * or must wait for surfaceCreated.
     */
    private boolean surfaceReady;
    /**
     * Set true in onResume and false in onPause and onDestroy.
     */
    private boolean resumed;
    /**
     * Created by initCamera when null, and quit and nulled in onPause, so each resume gets a fresh
     * handler.
     */
    private CaptureFragmentHandler captureHandler;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private Context context;
    private MyApplication app;
    /**
     * Mirrors the LED state so the flash button knows whether to open or close it; the night-time
     * timer also sets it.
     */
    boolean flashOn = false;
    /**
     * Read from the "fromWaimaiScan" intent extra; when true, a scan returns its result to the
     * caller instead of opening the detail screen.
     */
    boolean fromWaimai = false;

    @Override
    public void onClick(View v) {
        // The input button opens manual IMEI entry. The flash button opens or closes the LED
        // according to flashOn, then flips the flag.
        switch (v.getId()) {
            case R.id.inputImg:
                startActivityByClass(InputImeiActivity_.class);
                break;
            case R.id.openledImg:
                if (flashOn == false) {
                    CameraManager.get().openLed();
                } else {
                    CameraManager.get().closeLed();
                }
                flashOn = !flashOn;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bike);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the music stream to 40% of its maximum, truncated: a maximum of 15 gives 6. Flags
        // of 0 mean no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.4), 0);

        // Binding must happen before initView, which sets listeners on inputImg and openledImg.
        ButterKnife.bind(this);
        app = MyApplication.getInstance();
        context = this;

        // Registers with ActivityCollector; onDestroy removes it.
        ActivityCollector.getInstance().addActivity(this);

        initView();

        // Starts playing as soon as it is prepared; onDestroy releases it.
        promptPlayer = new MediaPlayer();
        promptPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            fromWaimai = intent.getBooleanExtra("fromWaimaiScan", false);

        }

        // In the fromWaimai flow the manual entry button is hidden, so a result can only come from
        // a scan.
        if (fromWaimai) {
            inputImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        // The timer is created in initView.
        inactivityTimer.shutdown();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);

        releaseMediaPlayers();
    }

    /**
     * Stops, resets and releases each player, then nulls it so no later call uses a released
     * player.
     */
    private void releaseMediaPlayers() {
        if (beepPlayer != null) {
            beepPlayer.stop();
            beepPlayer.reset();
            beepPlayer.release();
            beepPlayer = null;
        }
        if (promptPlayer != null) {
            promptPlayer.stop();
            promptPlayer.reset();
            promptPlayer.release();
            promptPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        SurfaceHolder holder = surfaceView.getHolder();
        if (surfaceReady) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            initCamera(holder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            holder.addCallback(this);
            // The push-buffers type only matters on old platform versions; newer ones set it
            // automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;
        beepEnabled = true;
        AudioManager audioService = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }
        // Only prepares the beep player; the sound itself plays in playBeepAndVibrate.
        playBeep();
        vibrateEnabled = true;
    }

    /**
     * If login is needed and the user is not logged in, the screen finishes and opens login. The
     * rest of setup still runs, because finish() only schedules the close.
     */
    public void initView() {
        if (needLogin() && MyApplication.getInstance().isNotLoggedIn()) {
            this.finish();
            MyApplication.redirectingToLogin = true;
            LoginActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
        }
        View rootView = getWindow().getDecorView().getRootView();
        titleBar.bindView(rootView, true);
        titleBar.setCallback(this);
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.title_sacn_bike));
        }

        inputImg.setOnClickListener(this);
        openledImg.setOnClickListener(this);

        app = MyApplication.getInstance();
        // CameraManager.get() is used later by initCamera and onClick, so init must happen first.
        CameraManager.init(app);

        surfaceReady = false;

        inactivityTimer = new InactivityTimer(this);
        // The "flash_flag" preference defaults to true; when it is false, the night-time auto
        // flash is skipped.
        if (!PrefsHelper.getInstance(context).getBoolean("flash_flag", true)) {  //默认打开闪光灯
            return;
        }
        if (isNight()) {
            // One second later the LED is turned on and flashOn is set, so the next tap on the
            // flash button closes it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flashOn = true;
                    CameraManager.get().openLed();
                }
            }, 1000);

        }
    }

    /**
     * Night covers hours 18–23 and 0–5. For example, 17:59 gives false, 5:30 gives true (hour 5),
     * and 6:00 gives false.
     */
    public boolean isNight() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour <= 5;
    }

    protected void startActivityByClass(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated callback from opening the camera twice.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume re-adds the callback and waits for a new surfaceCreated.
        surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Opens the camera, resizes the preview, then creates the decode handler. If opening fails, a
     * toast is shown and no handler is created.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);

            int[] screenSize = getScreenSize(this);
            float screenWidth = screenSize[0];
            int screenHeight = screenSize[1];

            // Stretch the preview width to the camera's aspect ratio
            float scale = (float) CameraManager.get().cameraResolution.x / (float) CameraManager.get().cameraResolution.y;
            // A 1920x1080 camera gives a scale of about 1.78, so a 720-pixel-wide screen gets a
            // 1280-pixel-wide preview at full screen height.
            float surfaceWidth = scale * screenWidth;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) surfaceWidth, screenHeight);
            surfaceView.setLayoutParams(params);

        } catch (IOException ioe) {
            ToastUtils.show(context, R.string.camera_open_failed);
            return;
        } catch (RuntimeException e) {
            ToastUtils.show(context, R.string.camera_open_failed);
            return;
        }

        // The handler is only created when absent; onPause nulls it, so a new one is made after
        // each resume.
        if (captureHandler == null) {
            captureHandler = new CaptureFragmentHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Sound plays only if the beep is enabled and its player was prepared. Vibration lasts 200 ms.
     */
    private void playBeepAndVibrate() {
        if (beepEnabled) {
            if (beepPlayer != null)
                beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) app.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    private void playBeep() {
        // The player is built once and kept across resumes. If preparing throws IOException,
        // beepPlayer is left null and scans stay silent.
        if (beepEnabled && beepPlayer == null) {
            // The beep plays on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(seekToStartListener);
            AssetFileDescriptor assetFileDescriptor = this.getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;

            }
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Returns null until initCamera succeeds, and again after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * The text after the last '=' is split on commas and the second field is used. For example,
     * "a=x,123" gives "x,123" and then "123". Text without '=', or ending in '=' (such as "a="
     * splitting to ["a"]), only beeps and vibrates. In the fromWaimai path the field is returned
     * untrimmed as "bikeNum"; otherwise it is trimmed and sent as "imei".
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Resets the inactivity timer on every decode.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String result = rawResult.getText();
        if (result.equals("")) {
            ToastUtils.show(context, R.string.scan_failed);
        } else {
            Logger.log(result);
            try {
                String lastPart = "";
                if (!TextUtils.isEmpty(result) && result.contains("=")) {
                    String[] parts = result.split("=");
                    if (parts.length > 1) {
                        lastPart = parts[parts.length - 1];
                        // A segment with no comma makes fields[1] throw. The catch below swallows
                        // that, so only the beep and vibration happen.
                        String[] fields = lastPart.split(",");
                        if (fromWaimai) {
                            Intent intent = new Intent();
                            intent.putExtra("bikeNum", fields[1]);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Logger.log("imei : " + fields[1].trim());

                            Intent intent = new Intent(context, BikeDetailActivity_.class);
                            intent.putExtra("imei", fields[1].trim());
                            intent.putExtra("type", "scanImei");
                            startActivity(intent);
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Width always comes from the display metrics. Height comes from the metrics below API 13,
     * from a reflected getRealHeight at API 13 (keeping the metrics height if that fails), and
     * from a reflected getRawHeight above it, falling back to the metrics height.
     */
    public int[] getScreenSize(Context context) {
        int[] wh = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        // ① 别忘了强转一下
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;

        // Read the real screen height through hidden Display methods where available
        final int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.HONEYCOMB_MR2) {
            wh[1] = dm.heightPixels;
        } else if (version == Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method method = display.getClass().getMethod("getRealHeight");
                wh[1] = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (version > Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method method = display.getClass().getMethod("getRawHeight");
                wh[1] = (Integer) method.invoke(display);
            } catch (Exception e) {
                wh[1] = dm.heightPixels;
            }
        }

        // ③ 返回值
        return wh;
    }

    /**
     * Always true, so initView always checks the login state.
     */
    public boolean needLogin() {
        return true;
    }

    @Override
    public void onBackClick(ImageView backImg) {
        finish();
    }

    @Override
    public void onAvatarClick(ImageView rightImg) {

    }

    @Override
    public void onSearchClick(ImageView rightImg) {

    }

    @Override
    public void onMenuClick(ImageView rightImg) {

    }

    @Override
    public void onShareClick(ImageView rightImg) {

    }

    @Override
    public void onTitleClick(TextView tv) {

    }

    @Override
    public void onFilterClick(ImageView rightImg) {

    }
}
