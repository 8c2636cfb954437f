/*
 * Shows a screen of verification steps (score, student, and deposit or deposit card) and drives
 * each row from the cached user state on application. refreshAuthStatus reads application.userInfo
 * and its config to set each row's tip text, button label, background, clickability, flag icon and
 * visibility. It runs once after the views bind (checkLoginState) and again on every onResume,
 * where loadDepositCardInfo first sends a request whose callback can later overwrite the deposit
 * tip. Button clicks go through onViewClicked, which first sends users at step 1 to ID
 * verification and otherwise routes to score, student, refund, pay or deposit-card flows. The
 * student flow's result comes back through onActivityResult with request code 156.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.net.responseBean.DepositCardInfoResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Layout inflation and view injection happen in the generated LiuChengActivity_ subclass, so the
 * annotated fields below stay null until its onViewChanged runs.
 */
@EActivity(R.layout.activity_liu_cheng)
public class LiuChengActivity extends BaseActivity {


    /**
     * Bound and given the shared click handler, but onViewClicked's switch has no case for it, so
     * a click only reaches the user-step check.
     */
    @ViewById(R.id.btn_wxscore_auth)
    Button btnWxScoreAuth;

    @ViewById(R.id.btn_student_auth)
    Button btnStudentAuth;

    @ViewById(R.id.btn_yajin_auth)
    Button btnYajinAuth;

    @ViewById(R.id.btn_score_auth)
    Button btnScoreAuth;

    /**
     * LiuChengActivity_ binds these three tip fields from the ids scoreTip, studentTip and
     * yajinTip, which differ from the field names.
     */
    @ViewById
    TextView scoreTipView;
    @ViewById
    TextView studentTipView;
    @ViewById
    TextView yajinTipView;

    /**
     * Shows config.requireScore as plain text; requireDepositText does the same for
     * config.requireDeposit.
     */
    @ViewById
    TextView requireScoreText;

    @ViewById
    TextView requireDepositText;

    @ViewById
    RelativeLayout yajinLayout;

    @ViewById
    RelativeLayout scoreLayout;

    @ViewById
    RelativeLayout wxScoreLayout;

    @ViewById
    RelativeLayout studentLayout;

    /**
     * Each flag is set VISIBLE to mark a completed step and INVISIBLE otherwise, so the icon keeps
     * its layout space.
     */
    @ViewById
    ImageView studentFlag;

    @ViewById
    ImageView yajinFlag;

    @ViewById
    ImageView scoreFlag;

    @ViewById
    ImageView wxFlag;

    boolean checked = false;

