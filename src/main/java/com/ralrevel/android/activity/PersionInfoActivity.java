/*
 * Shows and edits the signed-in user's profile, working from the application's kept loginInfo and
 * userInfo. onResume refills the screen every time, so changes made on other screens show on
 * return. A nickname is posted and written into the kept userInfo only on success. An avatar
 * change runs in order: storage permission, a picker dialog, camera permission if the camera is
 * chosen, the gallery or camera, a square crop, then an upload whose returned address is stored
 * and shown. onActivityResult and onRequestPermissionsResult resume each step when it comes back.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.StringResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.ImageOptions;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.view.RoundImageView;
import com.fu.baseframe.http.JsonRequest;
import com.fu.baseframe.http.ResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The user's profile: avatar, nickname, mobile number and whether the real name is verified. The
 * nickname is saved on the server; the avatar is picked from the gallery or the camera, cropped
 * and uploaded as the fault report does; a new mobile number is taken by logging in with it.
 */
@EActivity(R.layout.activity_persion_info_layout)
public class PersionInfoActivity extends BaseActivity {

    /**
     * Request codes that tell onRequestPermissionsResult which permission was asked for, so it
     * resumes the right step after a grant.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 102;
    private final static int REQUEST_WRITE_EXTERNAL_PERMISSION = 101;

    @ViewById(R.id.nikeNameEt)
    EditText nickNameEdit;
    @ViewById(R.id.mobileNoEt)
    EditText mobileNoEdit;
    @ViewById(R.id.authFlagTv)
    TextView authFlagText;
    @ViewById(R.id.headImg)
    RoundImageView headImage;
    /**
     * Anchor for the rationale Snackbar.
     */
    @ViewById(R.id.mlayout)
    RelativeLayout mLayout;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Adds this screen's title after the base login check.
     */
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_persion_info));
    }

    /**
     * Runs on every return, so a login with another number or a finished verification shows at
     * once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    /** Fills the screen from the kept login and profile. */
    private void showUserInfo() {
        // Without a login nothing is filled; with a login but no userInfo only the mobile number
        // shows.
        if (application.isNotLoggedIn()) {
            return;
        }
        mobileNoEdit.setText(application.loginInfo.mobileNo);
        UserInfo info = application.userInfo;
        if (info == null) {
            return;
        }
        nickNameEdit.setText(info.userName);
        // Verified means realName is non-empty; null and empty both count as not verified.
        authFlagText.setText(TextUtils.isEmpty(info.realName) ? R.string.persion_not_auth : R.string.persion_authed);
        if (info.userImgurl != null) {
            ImageLoader.getInstance().displayImage("http://" + info.userImgurl, headImage, ImageOptions.getDisplayOptions());
        }
    }

    @Click(R.id.headLayout)
    public void chooseHead() {
        // Storage permission comes first; without it onRequestPermissionsResult opens the picker
        // after a grant, with it the picker opens now.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_rationale,
                    REQUEST_WRITE_EXTERNAL_PERMISSION);
        } else {
            showPickerDialog();
        }
    }

    @Click(R.id.changeNikeImg)
    public void changeNickName() {
        // Trimmed first, so a name of only spaces counts as empty and sends nothing.
        final String name = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.toast_nickname_empty));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("userName", name);
        ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.bikeapp.example/v1.0/userInfo/updateUserName",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The kept userInfo changes only on status 200 and when one exists, and
                        // setUserInfo stores it again; the server's message shows either way.
                        if (response.statusCode == 200 && application.userInfo != null) {
                            application.userInfo.userName = name;
                            application.setUserInfo(application.userInfo);
                        }
                        showToast(response.message);
                    }

                    @Override
                    public void onFailure(int what) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, BaseResponse.class, fields, "POST", true);
        // Adds the login headers before the request is queued.
        addAuth(request);
        RequestManager.getInstance().addRequest(request);
    }

    /** The account is the mobile number: another number is taken by logging in with it. */
    @Click(R.id.phoneImg)
    public void changePhone() {
        navigateTo(LoginActivity_.class);
    }

    @Click(R.id.authLayout)
    public void openAuth() {
        // Only an unverified user, or one with no profile loaded, is sent to verification; tapping
        // when verified does nothing.
        if (application.userInfo == null || TextUtils.isEmpty(application.userInfo.realName)) {
            navigateTo(AuthCardIdActivity_.class);
        }
    }

    /**
     * The same three login values the upload sets; loginInfo must be non-null.
     */
    private void addAuth(ApiRequest<?> request) {
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
    }

    /** Uploads the cropped avatar; the server keeps it as the user's and answers its address. */
    private void uploadHead(File file) {
        JsonRequest<StringResponse> request = new JsonRequest<>("https://api.bikeapp.example/v1.0/userInfo/uploadUserImg",
                RequestMethod.POST, StringResponse.class);
        request.setHeader("mobileNo", application.loginInfo.mobileNo);
        request.setHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.setHeader("accesstoken", application.loginInfo.accessToken);
        // The cropped image goes as the file field.
        request.add("file", new FileBinary(file));
        com.fu.baseframe.http.RequestManager.getInstance().add(this, 0, request, new ResponseListener<StringResponse>() {
            @Override
            public void onSucceed(int what, Response<StringResponse> response) {
                StringResponse data = response.get();
                // A missing body shows a network error and a non-200 status shows the server's
                // message; in both cases the kept avatar stays as it was.
                if (data == null || data.statusCode != 200) {
                    showToast(data == null ? getString(R.string.toast_network_error) : data.message);
                    return;
                }
                // The returned address replaces the kept one when a profile is loaded; the new
                // image is shown even when it is not.
                if (application.userInfo != null) {
                    application.userInfo.userImgurl = data.data;
                    application.setUserInfo(application.userInfo);
                }
                ImageLoader.getInstance().displayImage("http://" + data.data, headImage, ImageOptions.getDisplayOptions());
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                showToast(getString(R.string.toast_network_error));
            }
        }, activity, true);
    }

    /**
     * Hands the picked image to UCrop; the crop comes back in onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void cropPicture(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The output is named after the current time to the second and kept in the cache dir, so
        // separate crops get separate files unless two fall in the same second.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // Square aspect, at most 800 by 800 pixels, with the app's primary colour on the crop
        // screen.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), name + ".jpeg")))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(800, 800)
                .withOptions(options)
                .start(this);
    }

    /** Asks for a permission, first telling why when the user has refused it before. */
    private void requestPermission(final String permission, int rationale, final int requestCode) {
        // With a rationale, the system dialog opens only from the Snackbar's OK action, and the
        // Snackbar stays until it is tapped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Snackbar.make(mLayout, getString(rationale), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(PersionInfoActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public void showPickerDialog() {
        // The dialog reuses OrderCallback: onStart opens the gallery and onError the camera, which
        // needs its own permission first.
        DialogUtil.getInstance().showPictureSelectDialog(this, new OrderCallback() {
            @Override
            public void onStart() { // the gallery
                RxPhotoTool.openLocalImage(PersionInfoActivity.this);
            }

            @Override
            public void onError() { // the camera
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.CAMERA, R.string.permission_camera_rationale,
                            REQUEST_CAMERA_PERMISSION);
                } else {
                    RxPhotoTool.openCameraImage(PersionInfoActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK answers advance the chain, so a cancel at any step ends it silently; both
        // picker routes lead to cropPicture and the crop's answer leads to uploadHead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    uploadHead(new File(RxPhotoTool.getImageAbsolutePath(this, UCrop.getOutput(intent))));
                    break;
                case RxPhotoTool.GET_IMAGE_FROM_PHONE:
                    cropPicture(intent.getData());
                    break;
                case RxPhotoTool.GET_IMAGE_BY_CAMERA:
                    // The camera answer carries no uri; RxPhotoTool keeps the one it wrote to.
                    cropPicture(RxPhotoTool.imageUriFromCamera);
                    break;
            }
        }
        // super runs afterwards, for every code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only with exactly one result that is granted; an empty array, as from an
        // interrupted request, counts as refused.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) {
                // A camera grant opens the camera directly, without the picker.
                RxPhotoTool.openCameraImage(this);
            } else {
                ToastUtils.show(activity, R.string.permision_available_camera);
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_PERMISSION) {
            if (granted) {
                // A storage grant resumes at the picker dialog.
                showPickerDialog();
            } else {
                ToastUtils.show(activity, R.string.permission_white_external_hint);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
