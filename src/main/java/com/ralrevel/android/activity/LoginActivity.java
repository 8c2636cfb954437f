/*
 * Validates the typed mobile number and SMS code and sends them to the server, first to ask for a
 * code and then to log in. Both actions share checkedMobileNo, which shows a toast and yields null
 * on bad input. A good login goes to loggedIn. It saves the login in MyApplication, starts a
 * profile fetch and decides from MyApplication.redirectingToLogin where to go next.
 */
package com.ralrevel.android.activity;

import android.widget.EditText;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.LoginResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Login by SMS code: the user asks for a code for a mobile number, enters it and logs in. The
 * login is kept and the profile fetched; a user sent here by a screen that needs a login goes
 * back to where he was, anyone else on to the main screen.
 */
@EActivity(R.layout.activity_login_layout)
public class LoginActivity extends BaseActivity {

    @ViewById
    EditText phoneEt;
    @ViewById
    EditText codeEt;

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_login));
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    static boolean isMobileNo(String mobileNo) {
        // matches tests the whole string. 12345678901 passes; 1234567890 (ten digits) and
        // 22345678901 fail. A null argument would throw, but callers pass trimmed text.
        return mobileNo.matches("1\\d{10}");
    }

    /** The number typed, or null after telling the user what is wrong with it. */
    private String checkedMobileNo() {
        // Trimmed, so spaces around the number are ignored.
        String mobileNo = phoneEt.getText().toString().trim();
        // Empty is checked first so that it gets its own message rather than the wrong-number one.
        if (mobileNo.isEmpty()) {
            showToast(getString(R.string.toast_phone_empty));
            return null;
        }
        if (!isMobileNo(mobileNo)) {
            showToast(getString(R.string.toast_phone_wrong));
            return null;
        }
        return mobileNo;
    }

    @Click
    public void onGetCodeClick() {
        String mobileNo = checkedMobileNo();
        if (mobileNo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobileNo", mobileNo);
        ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/sendSmsCode",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The server's message is shown whatever its status code, so both a sent
                        // code and a refusal reach the user.
                        if (response != null) {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, BaseResponse.class, params, "POST", true);
        // Sent as a request parameter here, whereas requests made for a logged-in user send it as
        // a header.
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        RequestManager.getInstance().addRequest(request);
    }

    @Click
    public void onLoginClick() {
        String mobileNo = checkedMobileNo();
        if (mobileNo == null) {
            return;
        }
        String code = codeEt.getText().toString().trim();
        if (code.isEmpty()) {
            showToast(getString(R.string.toast_code_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobileNo", mobileNo);
        params.put("smsCode", code);
        ApiRequest<LoginResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/login",
                new ResponseCallback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        // Three outcomes: no answer counts as a network error, 200 with data logs
                        // the user in, and any other answer shows the server's message.
                        if (response == null) {
                            showToast(getString(R.string.toast_network_error));
                        } else if (response.statusCode == 200 && response.data != null) {
                            loggedIn(response);
                        } else {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, LoginResponse.class, params, "POST", true);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        RequestManager.getInstance().addRequest(request);
    }

    private void loggedIn(LoginResponse response) {
        // The login is kept first, because refreshUserInfo returns at once without one and takes
        // its headers from it.
        application.setLoginInfo(response.data);
        // The application context outlives this screen, which finishes right after.
        application.refreshUserInfo(application);
        // Set by MyApplication.shouldBlockAction. It is cleared so that the next plain login goes
        // to the main screen again.
        if (MyApplication.redirectingToLogin) {
            MyApplication.redirectingToLogin = false;
        } else {
            navigateTo(MainActivity.class);
        }
        // Finishes in both cases, so a redirected user lands back on the screen underneath.
        finish();
    }
}
