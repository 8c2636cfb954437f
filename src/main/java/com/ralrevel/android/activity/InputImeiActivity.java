/*
 * Screen for typing a 10-character bike number and moving on to BikeDetailActivity_. After the
 * views are bound, checkLoginState sets the title and obtains the camera service. If the
 * "flash_flag" preference allows it, the torch is switched on at night. It also wires the arrow
 * click and a text watcher that tracks whether 10 characters have been entered. The torch uses
 * CameraManager on API 23 and above and the legacy Camera otherwise. onDestroy dismisses the
 * dialog, releases the media player and always switches the torch off.
 */
package com.ralrevel.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.widget.android.i.PrefsHelper;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input_imei_layout)
public class InputImeiActivity extends BaseActivity {

    /**
     * Bound by the generated subclass to the view with ID imeiEt.
     */
    @ViewById
    public EditText imeiInput;

    @ViewById(R.id.iv_right)
    ImageView rightArrowView;

    /**
     * Becomes true the first time the text reaches 10 characters and is not reset here, which is
     * why the arrow click also re-checks the length.
     */
    boolean imeiComplete = false;
    Dialog dialog;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Created in checkLoginState with a listener that starts playback as soon as it is prepared;
     * released and cleared in onDestroy.
     */
    MediaPlayer mediaPlayer;

    //判断是否为夜晚
    public boolean isNight() {
        // Night covers hours 18 through 23 and 0 through 5; for example 5:59 gives hour 5 and
        // counts as night, while 6:00 and 17:59 do not.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour <= 5;
    }

    /**
     * Assigned only on API 21 and above; toggleTorch uses it only on API 23 and above, where it
     * has therefore been set.
     */
    private CameraManager cameraManager;

    /**
     * Legacy camera kept open while the torch is on; null means it is not open.
     */
    private Camera camera = null;

    //true 关闭闪光灯  false 打开闪光灯
    private void toggleTorch(boolean turnOff) {

        if (turnOff) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Uses camera ID "0"; any exception, such as the camera being unavailable, is
                    // printed and ignored.
                    cameraManager.setTorchMode("0",  false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Stops the preview and releases the camera so other code can open it; does
                // nothing if the torch was never turned on.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }


            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode("0",  true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Searches the system features for camera flash support, opens the camera only if
                // it is not already held, and reuses it otherwise.
                PackageManager pm = getPackageManager();
                FeatureInfo[] features = pm.getSystemAvailableFeatures();
                for (FeatureInfo feature : features) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) { //判断设备是否支持闪光灯

                        if (camera == null) {
                            camera = Camera.open();
                        }
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        // The camera stays open with its preview running until toggleTorch(true)
                        // releases it.
                        camera.startPreview();
                    }
                }
            }
        }
    }

    @AfterViews
    @Override
    @SuppressLint("WrongConstant")
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.title_input_bike_num));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        }


        // A missing preference counts as true, so the night torch is on by default.
        if (PrefsHelper.getInstance(activity).getBoolean("flash_flag", true)) {
            if (isNight()) {
                toggleTorch(false);
            }
        }

        rightArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 9 characters, or with 10 that were later edited to another length, a toast
                // is shown instead of navigating.
                if (!imeiComplete || imeiInput.getText().length() != 10) {
                    showToast(getString(R.string.tv_10_bike_num));
                } else {
                    Intent intent = new Intent(activity, BikeDetailActivity_.class);
                    // Passes the entered number as "imei" together with type "scanDeviceId" to the
                    // detail screen.
                    intent.putExtra("imei", imeiInput.getText().toString());
                    intent.putExtra("type", "scanDeviceId");
                    startActivity(intent);
                }
            }
        });

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        imeiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field rather than s. At exactly 10 characters it hides the keyboard,
                // marks completion and switches the arrow drawable; any other length shows the
                // other drawable.
                if (imeiInput.getText().length() == 10) {
                    application.hideKeyboard(imeiInput);
                    imeiComplete = true;
                    rightArrowView.setBackgroundResource(R.drawable.right_arrow);
                } else {
                    rightArrowView.setBackgroundResource(R.drawable.right_arrow_enable);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy while the window still exists.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Runs on every destroy, even if the torch was never switched on; on API 23 and above it
        // sets torch mode off regardless.
        toggleTorch(true);
    }
}
