/*
 * Collects a student's name, region, school, student number and a cropped photo of the student
 * card, and submits them for student verification. The photo path runs through a
 * storage-permission check, a chooser dialog, the gallery or the camera (the camera behind its own
 * permission check), a square uCrop crop, and a multipart upload whose returned value is kept in
 * studentIdImage. The submit button runs validateInput, which copies the form into fields and
 * rejects the first missing item; submitAuth then posts those fields plus the uploaded image
 * value. On success the user's studentAuth status is updated and, when opened with fromPay,
 * RESULT_OK is returned before the screen closes.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.net.responseBean.StringResponse;
import com.ralrevel.android.entity.net.responseBean.StudentBeanResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.CityPicker;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.http.JsonRequest;
import com.fu.baseframe.http.ResponseListener;
import com.vondear.rxtool.RxPhotoTool;
import com.vondear.rxtool.RxSPTool;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 学生认证
 */
public class StudentAuthActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "StudentAuthActivity";

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }
    private Button submitButton;
    private ImageView frontImageView;
    private TextView addImageView;

    private EditText nameEditText;
    private EditText studentIdEditText;
    private EditText schoolEditText;
    private TextView addressView;
    private ScrollView scrollView;

    /**
     * Read from the "fromPay" extra in onCreate; when true, a successful submission sets RESULT_OK
     * before finishing so the caller can tell that verification went through.
     */
    boolean fromPay = false;
    /**
     * The gallery and camera codes reuse RxPhotoTool's own request codes, because RxPhotoTool
     * starts those activities and onActivityResult must match the codes it used.
     */
    private static final int REQUEST_CODE_CAMERA = RxPhotoTool.GET_IMAGE_BY_CAMERA;
    private static final int REQUEST_CODE_GALLERY = RxPhotoTool.GET_IMAGE_FROM_PHONE;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to pick which flow continues
     * after the system dialog.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 102;
    private static final int REQUEST_CODE_WRITE_EXTERNAL_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_auth);
        submitButton = findViewById(R.id.submit_btn);
        frontImageView = findViewById(R.id.front_iv);
        addImageView = findViewById(R.id.add_image_tv);

        studentIdEditText = findViewById(R.id.s_id_et);
        schoolEditText = findViewById(R.id.s_school_et);
        addressView = findViewById(R.id.s_address_tv);
        nameEditText = findViewById(R.id.s_name_et);
        scrollView = findViewById(R.id.mlayout);
        // This activity is the single click listener for all three views; onClick dispatches on
        // the view id.
        submitButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            fromPay = intent.getBooleanExtra("fromPay", false);
        }
        // Runs after the views are bound because checkLoginState writes into nameEditText.
        checkLoginState();
    }


    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.student_auth_title));
        // The name is prefilled from the stored real name, with the cursor moved to its end; a
        // user with no real name is sent to ID-card verification first, and validateInput refuses
        // submission in that case too.
        if (application != null && application.userInfo != null) {
            if (!TextUtils.isEmpty(application.userInfo.realName)) {
                name = application.userInfo.realName;
                nameEditText.setText(application.userInfo.realName);
                nameEditText.setSelection(application.userInfo.realName.length());
            } else {
                    ToastUtils.show(activity, getString(R.string.toast_real_go));
                    navigateTo(AuthCardIdActivity_.class);
            }
        }
    }
    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            // If the Snackbar cannot be built or shown, the permission is requested straight away
            // so the flow still reaches the system dialog.
            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_camera_rationale),
                        Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping OK triggers the request; the answer arrives in
                        // onRequestPermissionsResult under REQUEST_CODE_CAMERA_PERMISSION.
                        ActivityCompat.requestPermissions(StudentAuthActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
                    }
                }).show();
            } catch (Exception e) {
                ActivityCompat.requestPermissions(StudentAuthActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            }
        } else {
            // Camera permission has not been granted yet. request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    /**
     * 请求文件读写权限
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            // Same fallback as for the camera: any exception from the Snackbar leads to a direct
            // storage permission request.
            try {
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_write_rationale),
                        Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(StudentAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_PERMISSION);
                    }
                }).show();
            } catch (Exception e) {
                ActivityCompat.requestPermissions(StudentAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_PERMISSION);
            }
        } else {
            // Storage permission has not been granted yet. request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_PERMISSION);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each branch asks for a single permission, so exactly one grant result is expected; an
        // empty array, as when the request is interrupted, counts as a denial and shows the toast.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                // A camera grant continues straight into the camera, so the user does not have to
                // tap again.
                RxPhotoTool.openCameraImage(this);
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                ToastUtils.show(activity, R.string.permision_available_camera);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_PERMISSION) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "WRITE permission has now been granted. Showing preview.");
                // A storage grant continues to the gallery or camera chooser, the step
                // checkStoragePermission was trying to reach.
                showPhotoChooser();
            } else {
                Log.i(TAG, "WRITE permission was NOT granted.");
                ToastUtils.show(activity, R.string.permission_white_external_hint);
            }
        } else {
            // Request codes not issued by this activity go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Empty until the first successful upload. Each later successful upload replaces it, and a
     * later upload that gets no answer empties it.
     */
    private String studentIdImage = "";

    /**
     * 上传文件接口
     */
    private void uploadImage(File file) {

        // Only logs the size, truncated to whole kilobytes by integer division: a 1,536-byte file
        // logs 1 KB.
        if (file != null && file.isFile() && file.exists()) {
            Log.w(TAG, "file size = " + file.length() / 1024 + " KB");
        }
        // Uses a different HTTP stack from submitAuth: a JsonRequest parsed into StringResponse
        // and sent through the baseframe RequestManager.
        JsonRequest<StringResponse> jsonRequest = new JsonRequest<StringResponse>(
                "https://api.bike-service.example/v1.0/ebike/student/uploadPic", RequestMethod.POST, StringResponse.class);
        jsonRequest.setHeader("context-Type", "multipart/form-data");
        // Identity headers come from the stored login info; the device id joins the "Android_"
        // prefix with the app version code.
        jsonRequest.setHeader("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        jsonRequest.setHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        jsonRequest.setHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        // The cropped file is sent under the multipart form field "file".
        jsonRequest.add("file", new FileBinary(file));
        // The numeric what value identifies this request in the listener callbacks.
        com.fu.baseframe.http.RequestManager.getInstance().add(this, 83588930, jsonRequest, new ResponseListener<StringResponse>() {
            @Override
            public void onSucceed(int what, Response<StringResponse> response) {
                // Only a parsed body with library-level success and a statusCode of 200 replaces
                // the stored value; any other answer leaves the previous upload's value in place.
                if (response.get() != null && response.isSucceed() && response.get().statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "uil = " + response.get().data);
                    studentIdImage = response.get().data;
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                studentIdImage = "";
                showToast(getString(R.string.toast_network_error));
            }
        }, activity, true);
    }



    /**
     * Form values copied by validateInput each time submit runs; name is also set from the stored
     * real name in checkLoginState.
     */
    String name;      //姓名
    String studentNo;        //学生证id

    String addressText;      //学生地址

    String schoolName;        //学校名字
    /**
     * Region parts chosen in the address picker, each the area's name or an empty string when that
     * level was not picked; they are sent separately from the label shown in addressView.
     */
    private String province;
    private String city;
    private String district;

    /**
     * 学生认证提交
     */
    private void submitAuth() {

        // Stops without a request when no user is logged in, because the headers below read
        // application.loginInfo.
        if (application.isNotLoggedIn()) {
            showToast(getString(R.string.toast_need_login));
            return;
        }

        // Values come from the fields validateInput has just filled, so submitAuth must run after
        // it; null or empty values are sent as empty strings rather than left out.
        HashMap<String, String> params = new HashMap<>();
        params.put("studentNo", TextUtils.isEmpty(studentNo) ? "" : studentNo);
        params.put("province", TextUtils.isEmpty(province) ? "" : province);
        params.put("stuIdImg", TextUtils.isEmpty(studentIdImage) ? "" : studentIdImage);
        params.put("city", TextUtils.isEmpty(city) ? "" : city);
        params.put("district", TextUtils.isEmpty(district) ? "" : district);
        params.put("schoolName", TextUtils.isEmpty(schoolName) ? "" : schoolName);
        ApiRequest request = new ApiRequest<>(this, "https://api.bike-service.example/v1.0/ebike/student/studentAuth", new ResponseCallback<StudentBeanResponse>() {
            @Override
            public void onSuccess(StudentBeanResponse response) {
                // A null response is ignored, leaving the form open with no message.
                if (response == null) return;
                Log.d(TAG, "uploadErrorInfo() " + response.statusCode + response.message + response);
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    // The new authStatus is written into the cached user info and saved through
                    // setUserInfo, so later reads of application.userInfo see the updated
                    // studentAuth.
                    if(application!=null && application.userInfo!=null && response.data!=null){
                        application.userInfo.studentAuth = response.data.authStatus;
                        application.setUserInfo(application.userInfo);
                    }
                    showToast(response.message);
                    // When opened from payment, RESULT_OK tells the caller that verification
                    // succeeded; otherwise the activity simply closes.
                    if (fromPay) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    // Any other status shows the server's message and keeps the form open for
                    // another try.
                    showToast(response.message);
                }
            }

            @Override
            public void onFailure(int code) {

            }
        }, StudentBeanResponse.class, params, "POST", true);
        // The same identity headers as the image upload, read from the application's login info.
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive in two stages, gallery or camera first and then the crop: the first stage
        // starts uCrop, and only a finished crop uploads the image.
        switch (requestCode) {
            case UCrop.REQUEST_CROP://裁剪完成，接收返回的url
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    // The crop output URI is resolved to a file path for the multipart upload,
                    // while the same URI feeds the preview and is saved under the "AVATAR"
                    // preference key.
                    File imageFile = new File(RxPhotoTool.getImageAbsolutePath(activity, resultUri));
                    uploadImage(imageFile);
                    frontImageView.setImageURI(resultUri);
                    RxSPTool.putContent(activity, "AVATAR", resultUri.toString());
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            case 96:
                UCrop.getError(data);
                break;
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the picked image's URI in the result intent.
                    startCrop(data.getData());
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The URI that RxPhotoTool recorded when launching the camera is cropped,
                    // rather than anything read from the result intent.
                    startCrop(RxPhotoTool.imageUriFromCamera);
                }
                break;
        }
        // Every result, handled here or not, is also passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(Uri uri) {
        // Names the crop output after the current time, pattern yyyyMMdd_HHmmss plus ".jpeg", in
        // the app cache directory; two crops started within the same second write to the same
        // file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String imageName = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), imageName + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        // Only scaling and rotation gestures are allowed in the crop screen, with zoom capped at
        // five times.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setMaxScaleMultiplier(5.0F);
        options.setImageToCropBoundsAnimDuration(666);
        // Crops to a 1:1 square and scales the result to at most 800 by 800 pixels; the output
        // comes back to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                // 传入要裁剪的图片
                .withAspectRatio(1.0F, 1.0F)
                // 裁剪图 宽高比
                .withMaxResultSize(800, 800)
                // 上传图 宽高
                .withOptions(options)
                .start(this);
    }

    public void showAddressPicker() {
        CityPicker cityPickerView = new CityPicker(this);
        cityPickerView.setHideProvince(false);
        cityPickerView.setHideCounty(false);
        cityPickerView.setCallback(new CityPicker.OnAddressSelectedListener() {

            @Override
            public void onInitFailed() {
                showToast("数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The fields take the picked names, or empty strings for missing levels, before
                // the label is built.
                StudentAuthActivity.this.province = province != null ? province.getAreaName() : "";
                StudentAuthActivity.this.city = city != null ? city.getAreaName() : "";
                StudentAuthActivity.this.district = county != null ? county.getAreaName() : "";
                // The label joins names with no separator and drops the city when it equals the
                // province: province A, city A, county B shows AB, while province A, city C,
                // county B shows ACB. If the province or city is null, the label keeps its old
                // text even though the fields are overwritten.
                if (county == null) {
                    if (province != null && city != null) {
                        if (province.getAreaName().equals(city.getAreaName())) {
                            addressView.setText(province.getAreaName());
                        } else {
                            addressView.setText(province.getAreaName() + city.getAreaName());
                        }
                    }
                } else {
                    if (province != null && city != null) {
                        if (province.getAreaName().equals(city.getAreaName())) {
                            addressView.setText(province.getAreaName() + county.getAreaName());
                        } else {
                            addressView.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                        }
                    }
                }
            }
        });
        // Opens the picker with a preset initial selection for province, city and county.
        cityPickerView.execute("上海", "上海", "长宁");

    }

    @Override
    public void onClick(View v) {
        // Submit validates and then posts, the photo link starts with the storage permission
        // check, and the address label opens the region picker.
        int viewId = v.getId();
        if (viewId == R.id.submit_btn) {
            submit();
        } else if (viewId == R.id.add_image_tv) {
            checkStoragePermission();
        } else if (viewId == R.id.s_address_tv) {
            showAddressPicker();
        }
    }

    public void submit() {
        if (validateInput()) {
            submitAuth();
        }
    }


    /**
     * Below Android 6.0 permissions are granted at install, so the chooser opens directly;
     * otherwise a missing WRITE_EXTERNAL_STORAGE grant is requested first, and
     * onRequestPermissionsResult opens the chooser once it is granted.
     */
    public void checkStoragePermission() {
        //android6.0权限管理，sdcard权限管理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showPhotoChooser();
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                showPhotoChooser();
            }
        }
    }

    public boolean validateInput() {
        // Checks run in form order and stop at the first gap with its own toast; each value that
        // passes is stored in a field for submitAuth.
        name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.tv_tip_input_name));
            return false;
        }

        // Even with a typed name, a user without a stored real name is redirected to ID-card
        // verification, the same redirect as in checkLoginState.
        if (application != null && application.userInfo != null) {
            if (TextUtils.isEmpty(application.userInfo.realName)) {
                ToastUtils.show(activity, getString(R.string.toast_real_go));
                navigateTo(AuthCardIdActivity_.class);
                return false;
            }
        }

        // Whether a region was chosen is judged by the label text that the address picker sets.
        addressText = addressView.getText().toString().trim();
        if (TextUtils.isEmpty(addressText)) {
            showToast(getString(R.string.select_city));
            return false;
        }

        schoolName = schoolEditText.getText().toString().trim();
        if (TextUtils.isEmpty(schoolName)) {
            showToast(getString(R.string.school_name));
            return false;
        }

        studentNo = studentIdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(studentNo)) {
            showToast(getString(R.string.studient_id));
            return false;
        }

        // The image path is filled only by a successful upload, so this check blocks submission
        // until one upload has succeeded. A later upload that gets no answer clears it; one the
        // server refuses leaves the earlier path in place.
        if (TextUtils.isEmpty(studentIdImage)) {
            showToast(getString(R.string.student_upload_tip));
            return false;
        }

        return true;
    }

    public void showPhotoChooser() {
        // The dialog's onStart callback opens the gallery and its onError callback opens the
        // camera.
        DialogUtil.getInstance().showPictureSelectDialog(activity, new OrderCallback() {
            @Override
            public void onStart() {
                openGallery();
            }

            @Override
            public void onError() {
                openCamera();
            }
        });
    }

    public void openGallery() {
        // The picked image comes back to onActivityResult under REQUEST_CODE_GALLERY.
        RxPhotoTool.openLocalImage(this);
    }

    public void openCamera() {
        //android6.0权限管理，相机权限管理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later the camera needs its own runtime grant; after a grant,
            // onRequestPermissionsResult opens the camera.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                RxPhotoTool.openCameraImage(this);
            }
        } else {
            RxPhotoTool.openCameraImage(this);
        }
    }
}
