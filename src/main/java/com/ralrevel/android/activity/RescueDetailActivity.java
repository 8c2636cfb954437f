/*
 * Detail screen for one rescue order, passed in as the Parcelable extra "rescue_detail".
 * checkLoginState reads the extra and uses rescue.type to show or hide the cancel row and the pay
 * button, and onResume fills the text fields from the same object. All clicks go through onClick.
 * Cancel posts cancelOrder, the phone icon opens the dialer, and pay opens a confirmation dialog.
 * That dialog either calls endRescue or, when the balance is short, opens PayActivity_ for the
 * difference with request code 66. A successful top-up comes back to onActivityResult, which
 * refreshes the user info and calls endRescue again.
 */
package com.ralrevel.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.Rescue;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;

/**
 * 救援订单详情
 */
@EActivity(R.layout.activity_rescue_detail)
public class RescueDetailActivity extends BaseActivity implements View.OnClickListener {

    @org.androidannotations.annotations.ViewById(R.id.ding_num)
    TextView orderNoText;

    @org.androidannotations.annotations.ViewById(R.id.ding_mobile)
    TextView mobileText;
    @org.androidannotations.annotations.ViewById(R.id.ding_distance)
    TextView distanceText;

    @org.androidannotations.annotations.ViewById(R.id.iv_phone)
    ImageView phoneImage;
    @org.androidannotations.annotations.ViewById(R.id.ding_type)
    TextView typeText;

    @org.androidannotations.annotations.ViewById(R.id.ding_consume)
    TextView consumeText;
    @org.androidannotations.annotations.ViewById(R.id.ding_detail)
    TextView detailText;

    @org.androidannotations.annotations.ViewById(R.id.cancel_tv)
    TextView cancelText;//取消

    @org.androidannotations.annotations.ViewById(R.id.ding_pay)
    Button payButton; //支付

    @org.androidannotations.annotations.ViewById(R.id.cancel)
    LinearLayout cancelLayout;//取消