    /**
     * Asks the server for deposit card info. It opens DepositeActivity_ when the status is not 200
     * or the data is null or empty. When at least one card comes back, it shows a toast and puts
     * the first card's formatted start and end time in the deposit tip instead. Called only from
     * the deposit button, when deposit cards are displayed and depositCardEnable is false. A
     * failed request changes nothing.
     */
    private void checkDepositCardAndNavigate(){

        // Without a login there are no credentials to send, so the click silently does nothing.
        if(application.loginInfo ==null) return;

        ApiRequest<DepositCardInfoResponse> request = new ApiRequest<>(activity, "https://api.bikeshare.example/v1.0/ebike/depositCard/depositCardInfo", new ResponseCallback<DepositCardInfoResponse>() {
            @Override
            public void onSuccess(DepositCardInfoResponse response) {
                if(response == null) return;
                if(response.statusCode==200){
                    if(response.data == null){
                        navigateTo(DepositeActivity_.class);
                    }else if(response.data != null && response.data.size()==0){
                        navigateTo(DepositeActivity_.class);
                    }else {
                        if(response.data != null && response.data.size()>=0){
                            ToastUtils.show(activity,getString(R.string.toast_already_buy_deposit_card));
                            // Only element 0 is read. A time that formatTime cannot parse becomes
                            // an empty string, so the text ends up with one side of " - " blank.
                            yajinTipView.setText(getString(R.string.deposit_card_using) + "\n(" + formatTime(response.data.get(0).getStartTime()) +" - " + formatTime(response.data.get(0).getEndTime()) +")");
                            btnYajinAuth.setText(R.string.already_buy_deposit_card);
                        }
                    }
                }else{
                    navigateTo(DepositeActivity_.class);
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        }, DepositCardInfoResponse.class, null, "GET", true);

        // Credentials go as request params: mobileNo, a device id of "Android_" plus the app
        // version code (version code 42 gives "Android_42"), and the access token.
        // loadDepositCardInfo sends the same three.
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);

        // Hands the request to the shared RequestManager; the result reaches the views only
        // through the callback above.
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Recomputes the rows in a fixed order: score row, deposit label and flag, student row, then
     * config-driven overrides for deposit, student and score, and last a final deposit-button
     * lock. Later blocks overwrite earlier ones, so reordering them changes what the user sees.
     * The config-dependent sections are skipped when userInfo or config is null, which leaves
     * those views as they were last set.
     */
    private void refreshAuthStatus() {
        if(application!=null && application.userInfo!=null && application.userInfo.config!=null) {
                // Concatenating with an empty string turns the numeric requirement into text.
                requireScoreText.setText(""+application.userInfo.config.requireScore);
                requireDepositText.setText(""+application.userInfo.config.requireDeposit);
                if(!TextUtils.isEmpty(application.userInfo.zmScore)) {
                    // An unparsable zmScore is logged and treated as 0, which takes the same path
                    // as a non-positive score. For example, "abc" becomes 0, so the tip is hidden
                    // and the button stays yellow and clickable.
                    int zmScoreValue = 0;
                    try {
                        zmScoreValue = Integer.parseInt(application.userInfo.zmScore);
                    } catch (Exception e) {
                        Logger.error(e.toString());
                    }

                    if (zmScoreValue <= 0) {
                        scoreTipView.setVisibility(View.GONE);
                        btnScoreAuth.setClickable(true);
                        btnScoreAuth.setBackgroundResource(R.drawable.half_circle_retangle_yellow);
                        scoreFlag.setVisibility(View.INVISIBLE);
                    } else {
                        // A score below the requirement gets a failure tip with both numbers (550
                        // against requireScore 600 reads "...550< 600..."), and the button stays
                        // active.
                        if (zmScoreValue < application.userInfo.config.requireScore) {
                            scoreTipView.setVisibility(View.VISIBLE);
                            scoreTipView.setText(getString(R.string.text_zhi_ma_auth_fail) + getString(R.string.text_zhi_ma_credit) + zmScoreValue + "< " + application.userInfo.config.requireScore + getString(R.string.text_need_yajin));
                            btnScoreAuth.setClickable(true);
                            btnScoreAuth.setBackgroundResource(R.drawable.half_circle_retangle_yellow);
                            scoreFlag.setVisibility(View.INVISIBLE);
                        } else {
                            // A score at or above the requirement (600 against 600) greys out and
                            // disables the button and shows the flag.
                            btnScoreAuth.setClickable(false);
                            btnScoreAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
                            scoreTipView.setVisibility(View.VISIBLE);
                            scoreTipView.setText(getString(R.string.text_zhi_ma_auth_success) + getString(R.string.text_zhi_ma_credit) + zmScoreValue + getString(R.string.text_free_use));
                            scoreFlag.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    scoreTipView.setVisibility(View.GONE);
                    scoreFlag.setVisibility(View.INVISIBLE);
                    btnScoreAuth.setClickable(true);
                    btnScoreAuth.setBackgroundResource(R.drawable.half_circle_retangle_yellow);
                }
        }

        // Computed once and reused below. The depositDisplay and depositCardDisplay branches call
        // AppUtils.hasDeposit again with the same application.
        boolean hasDeposite = AppUtils.hasDeposit(application);

        if(hasDeposite){
            yajinFlag.setVisibility(View.VISIBLE);
            // With a paid deposit the label becomes tv_tui_yajin, and onViewClicked routes the
            // button to RefundMoneyActivity_ when requireDeposit is positive.
            btnYajinAuth.setText(getResources().getString(R.string.tv_tui_yajin));
        }else{

            btnYajinAuth.setText(getResources().getString(R.string.pay_deposite));

            if(application!=null && application.userInfo!=null){
                // With no paid deposit, an enabled deposit card still marks the step as done.
                if(application.userInfo.depositCardEnable){
                    yajinFlag.setVisibility(View.VISIBLE);
                }else{
                    yajinFlag.setVisibility(View.INVISIBLE);
                }
            }else{
                yajinFlag.setVisibility(View.INVISIBLE);
            }

        }

        if(application!=null && application.userInfo!=null){
            // Compared case-insensitively. "pending" and "success" lock the button grey; any other
            // value, including null, leaves it clickable.
            if("pending".equalsIgnoreCase(application.userInfo.studentAuth)){
                studentTipView.setText(getString(R.string.student_auth_pending));
                btnStudentAuth.setClickable(false);
                studentFlag.setVisibility(View.INVISIBLE);
                btnStudentAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
            }else if("success".equalsIgnoreCase(application.userInfo.studentAuth)){
                studentTipView.setText(getString(R.string.student_auth_success));
                btnStudentAuth.setClickable(false);
                studentFlag.setVisibility(View.VISIBLE);
                btnStudentAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
            }else{
                studentTipView.setText(getString(R.string.tip_student));
                btnStudentAuth.setClickable(true);
                btnStudentAuth.setBackgroundResource(R.drawable.half_circle_retangle_yellow);
                studentFlag.setVisibility(View.INVISIBLE);
            }

        }else {
            studentTipView.setText(getString(R.string.tip_student));
            btnStudentAuth.setClickable(true);
            studentFlag.setVisibility(View.INVISIBLE);
            btnStudentAuth.setBackgroundResource(R.drawable.half_circle_retangle_yellow);
        }
        // Config overrides, applied after the defaults above so they take precedence.
        if(application!=null && application.userInfo!=null && application.userInfo.config!=null){
            boolean depositDisplay = application.userInfo.config.depositDisplay;
            ///押金押金卡都不显示
            if(!depositDisplay && !application.userInfo.config.depositCardDisplay){
                // The row is removed, but its tip and button are still updated. The button is
                // greyed when there is no deposit, or when a deposit exists but requireDeposit is
                // 0.
                yajinLayout.setVisibility(View.GONE);
                if(!application.userInfo.config.depositDisplay) {////不支持押金
                    yajinTipView.setTextColor(getResources().getColor(R.color.red));
                    yajinTipView.setText(R.string.yajin_not_support);
                    if(!hasDeposite) {
                        btnYajinAuth.setClickable(false);
                        btnYajinAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
                    }else if(hasDeposite && application.userInfo.config.requireDeposit == 0){
                        btnYajinAuth.setClickable(false);
                        btnYajinAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
                    }
                }
            }else{
                if(depositDisplay) {////显示押金
                    // A paid deposit shows tip_yajin; with no deposit, an enabled card shows the
                    // in-use text and label.
                    if(AppUtils.hasDeposit(application)){
                        yajinTipView.setText(getResources().getString(R.string.tip_yajin));
                        if(hasDeposite && application.userInfo.config.requireDeposit == 0){
                            btnYajinAuth.setClickable(false);
                            btnYajinAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
                        }
                    }else{
                        if (application.userInfo.depositCardEnable) {
                            yajinTipView.setText(R.string.deposit_card_using);
                            btnYajinAuth.setText(R.string.already_buy_deposit_card);

                        }
                    }
                }
                // When both display flags are on, this block runs after the depositDisplay block
                // and its texts replace the ones set there.
                if(application.userInfo.config.depositCardDisplay) {///显示押金卡
                    if (AppUtils.hasDeposit(application)) {
                        yajinTipView.setText(getResources().getString(R.string.yajin_auth));
                        btnYajinAuth.setText(R.string.yajin_auth);
                        if(hasDeposite && application.userInfo.config.requireDeposit == 0){
                            btnYajinAuth.setClickable(false);
                            btnYajinAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
                        }
                    } else {
                        if (application.userInfo.depositCardEnable) {
                            yajinTipView.setText(R.string.deposit_card_using);
                            btnYajinAuth.setText(R.string.already_buy_deposit_card);
                        } else {
                            // No deposit and no card: the label and tip invite buying a card.
                            btnYajinAuth.setText(R.string.buy_deposit_card_title);
                            yajinTipView.setText(R.string.deposite_card_tip);
                        }
                    }
                }
                yajinLayout.setVisibility(View.VISIBLE);
            }

            // The student row is removed and its button locked grey with a red no-support tip;
            // onViewClicked also shows a toast for this config.
            if(!application.userInfo.config.studentAuthDisplay){
                studentLayout.setVisibility(View.GONE);
                studentTipView.setTextColor(getResources().getColor(R.color.red));
                studentTipView.setText(R.string.student_no_support);
                btnStudentAuth.setClickable(false);
                btnStudentAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
            }else{
                studentLayout.setVisibility(View.VISIBLE);
            }

            // Same treatment for the score row. The tip is forced visible even though its layout
            // is hidden.
            if(!application.userInfo.config.zmScoreDisplay){
                scoreLayout.setVisibility(View.GONE);
                scoreTipView.setVisibility(View.VISIBLE);
                scoreTipView.setText(R.string.score_no_support);
                scoreTipView.setTextColor(getResources().getColor(R.color.red));
                btnScoreAuth.setClickable(false);
                btnScoreAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
            }else{
                scoreLayout.setVisibility(View.VISIBLE);
            }

            // Applied after every branch, so whenever config is present, a paid deposit with
            // requireDeposit 0 ends with the deposit button grey and unclickable.
            if(hasDeposite && application.userInfo.config.requireDeposit == 0){
                btnYajinAuth.setClickable(false);
                btnYajinAuth.setBackgroundResource(R.drawable.half_circle_retangle_gray);
            }
        }



    }

    /**
     * Runs once after the views bind, since LiuChengActivity_ calls it at the end of
     * onViewChanged. It runs the base class login check first, then sets the title and a
     * transparent status bar, then fills the rows.
     */
    @Override@AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.auth_liu_cheng));
        setStatusBarColor(getResources().getColor(R.color.transparent));
        refreshAuthStatus();
    }

    /**
     * Request code 155 comes from the score button and 156 from the student button in
     * onViewClicked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 155 && resultCode == 20 && data != null){
            String paramsJson = data.getStringExtra("param");
            String signStr = data.getStringExtra("sign");

            Map<String, String> params = new HashMap<>();
        }
        // A successful student submission closes this screen.
        if(requestCode == 156 && resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * Refreshes on every return, so results from screens opened here show up. refreshAuthStatus
     * runs at once, while card data reaches the deposit tip only when the request's callback
     * fires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDepositCardInfo();
        refreshAuthStatus();

    }

    /**
     * Shared handler for all four buttons. A user step of exactly 1 (integer check >0 and <2)
     * overrides every button and sends the user to AuthCardIdActivity_ first.
     */
    @Click({R.id.btn_student_auth,R.id.btn_yajin_auth,R.id.btn_wxscore_auth,R.id.btn_score_auth})
    public void onViewClicked(View view) {
        int userStep = AppUtils.getUserStep(activity,application );
        if(userStep>0 && userStep<2) {
            showToast(getString(R.string.toast_real_go));
            navigateTo(AuthCardIdActivity_.class);
            return;
        }
        switch (view.getId()) {
            // Opens AuthCardIdActivity_ with fromPay=true for result 155. If userInfo or config is
            // null, the click is ignored.
            case R.id.btn_score_auth:
                if(application.userInfo!=null && application.userInfo.config!=null){
                    if(!application.userInfo.config.zmScoreDisplay){
                        ToastUtils.show(activity,getString(R.string.toast_not_support_zhima));
                        return;
                    }else{
                        Intent intent = new Intent(this,AuthCardIdActivity_.class);
                        intent.putExtra("fromPay",true);
                        startActivityForResult(intent,155);
                    }
                }

                break;
            // A pending review blocks a new submission with a toast. Otherwise StudentAuthActivity
            // opens for result 156, and a RESULT_OK there closes this screen in onActivityResult.
            case R.id.btn_student_auth:
                if(application.userInfo!=null && application.userInfo.config!=null){
                    if(!application.userInfo.config.studentAuthDisplay){
                        ToastUtils.show(activity,getString(R.string.toast_not_support_student_auth));
                        return;
                    }else{
                        Intent intent = new Intent(this,StudentAuthActivity.class);
                        intent.putExtra("fromPay",true);
                        if(application!=null && application.userInfo!=null){
                            if("pending".equalsIgnoreCase(application.userInfo.studentAuth)){
                                showToast(getString(R.string.student_auth_pending));
                                return ;
                            }else{
                                startActivityForResult(intent,156);
                            }
                        }else{
                            startActivityForResult(intent,156);
                        }
                    }
                }

                break;
            // With a paid deposit and requireDeposit above 0, it goes to refund and finishes this
            // screen; with requireDeposit 0 the click does nothing. Without a deposit: an enabled
            // card only shows a toast, card display checks the server through
            // checkDepositCardAndNavigate, and otherwise PayActivity_ opens in deposit mode with
            // requireDeposit as the amount.
            case R.id.btn_yajin_auth:
                if(AppUtils.hasDeposit(application)){
                    if(application.userInfo.config != null && application.userInfo.config.requireDeposit > 0){
                        RefundMoneyActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                        finish();
                    }
                }else{
                    if(application!=null && application.userInfo != null && application.userInfo.config != null){
                        if(application.userInfo.depositCardEnable){
                            ToastUtils.show(activity,getString(R.string.toast_already_buy_deposit_card));
                        }else{
                            if(application.userInfo.config.depositCardDisplay){
                                checkDepositCardAndNavigate();
                            }else {
                                PayActivity_.createIntentBuilder(activity).setYajin(true).setMoney(application.userInfo.config.requireDeposit).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Parses a timestamp with milliseconds and a numeric zone offset and re-renders it as date and
     * time without the zone. Only the input formatter gets UTC, so the output uses the device's
     * default zone.
     */
    public String formatTime(String time){
        //解析服务器返回的时间并格式化显示
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfInput.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stays empty when parsing fails, so callers show a blank time instead of throwing.
        String dateFormatted = "";
        try {
            dateFormatted = sdfOut.format(sdfInput.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormatted;
    }

    /**
     * Sends the same request as checkDepositCardAndNavigate but never navigates. With at least one
     * card, it sets the deposit tip to tip_yajin if a deposit is paid, or otherwise to the first
     * card's period with the bought-card label. A non-200 status, empty data or a failure leaves
     * the views untouched.
     */
    public void loadDepositCardInfo() {
        if (application.loginInfo == null) return;

        ApiRequest<DepositCardInfoResponse> request = new ApiRequest<DepositCardInfoResponse>(activity, "https://api.bikeshare.example/v1.0/ebike/depositCard/depositCardInfo", new ResponseCallback<DepositCardInfoResponse>() {
            @Override
            public void onSuccess(DepositCardInfoResponse response) {
                if (response == null) return;
                if(response.statusCode == 200){
                    if(response.data!=null && response.data.size()>0){
                        if(AppUtils.hasDeposit(application)){
                            yajinTipView.setText(getString(R.string.tip_yajin));
                        }else{
                            yajinTipView.setText(getString(R.string.deposit_card_using) + "\n(" + formatTime(response.data.get(0).getStartTime()) +" - " + formatTime(response.data.get(0).getEndTime()) +")");
                            btnYajinAuth.setText(R.string.already_buy_deposit_card);
                        }

                    }

                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        }, DepositCardInfoResponse.class, null, "GET", true);

        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);
    }
}
