/*
 * Shows the logged-in user's current credit score. A GET request fetches the score, its last
 * change time and its most recent change, and the success callback writes these into two text
 * views and a circular progress view. checkLoginState runs once the views are bound: it resets the
 * progress to zero and starts the first load. onResume loads again whenever a user is logged in,
 * and switches the history link text between viewing history and logging in first. Click handlers
 * open the rule page in a web view, show a tip, or open either the history screen or the login
 * screen.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.CreditUpdate;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.view.CircleProgress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit_number)
public class CreditNumberActivity extends BaseActivity {

    @ViewById
    TextView creditUpdateTime;
    @ViewById
    TextView creditInfoRecent;
    @ViewById
    TextView lookDetail;
    @ViewById
    CircleProgress circleProgress;

    /**
     * Holds the last successful payload. It is assigned only when the response is 200 with
     * non-null data, so it stays null until then.
     */
    private CreditUpdate.DataBean creditData;

    private void loadCredit(){
        // Without a login there are no credentials for the request parameters below, so only a
        // toast is shown.
        if(application.isNotLoggedIn()){
            showToast(getString(R.string.toast_need_login));
            return;
        }
        String url = "https://api.ebike-service.example/v1.0/ebike/credit/getCurrentCredit";
        ApiRequest<CreditUpdate> apiRequest = new ApiRequest<>(this, url, new ResponseCallback<CreditUpdate>() {
            @Override
            public void onSuccess(CreditUpdate response) {
                // Any other status code shows the server message and leaves the previous values on
                // screen.
                if(response.statusCode == 200){
                    CreditUpdate.DataBean data = response.data;
                    if(data != null) {
                        creditData = data;
                        creditUpdateTime.setText(getString(R.string.text_cal_date) + creditData.lastChangeTime);
                        creditInfoRecent.setText(getString(R.string.text_credit) + creditData.changeScore);
                        // Example: a curScore of 250 sets the progress to 200, -5 sets it to 0,
                        // and 120 passes through unchanged.
                        int curScore = creditData.curScore;
                        // progress is clamped to the range 0..200
                        if (curScore <= 0) {
                            curScore = 0;
                        } else if (curScore >= 200) {
                            curScore = 200;
                        }
                        circleProgress.setProgress(curScore);
                    }
                }else{
                    showToast(response.message);
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        }, CreditUpdate.class, null, "GET",true);
        // Credentials are sent as request parameters. The device id joins a fixed Android prefix
        // and the app version code, so version 42 gives Android_42.
        apiRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        apiRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        apiRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(apiRequest);
    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_my_credit));
        // Clears the ring before the first response arrives, so a failed or non-200 load leaves it
        // at zero.
        circleProgress.setProgress(0);
        loadCredit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ErrorUploadActivity", "onResume");
        // Runs on every resume, so returning to this screen refreshes both the score and the link
        // text.
        if (!application.isNotLoggedIn()) {
            lookDetail.setText(R.string.text_look_credit_history);
            loadCredit();
        } else {
            lookDetail.setText(R.string.text_login_and_look_credit);
        }
    }

    @Click
    public void onRuleClick(){
        // Picks the non-English or the English rule page by app language, and opens either one
        // without a share option.
        if(!application.isEnglish(activity)){
            WebViewActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getString(R.string.title_credit_rule))
                    .showShare(false)
                    .url("https://www.ebike-service.example/protocol/creditRule.html")
                    .start();
        }else{
            WebViewActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getString(R.string.title_credit_rule))
                    .showShare(false)
                    .url("https://www.ebike-service.example/protocol/creditRuleEn.html")
                    .start();
        }
    }

    @Click
    public void onFumianClick(){
        showToast(getString(R.string.toast_fu_mian_tip));
    }

    @Click
    public void onHistoryClick(){
        // Logged-out users are sent to login instead. SINGLE_TOP reuses a login screen that is
        // already at the top of the stack.
        if(!application.isNotLoggedIn()){
            startActivity(new Intent(this, CreditHistoryActivity_.class));
        }else{
            LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
        }
    }


}
