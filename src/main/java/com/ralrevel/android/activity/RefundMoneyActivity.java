/*
 * Deposit refund screen. It shows the user's deposit and lets the user file a refund request, or
 * sends the user to PayActivity_ when the deposit falls short. checkLoginState runs after the
 * views are bound and reads application.userInfo to set refundStatus, the refunding flag and the
 * button text. A click on submitBtn goes through onRefundClick to showRefundDialog, whose OK
 * button calls submitRefund. A 200 or 201 reply sets refunding and queues refreshUserInfo, which
 * stores fresh user info and closes the screen. The refunding flag is the shared state that blocks
 * a second request while one is pending.
 */
package com.ralrevel.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 取回押金
 */
@EActivity(R.layout.activity_refund_money_layout)
public class RefundMoneyActivity extends BaseActivity {

    @ViewById(R.id.showMoenyTv)
    TextView moneyText;

    @ViewById(R.id.submitBtn)
    Button submitButton;

    /**
     * Holds a builder only while a dialog made from it is open. The dismiss listener sets it back
     * to null, so repeated clicks cannot stack a second dialog.
     */
    private AlertDialog.Builder refundDialog;
    /**
     * Copied from userInfo.refundStatus in checkLoginState and compared ignoring case. A null or
     * empty value means no request has been filed.
     */
    private String refundStatus;// 退款状态   pending（申请中）failed（拒绝）success（成功）
    /**
     * Set to true when the status is pending or after a submit is accepted. onRefundClick and
     * submitRefund both stop early while it is true.
     */
    private boolean refunding;// 正在退款中，不能继续发起退款申请

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.yajin_auth));
        // When application or userInfo is null, nothing below runs, and the button keeps its
        // layout text and refunding stays false.
        if (application != null && application.userInfo != null) {
            // The text is message1 + deposit + unit + message2. For example, a deposit of 199 is
            // placed between the two messages, followed by the price unit.
            moneyText.setText(getString(R.string.tui_yajin_message1) + application.userInfo.deposit + getString(R.string.price_unit) + getString(R.string.tui_yajin_message2));
            refundStatus = application.userInfo.refundStatus;

            // There are three branches: balance <= 0 with a non-empty zmScore, balance <= 0
            // without one, and balance > 0. The last two apply the same deposit versus
            // requireDeposit test.
            if (application.userInfo.balance <= 0) {
                if (!TextUtils.isEmpty(application.userInfo.zmScore)) {
                    try {
                        // parseInt throws on a non-numeric score. The catch below only logs the
                        // message, so the button keeps its text. A score above 0 changes nothing
                        // either.
                        int zmScore = Integer.parseInt(application.userInfo.zmScore);
                        if (zmScore <= 0) {
                            // In this branch the test is deposit > 0 alone, so a deposit of 1
                            // counts even when requireDeposit is larger.
                            if (application.userInfo.deposit > 0) {
                                // 押金还有，不用继续交
                                refunding = false;
                                if (!TextUtils.isEmpty(refundStatus)) {
                                    if ("success".equalsIgnoreCase(refundStatus)) {
                                        submitButton.setText(getString(R.string.refund_request));
                                    }
                                    if ("failed".equalsIgnoreCase(refundStatus)) {
                                        submitButton.setText(getString(R.string.refund_request));
                                    }
                                    // Only pending sets refunding. Success and failed both leave
                                    // the refund button usable for a new request.
                                    if ("pending".equalsIgnoreCase(refundStatus)) {
                                        submitButton.setText(R.string.refunding);
                                        // 处于退款申请中，提示正在处理中
                                        refunding = true;
                                    }
                                } else {
                                    // 没有退款申请
                                    submitButton.setText(getString(R.string.refund_request));
                                }
                            } else {
                                // 押金不足，去交押金
                                PayActivity_.createIntentBuilder(RefundMoneyActivity.this).setYajin(true).setMoney
                                        (application.userInfo.config.requireDeposit).flags
                                        (Intent.FLAG_ACTIVITY_NEW_TASK).start();
                                // The payment screen is already started, so closing here keeps
                                // this page from sitting behind it.
                                finish();// 关闭当前页
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("RefundMoneyActivity = " + e.getMessage());
                    }
                } else {
                    // When the deposit is below userInfo.requireDeposit, the payment screen opens
                    // with the amount from userInfo.config.requireDeposit. For example, deposit 0
                    // against 299 opens PayActivity_ in deposit mode with that config value.
                    if (application.userInfo.deposit < application.userInfo.requireDeposit) {
                        PayActivity_.createIntentBuilder(RefundMoneyActivity.this).setYajin(true).setMoney
                                (application.userInfo.config.requireDeposit).flags
                                (Intent.FLAG_ACTIVITY_NEW_TASK).start();
                        finish();// 关闭当前页
                    } else {
                        // refunding is reset first, so any status other than pending leaves it
                        // false.
                        refunding = false;
                        if (!TextUtils.isEmpty(refundStatus)) {
                            if ("success".equalsIgnoreCase(refundStatus)) {
                                // 已退款
                                submitButton.setText(getString(R.string.refund_request));
                            }
                            if ("failed".equalsIgnoreCase(refundStatus)) {
                                // 退款被拒绝
                                submitButton.setText(getString(R.string.refund_request));
                            }
                            if ("pending".equalsIgnoreCase(refundStatus)) {
                                // 处于退款申请中，提示正在处理中
                                submitButton.setText(R.string.refunding);
                                refunding = true;
                            }
                        } else {
                            // 没有退款申请
                            submitButton.setText(getString(R.string.refund_request));
                        }
                    }
                }
            } else {
                // 余额大于0
                if (application.userInfo.deposit < application.userInfo.requireDeposit) {
                    // 押金不足，去交押金
                    PayActivity_.createIntentBuilder(RefundMoneyActivity.this).setYajin(true).setMoney
                            (application.userInfo.config.requireDeposit).flags
                            (Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    finish();// 关闭当前页
                } else {
                    // Same handling as the branch without a score: reset the flag, then pick the
                    // button text from the status.
                    refunding = false;
                    if (!TextUtils.isEmpty(refundStatus)) {
                        if ("success".equalsIgnoreCase(refundStatus)) {
                            // 已退款
                            submitButton.setText(getString(R.string.refund_request));
                        }
                        if ("failed".equalsIgnoreCase(refundStatus)) {
                            // 退款被拒绝
                            submitButton.setText(getString(R.string.refund_request));
                        }
                        if ("pending".equalsIgnoreCase(refundStatus)) {
                            // 处于退款申请中，提示正在处理中
                            submitButton.setText(R.string.refunding);
                            refunding = true;
                        }
                    } else {
                        // 没有退款申请
                        submitButton.setText(getString(R.string.refund_request));
                    }
                }
            }
        }
    }

    /**
     * 刷新用户当前信息
     */
    public void refreshUserInfo(Context context) {
        // 没有登录
        if (application.loginInfo == null) {
            return;
        }
        // The map stays empty, so the GET carries only the headers added below.
        Map<String, String> params = new HashMap<String, String>();
        // Only a non-null response with non-null data and statusCode 200 is stored through
        // setUserInfo, and then the screen closes. Failures are ignored.
        ApiRequest<UserInfoResponse> baseRequest = new ApiRequest<UserInfoResponse>(context,
                "https://api.bikeshare.example/v1.0/userInfo/getInfo", new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                if (response != null) {
                    UserInfo info = response.data;
                    if (info != null) {
                        int statusCode = response.statusCode;
                        if (statusCode == 200) {
                            application.setUserInfo(info);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        }, UserInfoResponse.class, params, "GET", true);
        // These are the same three headers as submitRefund: mobile number, "Android_" followed by
        // the app version code (version 12 gives "Android_12"), and the access token.
        baseRequest.addHeader("mobileNo", MyApplication.getInstance().loginInfo
                .mobileNo);
        baseRequest.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode
                (RefundMoneyActivity.this));
        baseRequest.addHeader("accesstoken", MyApplication.getInstance().loginInfo
                .accessToken);
        // The request is only queued. The method returns before any reply arrives, and the
        // callback does the rest.
        RequestManager.getInstance().addRequest(baseRequest);
    }

    /**
     * 押金退还
     */
    public void submitRefund() {
        // Returns with no feedback when application is missing or reports busy, and in the next
        // check when no one is logged in.
        if (application == null || application.isBusy())
            return;
        // 没有登录
        if (application.loginInfo == null) {
            return;
        }

        // This repeats the guard in onRefundClick, because the dialog's OK button reaches this
        // method directly.
        if (refunding) {
            // 正在退款处理中，点击无效
            return;
        } else {
            // 没有退款申请
            Map<String, String> params = new HashMap<String, String>();
            // A POST with null params. The server identifies the user from the headers alone.
            ApiRequest<BaseResponse> baseRequest = new ApiRequest<BaseResponse>(this,
                    "https://api.bikeshare.example/v1.0/payment/refund", new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (response != null) {
                        int statusCode = response.statusCode;
                        // Both 200 and 201 count as accepted. If userInfo and loginInfo exist,
                        // user info is refreshed (which later closes the screen). The server
                        // message is shown, and the button and flag switch to refunding so further
                        // clicks are refused.
                        if (statusCode == 200 || statusCode == 201) {// 成功
                            if (application != null && application.userInfo != null &&
                                        application.loginInfo != null) {
                                // 重新刷新用户信息
                                refreshUserInfo(activity);
                            }
                            showToast(response.message);
                            submitButton.setText(R.string.refunding);
                            refunding = true;
                            return;
                        }
                    }
                    // Any other status shows the server message. A null response shows nothing.
                    if (response != null) showToast(response.message);
                }

                @Override
                public void onFailure(int errorCode) {

                }
            }, BaseResponse.class, null, "POST", true);
            baseRequest.addHeader("mobileNo", application.loginInfo.mobileNo);
            baseRequest.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            baseRequest.addHeader("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(baseRequest);
        }
    }

    /**
     * 退款对话框
     */
    public void showRefundDialog() {
        // 创建一个Builder
        if (refundDialog == null) {
            // A builder is created only when none is pending. show() at the end creates and
            // displays the dialog from it.
            refundDialog = new AlertDialog.Builder(this);
            refundDialog.setCancelable(true);// 让对话框可以取消
            refundDialog.setTitle(R.string.title_refund);// 对话框标题
            refundDialog.setMessage(R.string.refund_message);// 对话框消息
            refundDialog.setPositiveButton(getString(R.string.ok), new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing an AlertDialog button also dismisses the dialog, so the dismiss
                    // listener below runs after this as well.
                    submitRefund();
                }
            });
            refundDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            refundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the builder lets the next click build and show a fresh dialog.
                    refundDialog = null;
                }
            });
            refundDialog.show();
        }
    }

    @Click(R.id.submitBtn)
    public void onRefundClick() {
        // While a request is in flight, only a toast is shown. An empty status, success or failed
        // opens the dialog. Any other status, such as pending, also only toasts.
        if (refunding) {
            ToastUtils.show(activity, getString(R.string.refund_ing));
            return;
        } else {
            // 没有退款申请
            if (TextUtils.isEmpty(refundStatus)) {
                showRefundDialog();
            } else {
                if ("success".equalsIgnoreCase(refundStatus)) {
                    // 已退款
                    showRefundDialog();
                } else if ("failed".equalsIgnoreCase(refundStatus)) {
                    // 退款被拒绝
                    showRefundDialog();
                } else {
                    // 处于退款申请中，提示正在处理中
                    ToastUtils.show(activity, getString(R.string.refund_ing));
                }
            }
        }
    }

    @Click(R.id.submitCancel)
    public void onCancelClick() {
        // Closes the screen without sending anything.
        finish();
    }

}
