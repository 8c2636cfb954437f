/*
 * Collects a fault report for a device: the user types a 10-character device id and an optional
 * note, ticks one or more fault-type boxes, may attach a cropped photo, and submits. The picture
 * path is onChoosePicClick, then showPickerDialog, then the gallery or the camera (each gated by a
 * permission check), then onActivityResult, cropPicture, onActivityResult again and uploadPicture,
 * whose response fills picUrl. The submit path is onSubmitClick, then validateFaultInput, which
 * builds faultCauseIds, then uploadErrorInfo, which posts the form and then calls uploadLocation.
 * picUrl and faultCauseIds are the state shared between the two paths.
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
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.ImageOptions;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.StringResponse;
import com.fu.baseframe.http.JsonRequest;
import com.fu.baseframe.http.ResponseListener;
import com.fu.baseframe.log.Logger;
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

@EActivity(R.layout.activity_error_upload)
public class ErrorUploadActivity extends BaseActivity {

    private static final String TAG = "ErrorUploadActivity";
    /**
     * Preference key under which onActivityResult saves the cropped image's Uri string through
     * RxSPTool after a successful crop.
     */
    private static final String AVATAR = "AVATAR";
    /**
     * Event type that uploadErrorInfo passes to uploadLocation after it queues a fault report.
     */
    private static final String FAULT_REPORT = "faultReport";
    /**
     * Permission request codes are matched in onRequestPermissionsResult, so they must differ from
     * each other and from the activity-result codes below.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 102;
    private final static int REQUEST_WRITE_EXTERNAL_PERMISSION = 101;
    /**
     * Taken from RxPhotoTool so that onActivityResult can recognise the results of openCameraImage
     * and openLocalImage.
     */
    private final static int REQUEST_CODE_CAMERA = RxPhotoTool.GET_IMAGE_BY_CAMERA;
    private final static int REQUEST_CODE_PHOTO = RxPhotoTool.GET_IMAGE_FROM_PHONE;
    /**
     * Path returned by a successful uploadPicture; it stays null until then, and uploadErrorInfo
     * then sends "" instead.
     */
    private String picUrl;

    @ViewById(R.id.edit_text_imei)
    EditText editTextImei;

    @ViewById(R.id.edit_text_beizhu)
    EditText editTextRemark;

    @ViewById(R.id.choosePic)
    ImageView choosePicImage;

    @ViewById(R.id.upload_error)
    Button uploadButton;

    @ViewById(R.id.ewm_error)
    CheckBox qrCodeCheckBox;

    @ViewById(R.id.yb_error)
    CheckBox batteryCheckBox;

    @ViewById(R.id.dq_error)
    CheckBox electricCheckBox;

    @ViewById(R.id.wg_error)
    CheckBox bodyCheckBox;

    @ViewById(R.id.dyxt_error)
    CheckBox powerSystemCheckBox;

    @ViewById(R.id.kbls_error)
    CheckBox throttleCheckBox;

    @ViewById(R.id.sc_error)
    CheckBox screenCheckBox;

    @ViewById(R.id.zb_error)
    CheckBox mainboardCheckBox;

    @ViewById(R.id.other_error)
    CheckBox otherCheckBox;

    /**
     * Reused across submissions and cleared at the start of each list rebuild in
     * validateFaultInput.
     */
    private ArrayList<String> selectedFaultTypes = new ArrayList<>();
    /**
     * Null until validateFaultInput has passed once; uploadErrorInfo reads it, so it relies on
     * that order.
     */
    private StringBuffer faultCauseIds;


    @ViewById
    LinearLayout mainLayout;

    /**
     * 将图片上传到服务器
     */
    private void uploadPicture(File file) {


        // Sends the cropped file as the multipart part "file", with the same login headers as the
        // other requests. On a 200 status, the returned path becomes picUrl and is shown in
        // choosePicImage.
        String url = "https://api.ebike.example/v1.0/ebike/reportFault/uploadFaultPic";
        JsonRequest<StringResponse> request = new JsonRequest<>(url, RequestMethod.POST, StringResponse.class);

        request.setHeader("context-Type", "multipart/form-data");
        // loginInfo is dereferenced without a null check, so this path needs a logged-in user.
        request.setHeader("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        // The device header is "Android_" plus the app version code; for example, version code 12
        // gives "Android_12".
        request.setHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.setHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        FileBinary fileBinary = new FileBinary(file);

        request.add("file", fileBinary);

        // Goes through the baseframe RequestManager rather than the app's own one used below; the
        // int argument is the "what" value handed back to onSucceed and onFailed.
        com.fu.baseframe.http.RequestManager.getInstance().add(this, 1912448093, request, new ResponseListener<StringResponse>() {
            @Override
            public void onSucceed(int what, Response<StringResponse> response) {

                // Requires both a successful response and a parsed body before statusCode is read.
                if (response.get() != null && response.isSucceed()) {

                    if (response.get().statusCode == 200) {
                        Log.d(TAG, "uil = " + response.get().data);
                        picUrl = response.get().data;
                        Logger.print("url = " + "http://" + response.get().data);

                        // Both ImageLoader caches are emptied before the new picture is shown, so
                        // the image is fetched again rather than taken from cache.
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().displayImage("http://" + response.get().data, choosePicImage, ImageOptions.getDisplayOptions());
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }
        }, activity, true);

    }


    /**
     * 上传故障信息
     */
    private void uploadErrorInfo() {
        // 检测用户是否登陆
        if (application.isNotLoggedIn()) {
            // A logged-out user gets a toast and no request is built.
            showToast(getString(R.string.toast_need_login));
            return;
        }

        // 收集故障原因
        Map<String, String> fields = new HashMap<>();
        // faultCauseIds comes from validateFaultInput, which onSubmitClick always runs first with
        // a true result.
        fields.put("deviceId", editTextImei.getText().toString().trim());
        // For example, the battery and screen boxes checked give "1,7".
        fields.put("faultCauseId", faultCauseIds.toString());
        // A missing picture is sent as an empty string, so the field is always present.
        fields.put("picture", TextUtils.isEmpty(picUrl) ? "" : picUrl);
        fields.put("note", editTextRemark.getText().toString().trim());
        // The coordinates are taken from the MyApplication static fields and turned into strings
        // by concatenation.
        fields.put("longitude", "" + MyApplication.longitude);
        fields.put("latitude", "" + MyApplication.latitude);

        ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.ebike.example/v1.0/ebike/faultReport",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFailure(int errorCode) {
                        // Every error code gets the same network-error toast.
                        showToast(getString(R.string.toast_network_error));
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        if (data == null) {
                            // A null body is handled like a network failure, with code 0.
                            onFailure(0);
                            return;
                        }
                        Logger.logTag(TAG, "uploadErrorInfo() " + data.statusCode + data.message + data);
                        // On 200, the server message is shown and the screen closes; on any other
                        // status the message is shown and the form stays open for a resubmit.
                        if (data.statusCode == 200) {
                            showToast(data.message);
                            finish();
                        } else {
                            showToast(data.message);
                        }

                    }
                }, BaseResponse.class, fields, "POST", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

        // Queued right after the report, without waiting for the report's response.
        uploadLocation(FAULT_REPORT);
    }


    private void uploadLocation(String type) {

        // Without login data nothing is sent, because the headers below read loginInfo.
        if (application == null || application.loginInfo == null) {
            return;
        }

        Map<String, String> fields = new HashMap<>();
        // Uses MyApplication.imei rather than the device id typed into the form.
        fields.put("imei", MyApplication.imei);
        fields.put("event", type);
        fields.put("latitude", MyApplication.latitude + "");
        fields.put("longitude", MyApplication.longitude + "");

        ApiRequest<BaseResponse> request = new ApiRequest<>(this,
                "https://api.ebike.example/v1.0/ebike/uploadLocation",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // The outcome is only logged; nothing in the UI changes.
                        if (data == null) return;
                        Logger.log("uploadPositon success == " + data.statusCode);
                        if (data.statusCode == 200) {
                            Logger.log("uploadPositon failed == " + data.statusCode);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Logger.log("uploadPositon failed == " + errorCode);
                    }
                }, BaseResponse.class, fields, "POST", false);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }


    /**
     * 校验故障信息的合法性
     *
     * @return 返回校验的结果
     */
    private boolean validateFaultInput() {
        // 检测imei是否为空
        if (TextUtils.isEmpty(editTextImei.getText().toString().trim())) {

            // The text is trimmed first, so an entry of only spaces counts as empty.
            showToast(getString(R.string.toast_need_imei));

            return false;
        }

        // 检测imei字符长度是否等于10
        if (editTextImei.getText().toString().trim().length() != 10) {
            // The trimmed length must be exactly 10; for example, 9 or 11 characters both fail
            // here.
            showToast(getString(R.string.toast_10_length));
            return false;
        }

        // 未选择故障原因
        if (!qrCodeCheckBox.isChecked() && !batteryCheckBox.isChecked() && !electricCheckBox.isChecked() && !bodyCheckBox.isChecked()
                && !powerSystemCheckBox.isChecked() && !throttleCheckBox.isChecked() && !screenCheckBox.isChecked()
                && !mainboardCheckBox.isChecked() && !otherCheckBox.isChecked()) {
            // Reached only when all nine boxes are unchecked.
            showToast(getString(R.string.toast_error_type));
            return false;
        }


        // Clearing is needed because the list is a field; without it, a second submit would repeat
        // the earlier ids.
        selectedFaultTypes.clear();

        // Each box has a fixed id: battery 1, QR code 2, electric 3, body 4, power system 5,
        // throttle 6, screen 7, mainboard 8, other 9. The ids are added in this order, whatever
        // order the boxes were ticked in.
        if (batteryCheckBox.isChecked()) {
            selectedFaultTypes.add("1");
        }

        if (qrCodeCheckBox.isChecked()) {
            selectedFaultTypes.add("2");
        }

        if (electricCheckBox.isChecked()) {
            selectedFaultTypes.add("3");
        }

        if (bodyCheckBox.isChecked()) {
            selectedFaultTypes.add("4");
        }

        if (powerSystemCheckBox.isChecked()) {
            selectedFaultTypes.add("5");
        }

        if (throttleCheckBox.isChecked()) {
            selectedFaultTypes.add("6");
        }

        if (screenCheckBox.isChecked()) {
            selectedFaultTypes.add("7");
        }

        if (mainboardCheckBox.isChecked()) {
            selectedFaultTypes.add("8");
        }

        if (otherCheckBox.isChecked()) {
            selectedFaultTypes.add("9");
        }


        // A new buffer is made on each pass, so the previous join is dropped.
        faultCauseIds = new StringBuffer();

        // Joins the ids with commas and no trailing comma; for example, ["2","7"] gives "2,7" and
        // ["9"] gives "9".
        for (int i = 0; i < selectedFaultTypes.size(); i++) {

            if (i != selectedFaultTypes.size() - 1) {
                faultCauseIds = faultCauseIds.append(selectedFaultTypes.get(i) + ",");
            } else {
                faultCauseIds = faultCauseIds.append(selectedFaultTypes.get(i));

            }
        }

        Log.d(TAG, "array = " + faultCauseIds.toString());


        // Reached only with at least one id, so faultCauseIds is never empty here.
        return true;
    }


    /**
     * Starts UCrop on the picked image and writes a square result of at most 800x800 to a JPEG in
     * the cache dir. The result comes back to onActivityResult with request code
     * UCrop.REQUEST_CROP.
     */
    private void cropPicture(Uri uri) {
        File file;
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setMaxScaleMultiplier(5.0F);
        options.setImageToCropBoundsAnimDuration(666);

        //新建裁切好的文件名称
        String cropImageName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        // The name has one-second resolution, so two crops within the same second use the same
        // file.
        file = new File(getCacheDir(), cropImageName + ".jpeg");

        // UCrop writes its output to this file Uri, which onActivityResult reads back through
        // UCrop.getOutput.
        Uri eventualUri = Uri.fromFile(file);
        //开始裁切
        UCrop.of(uri, eventualUri)
                .withAspectRatio(1f, 1f) //1:1尺寸
                .withMaxResultSize(800, 800)
                .withOptions(options)
                .start(this);
    }

    /**
     * 动态获取相机权限
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");

            // If building or showing the Snackbar throws, the permission is requested directly, so
            // the request is still made.
            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_camera_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The answer arrives in onRequestPermissionsResult with
                                // REQUEST_CAMERA_PERMISSION.
                                ActivityCompat.requestPermissions(ErrorUploadActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_PERMISSION);
                            }
                        })
                        .show();
            } catch (Exception e) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }


    /**
     * 获取写入权限
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");

            // Same fallback as the camera request: if the Snackbar fails, the storage permission
            // is requested directly.
            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_write_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The answer arrives in onRequestPermissionsResult, where a grant
                                // opens the picker dialog.
                                ActivityCompat.requestPermissions(ErrorUploadActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_EXTERNAL_PERMISSION);
                            }
                        })
                        .show();
            } catch (Exception e) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_PERMISSION);
            }
        } else {
            // Write permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_PERMISSION);
        }
    }

    /**
     * Bound to the upload_error button; validation must pass first because it builds
     * faultCauseIds, which the upload reads.
     */
    @Click
    public void onSubmitClick() {

        // 校验故障信息的合法性
        if (validateFaultInput()) {

            // 校验成功上传故障信息
            uploadErrorInfo();
        }
    }

    /**
     * Runs once the views are bound: the base login check first, then the bar title.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_error_upload));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case UCrop.REQUEST_CROP:

                // A successful crop is resolved to a file path through RxPhotoTool and uploaded;
                // the Uri string is saved under AVATAR while the upload is still pending.
                if (resultCode == RESULT_OK) {
                    //拿到裁切过后的uri进行解析
                    Uri resultUri = UCrop.getOutput(intent);
                    //拿到裁切文件的路径
                    File cropImage = new File(RxPhotoTool.getImageAbsolutePath(this, resultUri));
                    // 调用接口
                    uploadPicture(cropImage);
                    RxSPTool.putContent(activity, AVATAR, resultUri.toString());
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // The error is fetched but not used.
                    UCrop.getError(intent);
                }
                break;
            case UCrop.RESULT_ERROR:
                // 裁切出错
                UCrop.getError(intent);
                break;
            case REQUEST_CODE_PHOTO:

                if (resultCode == RESULT_OK) {
                    // A gallery result carries the picked image's Uri in the intent data.
                    cropPicture(intent.getData());
                }
                break;
            case REQUEST_CODE_CAMERA:

                if (resultCode == RESULT_OK) {
                    // A camera result is read from RxPhotoTool.imageUriFromCamera rather than from
                    // the intent.
                    cropPicture(RxPhotoTool.imageUriFromCamera);
                }
                break;
        }
        // super is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission counts as granted only with exactly one result equal to
        // PERMISSION_GRANTED; an empty array, for example from a cancelled request, falls to the
        // denied branch.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                // After a grant the camera opens at once, finishing what openCamera started.
                RxPhotoTool.openCameraImage(this);
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                ToastUtils.show(activity, R.string.permision_available_camera);
            }


        } else if (requestCode == REQUEST_WRITE_EXTERNAL_PERMISSION) {
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "WRITE permission has now  granted. Showing preview.");

                // A storage grant resumes at the picker dialog, as onChoosePicClick does when the
                // permission is already held.
                showPickerDialog();
            } else {
                Log.i(TAG, "WRITE permission was NOT granted.");

                ToastUtils.show(activity, R.string.permission_white_external_hint);
            }

        } else {
            // Request codes this activity did not issue go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    /**
     * The two OrderCallback methods serve as the dialog's two choices, gallery and camera.
     */
    public void showPickerDialog() {
        DialogUtil.getInstance().showPictureSelectDialog(this, new OrderCallback() {
            @Override
            public void onStart() {//相册
                openGallery();
            }

            @Override
            public void onError() {//启动相机

                openCamera();
            }
        });
    }


    /**
     * Bound to the choosePic image. The runtime storage check applies only from API 23 (M); below
     * that the dialog opens directly.
     */
    @Click
    public void onChoosePicClick() {

        // 版本大于等于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 没有写入权限，申请该权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestStoragePermission();
            } else {

                showPickerDialog();
            }

        } else {
            showPickerDialog();
        }


    }

    /**
     * The picked image comes back to onActivityResult as REQUEST_CODE_PHOTO.
     */
    public void openGallery() {
        RxPhotoTool.openLocalImage(this);
    }

    /**
     * Opens the camera, asking for the camera permission first from API 23 onward; the photo comes
     * back as REQUEST_CODE_CAMERA.
     */
    public void openCamera() {


        // 对calmer 进行适配  申请权限

        // 版本大于等于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 没有calmer权限，则申请calmer 权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                requestCameraPermission();
            } else {
                RxPhotoTool.openCameraImage(this);
            }

        } else {
            RxPhotoTool.openCameraImage(this);
        }

    }


}
