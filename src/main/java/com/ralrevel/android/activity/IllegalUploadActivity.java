/*
 * Collects a fault report for a vehicle and posts it with the current location: a 10-character
 * device id, one or more fault types from five checkboxes, an optional photo and a remark. The
 * photo path runs from onChoosePicClicked through the storage permission, a gallery-or-camera
 * dialog and, when needed, the camera permission. It then goes into onActivityResult, on to
 * startCrop and back into onActivityResult, which uploads the cropped file and keeps the returned
 * address in picUrl. Submitting runs validateInput, which also builds faultCauseIds, and only then
 * uploadIllegalInfo, which reads faultCauseIds and picUrl and queues a location event after the
 * report.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.StringResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.ImageOptions;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.fu.baseframe.http.JsonRequest;
import com.fu.baseframe.http.ResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vondear.rxtool.RxPhotoTool;
import com.vondear.rxtool.RxSPTool;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_illegal_upload)
public class IllegalUploadActivity extends BaseActivity {

    private static final String TAG = "IllegalUploadActivity";
    /**
     * Request codes that route permission answers in onRequestPermissionsResult: the storage
     * answer continues to pickPhoto and the camera answer opens the camera.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL = 101;
    private static final int PERMISSION_REQUEST_CAMERA = 102;

    @ViewById(R.id.upload_error)
    Button uploadErrorButton;

    @ViewById(R.id.edit_text_imei)
    EditText imeiInput;

    @ViewById(R.id.choosePic)
    ImageView pictureView;

    @ViewById(R.id.edit_text_beizhu)
    EditText remarkInput;

    @ViewById(R.id.ewm_error)
    CheckBox qrCodeErrorCheck;

    @ViewById(R.id.yb_error)
    CheckBox batteryErrorCheck;

    @ViewById(R.id.dq_error)
    CheckBox chargerErrorCheck;

    @ViewById(R.id.wg_error)
    CheckBox exteriorErrorCheck;

    @ViewById(R.id.dyxt_error)
    CheckBox powerSystemErrorCheck;

    @ViewById
    LinearLayout container;

    /**
     * Comma-separated fault type ids. It is null until validateInput first succeeds and is rebuilt
     * on every successful validation.
     */
    private StringBuffer faultCauseIds;
    /**
     * Scratch list reused by validateInput and cleared each time before the checked types are
     * collected.
     */
    private ArrayList<String> selectedTypes = new ArrayList<>();

    /**
     * Address returned by the picture upload, without a scheme. It stays null if no upload has
     * succeeded, and the report then sends an empty picture value.
     */
    private String picUrl;

    /**
     * Sends the file as a multipart POST. The headers carry the user's mobile number, a device id
     * of "Android_" plus the app version code, and the access token. The response is applied only
     * when a body arrived, the request succeeded and statusCode is 200; otherwise picUrl and the
     * preview stay unchanged.
     */
    private void uploadPicture(File file) {
        JsonRequest<StringResponse> request = new JsonRequest<>("https://api.bikeshare.example/v1.0/ebike/reportFault/uploadFaultPic", RequestMethod.POST, StringResponse.class);
        request.setHeader("context-Type", "multipart/form-data");
        request.setHeader("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        request.setHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.setHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        request.add("file", new FileBinary(file));
        com.fu.baseframe.http.RequestManager.getInstance().add(this, 1912448093, request, new ResponseListener<StringResponse>() {
            @Override
            public void onSucceed(int what, Response<StringResponse> response) {
                if (response.get() != null && response.isSucceed()) {
                    if (response.get().statusCode == 200) {
                        Log.d("IllegalUploadActivity", "uil = " + response.get().data);
                        picUrl = response.get().data;
                        Logger.info("url = http://" + response.get().data);
                        // The whole disk and memory caches are emptied, not just this image, so
                        // the preview is fetched anew rather than taken from a cached copy.
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().displayImage("http://" + response.get().data, pictureView, ImageOptions.getDisplayOptions());
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }
        }, activity, true);
    }

    private void uploadIllegalInfo() {

        // Without a login, nothing is sent and no location event is queued.
        if (application.isNotLoggedIn()) {
            showToast(getString(R.string.toast_need_login));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", imeiInput.getText().toString().trim());
        // faultCauseIds is set by validateInput, so this method must run only after that returns
        // true, which onSubmitClicked ensures.
        params.put("faultCauseId", faultCauseIds.toString());
        params.put("picture", TextUtils.isEmpty(picUrl) ? "" : picUrl);
        params.put("note", remarkInput.getText().toString().trim());
        // The coordinates come from MyApplication statics and are turned into strings by
        // concatenation with an empty string.
        params.put("longitude", MyApplication.longitude + "");
        params.put("latitude", MyApplication.latitude + "");

        ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>(this, "https://api.bikeshare.example/v1.0/ebike/illegalReport", new ResponseCallback<BaseResponse>() {
            @Override
            public void onFailure(int errorCode) {
                showToast(getString(R.string.toast_network_error));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A null body is treated like a network failure and shows the network error toast.
                if (response == null) {
                    onFailure(0);
                    return;
                }
                Log.d("IllegalUploadActivity", "uploadErrorInfo() " + response.statusCode + response.message + response);
                // Only statusCode 200 closes the screen. Any other code shows the server message
                // and keeps the form, so the user can correct it and submit again.
                if (response.statusCode == 200) {
                    showToast(response.message);
                    finish();
                } else {
                    showToast(response.message);
                }
            }
        }, BaseResponse.class, params, "POST", true);
        request.addHeader("mobileNo", application.userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
        // Queued straight after the report without waiting for its outcome, so the location event
        // is sent even if the report fails.
        uploadLocation("faultReport");
    }

    /**
     * Reports the device imei and the location for the given event. Results are only logged, and
     * nothing is shown to the user. The request is skipped when there is no application or no user
     * info.
     */
    private void uploadLocation(final String event) {
        if (application != null && application.userInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("imei", MyApplication.imei);
            params.put("event", event);
            params.put("latitude", "" + MyApplication.latitude);
            params.put("longitude", "" + MyApplication.longitude);
            ApiRequest request = new ApiRequest<BaseResponse>(this, "https://api.bikeshare.example/v1.0/ebike/uploadLocation", new ResponseCallback<BaseResponse>() {
                @Override
                public void onFailure(int errorCode) {
                    Logger.debug("uploadPositon failed == " + errorCode);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    if (response == null) return;
                    Logger.debug("uploadPositon success == " + response.statusCode);
                    if (response.statusCode != 200) {
                        Logger.debug("uploadPositon failed == " + response.statusCode);
                    }
                }
            }, BaseResponse.class, params, "POST", false);
            request.addHeader("mobileNo", application.userInfo.mobileNo);
            request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addHeader("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        }
    }

    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own toast: empty id, id
        // not exactly 10 characters after trimming, then no type checked.
        if (TextUtils.isEmpty(imeiInput.getText().toString().trim())) {
            showToast(getString(R.string.toast_need_imei));
            return false;
        } else if (imeiInput.getText().toString().trim().length() != 10) {
            showToast(getString(R.string.toast_10_length));
            return false;
        } else if (!qrCodeErrorCheck.isChecked() && !batteryErrorCheck.isChecked()
                && !chargerErrorCheck.isChecked() && !exteriorErrorCheck.isChecked()
                && !powerSystemErrorCheck.isChecked()) {
            showToast(getString(R.string.toast_illegal_type));
            return false;
        } else {
            // Ids follow a fixed order whatever the checkbox layout: batteryErrorCheck 1,
            // qrCodeErrorCheck 2, chargerErrorCheck 3, exteriorErrorCheck 4, powerSystemErrorCheck
            // 5.
            selectedTypes.clear();
            if (batteryErrorCheck.isChecked()) {
                selectedTypes.add("1");
            }
            if (qrCodeErrorCheck.isChecked()) {
                selectedTypes.add("2");
            }
            if (chargerErrorCheck.isChecked()) {
                selectedTypes.add("3");
            }
            if (exteriorErrorCheck.isChecked()) {
                selectedTypes.add("4");
            }
            if (powerSystemErrorCheck.isChecked()) {
                selectedTypes.add("5");
            }
            faultCauseIds = new StringBuffer();
            // Joins the ids with commas and no trailing comma. With qrCodeErrorCheck and
            // exteriorErrorCheck checked, the list is ["2","4"] and the result is "2,4"; a single
            // type gives just "2".
            for (int i = 0; i < selectedTypes.size(); i++) {
                if (i != selectedTypes.size() - 1) {
                    faultCauseIds = faultCauseIds.append(selectedTypes.get(i) + ",");
                } else {
                    faultCauseIds = faultCauseIds.append(selectedTypes.get(i));
                }
            }
            Log.d("IllegalUploadActivity", "array = " + faultCauseIds.toString());
            return true;
        }
    }

    @Click
    public void onSubmitClicked() {
        // Nothing is sent when validation fails; validateInput has already shown the reason.
        if (validateInput()) {
            uploadIllegalInfo();
        }
    }


    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.wei_zhang_upload));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both photo sources feed startCrop, and the crop result feeds uploadPicture, so a photo
        // is uploaded only after a successful crop.
        switch (requestCode) {
            // photo taken with the camera
            case RxPhotoTool.GET_IMAGE_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera result takes its Uri from RxPhotoTool.imageUriFromCamera rather
                    // than from data.
                    startCrop(RxPhotoTool.imageUriFromCamera);
                }
                break;
            // photo picked from the gallery
            case RxPhotoTool.GET_IMAGE_FROM_PHONE:
                if (resultCode == RESULT_OK) {
                    startCrop(data.getData());
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    // The crop Uri is turned into an absolute path because uploadPicture sends a
                    // File.
                    uploadPicture(new File(RxPhotoTool.getImageAbsolutePath(this, resultUri)));
                    // The crop Uri is also stored under the "AVATAR" key through RxSPTool.
                    RxSPTool.putContent(activity, "AVATAR", resultUri.toString());
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            case UCrop.RESULT_ERROR:
                UCrop.getError(data);
                break;
            default:
                break;
        }
        // super is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                // On a grant the camera opens directly, carrying on the choice the user made
                // before the prompt.
                RxPhotoTool.openCameraImage(this);
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                ToastUtils.show(activity, R.string.permision_available_camera);

            }
        } else if (requestCode == PERMISSION_REQUEST_EXTERNAL) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "WRITE permission has now  granted. Showing preview.");
                // On a grant the picture choice dialog is shown, since the storage check in
                // onChoosePicClicked stood before it.
                pickPhoto();
            } else {
                Log.i(TAG, "WRITE permission was NOT granted.");
                ToastUtils.show(activity, R.string.permission_white_external_hint);

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startCrop(Uri imgUri) {
        // The cache file is named from the current time to the second in the pattern above plus
        // ".jpeg", so two crops within the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        String date = dateFormat.format(new Date(time));

        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), date + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        // allow scale, rotate and all gestures
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);

        // Crops to a square and caps the result at 800 by 800 pixels. The outcome comes back to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(imgUri, destinationUri).withAspectRatio(1, 1).withMaxResultSize(800, 800)
                .withOptions(options)
                .start(this);
    }

    private void requestCameraPermission() {
        // When a rationale is due, a Snackbar asks first and the request waits for OK; otherwise
        // the system dialog opens at once. Either way the answer arrives with
        // PERMISSION_REQUEST_CAMERA.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");

            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_camera_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat
                                        .requestPermissions(IllegalUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                PERMISSION_REQUEST_CAMERA);
                            }
                        })
                        .show();
            } catch (Exception ex) {
                // Falls back to a direct request if the Snackbar cannot be built or shown, so the
                // answer still reaches onRequestPermissionsResult.
                ActivityCompat
                        .requestPermissions(IllegalUploadActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSION_REQUEST_CAMERA);
            }
        } else {

            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CAMERA);
        }
    }

    private void requestWriteStoragePermission() {
        // Same flow as the camera request, but the answer arrives with PERMISSION_REQUEST_EXTERNAL
        // and leads to pickPhoto on a grant.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");
            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_write_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat
                                        .requestPermissions(IllegalUploadActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                PERMISSION_REQUEST_EXTERNAL);
                            }
                        })
                        .show();
            } catch (Exception ex) {
                // Direct request used when the Snackbar throws, so the storage answer is still
                // delivered.
                ActivityCompat
                        .requestPermissions(IllegalUploadActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_EXTERNAL);
            }
        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_EXTERNAL);
        }
    }

    @Click
    public void onChoosePicClicked() {
        // Below Android 6.0, storage access is granted at install and the dialog opens at once;
        // otherwise the dialog waits for the permission answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestWriteStoragePermission();
            } else {
                pickPhoto();
            }
        } else {
            pickPhoto();
        }
    }

    /**
     * Shows the picture choice dialog: the callback's onStart opens the gallery and its onError
     * opens the camera.
     */
    public void pickPhoto() {
        OrderCallback callback = new OrderCallback() {
            @Override
            public void onStart() {
                openGallery();
            }

            @Override
            public void onError() {
                openCamera();
            }
        };
        DialogUtil.getInstance().showPictureSelectDialog(this, callback);
    }

    public void openGallery() {
        // The gallery path needs no camera permission, so it opens without a check.
        RxPhotoTool.openLocalImage(this);
    }

    public void openCamera() {
        // From Android 6.0 on, the camera needs the runtime grant. A missing grant is requested,
        // and the camera then opens from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                RxPhotoTool.openCameraImage(this);
            }
        } else {
            RxPhotoTool.openCameraImage(this);
        }
    }
}
