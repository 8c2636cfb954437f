/*
 * Collects a real name and ID number from a logged-in user and submits them to one of two server
 * endpoints. The "fromPay" intent extra decides which endpoint is used. Once the views are bound,
 * checkLoginState pre-fills both fields from application.userInfo and sets the title and button
 * text for the chosen mode. onSubmitClick validates the input and posts either a credit
 * sign-and-param request or an identity request. The credit request returns param and sign to the
 * caller with result code 20. The identity request stores the returned login info and moves on to
 * the next registration step. Both success paths copy the submitted name and ID into
 * application.userInfo when it exists.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.LoginUserInfo;
import com.ralrevel.android.entity.net.responseBean.LoginResponse;
import com.ralrevel.android.entity.net.responseBean.ParamAndSignResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.IdCardValidator;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The view fields below are assigned by AuthCardIdActivity_ from layout ids such as xyCk and
 * readTv, so they stay null until its onViewChanged has run.
 */
@EActivity(R.layout.activity_auth_card_id_layout)
public class AuthCardIdActivity extends BaseActivity {


    @ViewById
    public CheckBox agreeCheckBox;
    @ViewById
    public TextView protocolText;
    @ViewById
    EditText nameEdit;
    @ViewById
    EditText idNoEdit;
    @ViewById
    Button submitButton;
    // Set when opened from the payment flow; switches to credit authorization
    private boolean fromPay = false;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * This runs from AuthCardIdActivity_.onViewChanged after every view field is set, and it calls
     * the base check before touching any view.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setStatusBarColor(getResources().getColor(R.color.transparent));
        // setFlags replaces all paint flags with the underline flag, which also clears
        // anti-aliasing, so the next line turns anti-aliasing back on.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.getPaint().setAntiAlias(true);
        if (application.userInfo != null) {
            nameEdit.setText(application.userInfo.realName);
            idNoEdit.setText(application.userInfo.idNo);
            // Moves the cursor to the end of the pre-filled text; this is skipped when the stored
            // value is null or empty.
            if (!TextUtils.isEmpty(application.userInfo.realName)) {
                nameEdit.setSelection(application.userInfo.realName.length());
            }
            if (!TextUtils.isEmpty(application.userInfo.idNo)) {
                idNoEdit.setSelection(application.userInfo.idNo.length());
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives false, which selects the plain identity mode.
            fromPay = intent.getBooleanExtra("fromPay", false);
        }
        if (!fromPay) {
            setBarTitle(getString(R.string.auth_id));
            submitButton.setText(getString(R.string.auth_id));
        } else {
            setBarTitle(getString(R.string.zhi_ma_auth));
            submitButton.setText(getString(R.string.zhi_ma_auth));
        }
    }

    @Click
    public void onProtocolClick() {
        // The non-English and English agreement pages differ only in their URL; both open as a new
        // task with sharing turned off.
        if (!application.isEnglish(activity)) {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showShare(false).url("http://www.bikeshare.example/protocol/law/user.html").start();
        } else {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showShare(false).url("http://www.bikeshare.example/protocol/law/userEn.html").start();
        }
    }

    @Click
    public void onSubmitClick() {
        // A tap is ignored without any message while application.isBusy() returns true.
        if (application.isBusy()) {
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            showToast(getString(R.string.read_private_protool));
            return;
        }
        // The text is not trimmed, so a name made only of spaces passes the empty check below.
        final String realName = nameEdit.getText().toString();
        final String idNo = idNoEdit.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            showToast(getString(R.string.toast_real_name_error));
            return;
        }
        // With needIdCheck set, idNo must pass IdCardValidator; without it, any non-empty string
        // is accepted.
        if (application.needIdCheck) {
            try {
                if (!IdCardValidator.isValid(idNo)) {
                    showToast(getString(R.string.toast_id_error));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (TextUtils.isEmpty(idNo)) {
                showToast(getString(R.string.toast_id_error));
                return;
            }
        }
        // The two branches differ in endpoint, parameter keys (name/certNo versus idNo/realName)
        // and response type, but send the same three account parameters.
        if (fromPay) {
            // Request signed credit parameters and hand them back to the caller
            Map<String, String> params = new HashMap<>();
            params.put("name", realName);
            params.put("certNo", idNo);
            ApiRequest<ParamAndSignResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/credit/getSignAndParam", new ResponseCallback<ParamAndSignResponse>() {
                @Override
                public void onSuccess(ParamAndSignResponse response) {
                    // Success needs statusCode 200 and a non-null data body; any other reply only
                    // toasts the server message, and only when one is present.
                    if (response != null && response.statusCode == 200 && response.data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("param", response.data.param);
                        intent.putExtra("sign", response.data.sign);
                        // The values are written into both userInfo and loginInfo and saved
                        // through their setters, so checkLoginState pre-fills them the next time
                        // this screen opens.
                        if (application != null) {
                            if (application.userInfo != null) {
                                application.userInfo.realName = realName;
                                application.userInfo.idNo = idNo;
                                application.setUserInfo(application.userInfo);
                            }
                        }
                        if (application != null) {
                            if (application.loginInfo != null) {
                                application.loginInfo.realName = realName;
                                application.loginInfo.idNo = idNo;
                                application.setLoginInfo(application.loginInfo);
                            }
                        }
                        // The opener reads result code 20 and the extras "param" and "sign"; the
                        // screen then closes.
                        setResult(20, intent);
                        finish();
                    } else {
                        if (response != null) {
                            String msg = response.message;
                            if (msg != null) {
                                showToast(msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                }
            }, ParamAndSignResponse.class, params, "POST", true);
            // Requires a logged-in user, because loginInfo is read here without a null check.
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            // The device parameter is the app version code with an "Android_" prefix, for example
            // "Android_42" for version code 42.
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            // The request is only queued here; the callbacks run after this method has returned.
            RequestManager.getInstance().addRequest(request);

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("idNo", idNo);
            params.put("realName", realName);
            ApiRequest<LoginResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/addIdentify", new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // Only statusCode 200 with non-null data counts as success; every other reply
                    // falls through to the message toast below.
                    if (response != null && response.statusCode == 200) {
                        LoginUserInfo loginUserInfo = response.data;
                        if (loginUserInfo != null) {
                            // The returned record replaces loginInfo before getUserStep is called,
                            // so the step is computed after the update.
                            application.setLoginInfo(loginUserInfo);
                            if (application != null) {
                                if (application.userInfo != null) {
                                    application.userInfo.realName = realName;
                                    application.userInfo.idNo = idNo;
                                    application.setUserInfo(application.userInfo);
                                }
                            }
                            // Continue with the next registration step, if any
                            int step = AppUtils.getUserStep(activity, application);
                            // Step 2 opens LiuChengActivity_, step 3 opens ChongZhiActivity_, and
                            // any other step just closes this screen; in each case finish is
                            // called before navigateTo.
                            if (step == 2) {
                                finish();
                                navigateTo(LiuChengActivity_.class);
                            } else if (step == 3) {
                                finish();
                                navigateTo(ChongZhiActivity_.class);
                            } else {
                                finish();
                            }
                            // Returning here skips the message toast meant for unsuccessful
                            // replies.
                            return;
                        }
                    }
                    if (response != null) {
                        String msg = response.message;
                        if (msg != null) {
                            showToast(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                }
            }, LoginResponse.class, params, "POST", true);
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        }
    }
}