    /**
     * Stays null unless the intent carries a Rescue extra. Every action either returns or shows a
     * toast when it is null.
     */
    Rescue rescue;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @org.androidannotations.annotations.AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.rescue_detail_title));
        // Listeners are set here unconditionally, so they work even if rescue is missing or its
        // type is unknown. The per-type cases below set the same listener again.
        cancelText.setOnClickListener(this);
        phoneImage.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // 接收传过来值
        Intent intent = getIntent();
        if (intent != null) {
            // The instanceof test also rejects a null extra or an object of another type.
            Parcelable parcelable = intent.getParcelableExtra("rescue_detail");
            if (parcelable instanceof Rescue) {
                rescue = (Rescue) parcelable;
            }
        }
        if (rescue != null) {
            // Type 0 shows cancel only, type 1 shows pay and cancel, and types 2 and 3 hide both.
            // Any other value keeps the layout's visibility.
            switch (rescue.type) {
                case 0:
                    cancelText.setOnClickListener(this);
                    cancelLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    break;
                case 1:
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setOnClickListener(this);
                    cancelLayout.setVisibility(View.VISIBLE);
                    cancelText.setOnClickListener(this);
                    break;
                case 2:
                    cancelLayout.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    break;
                case 3:
                    cancelLayout.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        if (rescue == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent as a string, for example rescueId 57 becomes "57".
        params.put("rescueId", "" + rescue.rescueId);
        ApiRequest<BaseResponse> baseRequest = new ApiRequest<BaseResponse>(RescueDetailActivity.this,
                "https://admin.bikeshare.example:9002/backManage/cancelOrder",
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A 200 reply shows a toast and closes the screen. Any other non-null
                        // reply shows the server message. A network failure logs the code and
                        // shows a generic failure toast.
                        if (response != null && response.statusCode == 200) {
                            ToastUtils.show(activity, "取消订单成功");
                            finish();
                        } else if (response != null) {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Logger.log("closeBike failed == " + errorCode);
                        showToast(getString(R.string.toast_stop_fail));
                    }
                }, BaseResponse.class, params, "POST", true);
        // Builds headers from application.loginInfo: mobile number, "Android_" plus the version
        // code, and the access token.
        baseRequest.addHeader("mobileNo", application.loginInfo.mobileNo);
        baseRequest.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(RescueDetailActivity.this));
        baseRequest.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(baseRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                cancelOrder();
                break;
            // A non-empty opsMobile leads to the dialer. The number is read from mobileText, which
            // onResume fills from opsMobile. An empty opsMobile or a missing rescue only shows a
            // toast.
            case R.id.iv_phone:// 打电话
                if (rescue != null) {
                    if (TextUtils.isEmpty(rescue.opsMobile)) {
                        ToastUtils.show(activity, getString(R.string.tip_no_jiedan));
                    } else {
                        // 打电话
                        Intent launchCallIntent = new Intent("android.intent.action.DIAL", Uri.parse
                                ("tel:"
                                        + mobileText.getText().toString().trim()));
                        startActivity(launchCallIntent);
                    }
                } else {
                    ToastUtils.show(activity, getString(R.string.tip_no_jiedan));
                }
                break;
            case R.id.ding_pay:
                if (rescue != null) {
                    // The dialog shows the order title, the consume amount and the user info. Its
                    // callback's onFinish decides between topping up and ending the rescue.
                    Dialog dialog = DialogUtil.showMonthPayDialog(activity,
                            getString(R.string.title_rescue_dingdan),
                            rescue.consume + "",
                            application.userInfo, new OrderCallback() {

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // When the balance is below consume, the top-up amount is
                                    // |balance − consume|, computed with MoneyUtil.subtract. For
                                    // example, balance 3.5 and consume 10 give 6.5, passed as
                                    // "money".
                                    if (application.userInfo.balance < rescue.consume) {
                                        // 余额不足
                                        Intent intent = new Intent(activity, PayActivity_
                                                .class);
                                        intent.putExtra("yajin", false);
                                        intent.putExtra("chongZhi", true);
                                        // 超出多少钱
                                        double need = Math.abs(MoneyUtil.subtract(application
                                                .userInfo.balance,
                                                rescue.consume));
                                        intent.putExtra("money", need);
                                        intent.putExtra("rescuePay", true);
                                        // The result comes back to onActivityResult under the same
                                        // code 66.
                                        startActivityForResult(intent, 66);
                                    } else {
                                        endRescue();
                                    }
                                }
                            });
                    // Showing a dialog on an activity that is already finishing would fail, so it
                    // is skipped then.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束救援
     */
    private void endRescue() {
        if (rescue == null) {
            return;
        }
        // The 201 branch below reads userInfo.balance, so a missing userInfo stops here.
        if (application == null || application.userInfo == null) {
            return;
        }
        if (rescue != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("rescueId", rescue.rescueId + "");
            ApiRequest<BaseResponse> baseRequest = new ApiRequest<BaseResponse>(RescueDetailActivity.this,
                    "https://admin.bikeshare.example:9002/backManage/endRescue",
                    new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            // 200 means paid, so the screen closes. 201 means the funds are short:
                            // the server message is shown and PayActivity_ opens for the same gap
                            // as in onClick, which can loop back through onActivityResult and
                            // refreshUserInfo into this method.
                            if (response != null && response.statusCode == 200) {
                                ToastUtils.show(activity, "支付成功");
                                finish();
                            } else if (response != null && response.statusCode == 201) {
                                // 钱不够，需要充值
                                ToastUtils.show(activity, response.message);
                                if (rescue != null) {
                                    Intent intent = new Intent(activity, PayActivity_
                                            .class);
                                    intent.putExtra("yajin", false);
                                    intent.putExtra("chongZhi", true);
                                    // 超出多少钱
                                    double need = Math.abs(MoneyUtil.subtract(application.userInfo
                                            .balance, rescue.consume));
                                    intent.putExtra("money", need);
                                    intent.putExtra("rescuePay", true);
                                    startActivityForResult(intent, 66);
                                }
                            } else if (response != null) {
                                showToast(response.message);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Network failure only logs and shows the generic failure toast. The
                            // rescue stays open on screen.
                            Logger.log("closeBike failed == " + errorCode);
                            showToast(getString(R.string.toast_stop_fail));
                        }
                    }, BaseResponse.class, params, "POST", true);
            baseRequest.addHeader("mobileNo", application.loginInfo.mobileNo);
            baseRequest.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode
                    (RescueDetailActivity.this));
            baseRequest.addHeader("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(baseRequest);
        }
    }

    @Override
    protected void onResume() {
        // Runs after creation, so rescue is already read by then. The fields are refilled on every
        // resume, and kilometer and consume are rounded to 2 decimals by AppUtils.round.
        super.onResume();
        if (rescue != null) {
            orderNoText.setText(rescue.rescueNo);
            if (!TextUtils.isEmpty(rescue.opsMobile)) {
                mobileText.setText(rescue.opsMobile);
            }
            distanceText.setText("" + AppUtils.round(rescue.kilometer, 2));
            detailText.setText(rescue.failInfo);
            typeText.setText(rescue.aidType);
            consumeText.setText("" + AppUtils.round(rescue.consume, 2));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 66:
                // RESULT_OK starts a refresh, which then retries endRescue. Any other result,
                // including a back-out, shows a failure toast.
                if (resultCode == RESULT_OK) {
                    // 支付成功，更新钱包余额
                    refreshUserInfo(activity);// 充值成功
                } else {
                    // 支付失败
                    ToastUtils.show(activity, getString(R.string.card_toast_fail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新用户当前信息
     */
    public void refreshUserInfo(Context context) {
        // 没有登录
        if (application.loginInfo == null) {
            // Without a login nothing is sent, so endRescue is not retried either.
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        ApiRequest<UserInfoResponse> baseRequest = new ApiRequest<UserInfoResponse>(context,
                "https://api.bikeshare.example/v1.0/userInfo/getInfo", new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                if (response != null) {
                    UserInfo info = response.data;
                    if (info != null) {
                        int statusCode = response.statusCode;
                        // Only a 200 with data stores the new user info and then calls endRescue,
                        // so the retry sees the topped-up balance. Failures are ignored.
                        if (statusCode == 200) {
                            application.setUserInfo(info);
                            endRescue();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        }, UserInfoResponse.class, params, "GET", true);
        baseRequest.addHeader("mobileNo", MyApplication.getInstance().loginInfo
                .mobileNo);
        baseRequest.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(RescueDetailActivity.this));
        baseRequest.addHeader("accesstoken", MyApplication.getInstance().loginInfo
                .accessToken);
        RequestManager.getInstance().addRequest(baseRequest);
    }
}
