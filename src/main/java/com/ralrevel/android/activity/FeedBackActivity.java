/*
 * Lets a logged-in user send free-text feedback. onSubmitClick hides the keyboard, rejects empty
 * text and posts the text as the field "feedback" with the login headers. A 200 status shows a
 * success toast and closes the screen; any other status shows the server's message.
 */
package com.ralrevel.android.activity;

import android.widget.EditText;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback_layout)
public class FeedBackActivity extends BaseActivity {

    @ViewById
    EditText feedbackEditText;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_reback));
    }

    @Click
    public void onSubmitClick() {

        // Returns with no toast, unlike ErrorUploadActivity, which shows one.
        if (application.isNotLoggedIn()) {
            return;
        }

        application.hideKeyboard(feedbackEditText);

        // The text is used untrimmed: isEmpty rejects only a zero-length string, so a string of
        // spaces is sent as it is.
        String content = feedbackEditText.getText().toString();
        if (content.isEmpty()) {
            showToast(getString(R.string.toast_reback_is_null));
            return;
        }

        Map<String, String> fields = new HashMap<>();

        fields.put("feedback", content);

        ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.ebike.example/v1.0/userInfo/feedback",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFailure(int errorCode) {

                    }

                    @Override
                    public void onSuccess(BaseResponse data) {

                        // A null body matches neither branch, so nothing is shown.
                        if (data != null && data.statusCode == 200) {

                            showToast(getString(R.string.toast_reback_success));

                            finish();

                        } else if (data != null) {

                            showToast(data.message);
                        }


                    }
                }, BaseResponse.class, fields, "POST", true);

        // loginInfo is dereferenced here; the isNotLoggedIn check above is what allows that.
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

    }
}
