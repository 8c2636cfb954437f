/*
 * Shows one rescue order in one of three panels, chosen by a state number passed in the Intent,
 * and lets the user pay for it, cancel it or dial the shown phone number. onCreate and onNewIntent
 * read the "rescue_state" and "rescue_bean" extras and then call showState. showState binds only
 * that state's views and switches which panel is visible. The click handler dispatches to
 * payOrder, cancelOrder or a dial Intent. Both network actions send the rescueId with the same
 * login headers and close the screen on a 200 reply.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.RescueBean;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RescueStateActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ingLayout;
    private LinearLayout successLayout;
    private RelativeLayout errorLayout;
    /**
     * Defaults to 0, the in-progress panel, when the extra is missing.
     */
    private int rescueState = 0;
    /**
     * Stays null when the extra is absent or holds another type. Pay and cancel then return
     * without doing anything.
     */
    RescueBean rescueBean;
    private TextView ingText;

    /**
     * The payment-panel views are assigned only by bindViews(1), so they remain null while state 0
     * or 2 is shown.
     */
    private TextView orderNoText;
    private TextView distanceText;
    private TextView mobileText;
    private ImageView phoneIcon;


    private TextView consumeText;
    private Button payButton;
    private TextView cancelText;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_state);
        // The three panels are looked up once here, and showState relies on all of them being
        // non-null.
        ingLayout = findViewById(R.id.res_ing);
        successLayout = findViewById(R.id.res_suc);
        errorLayout = findViewById(R.id.res_error);
        Intent intent = getIntent();
        if (null != intent) {
            rescueState = intent.getIntExtra("rescue_state", 0);
            Parcelable parcelable = intent.getParcelableExtra("rescue_bean");
            // The instanceof test also rejects null, so a Parcelable of another class is ignored
            // and rescueBean stays unset.
            if (null != parcelable && parcelable instanceof RescueBean) {
                rescueBean = (RescueBean) parcelable;
            }
        }
        showState(rescueState);
        checkLoginState();
    }

    /**
     * State 2 and any unknown value bind nothing. Binding state 1 again only replaces the click
     * listeners, so clicks are not duplicated.
     */
    private void bindViews(int state) {
        switch (state) {
            case 0:
                ingText = findViewById(R.id.tv_ing);
                break;
            case 1:
                payButton = findViewById(R.id.ding_pay);
                consumeText = findViewById(R.id.ding_consume);
                mobileText = findViewById(R.id.ding_mobile);
                distanceText = findViewById(R.id.ding_distance);
                orderNoText = findViewById(R.id.ding_num);
                phoneIcon = findViewById(R.id.iv_phone);
                cancelText = findViewById(R.id.cancel_tv);
                payButton.setOnClickListener(this);
                cancelText.setOnClickListener(this);
                phoneIcon.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_rescue_dingdan));
    }

    /**
     * @param state 0:进行中，1：支付,2:完成和取消
     */
    private void showState(int state) {
        // Binding comes first so that the state-1 text views are non-null before they are filled
        // below.
        bindViews(state);
        if (state == 0) {
            ingLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            ingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            if (null != rescueBean) {
                consumeText.setText("" + rescueBean.consume);
                mobileText.setText("" + rescueBean.mobileNo);
                // new BigDecimal(double) keeps the double's exact binary value before rounding
                // half-up to 2 places. For example, 3.14159 becomes 3.14, and 1.5 is displayed as
                // 1.5.
                double dis = new BigDecimal(rescueBean.kilometer).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                distanceText.setText("" + dis);
                orderNoText.setText("" + rescueBean.rescueNo);
            }
        } else if (state == 2) {
            ingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the state-1 views have this listener, so these three ids are the only ones that can
        // arrive here.
        switch (v.getId()) {
            case R.id.ding_pay:
                payOrder();
                break;
            case R.id.cancel_tv:
                cancelOrder();
                break;
            case R.id.iv_phone:
                // The number comes from the displayed mobile text and not from rescueBean.
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileText.getText().toString().trim())));
                break;
        }
    }

    private void payOrder() {
        if (rescueBean == null)
            return;
        // Without application or userInfo, nothing happens at all. For example, a balance of 20
        // against a consume of 35 shows the low-balance toast and opens ChongZhiActivity_ without
        // sending a request.
        if (null != application && null != application.userInfo) {
            UserInfo info = application.userInfo;
            if (info.balance < rescueBean.consume) {
                ToastUtils.show(activity, "余额不足支付，请先充值");
                navigateTo(ChongZhiActivity_.class);
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("rescueId", "" + rescueBean.rescueId);
            ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.example:9002/backManage/endRescue", new ResponseCallback<BaseResponse>() {
                @Override
                public void onFailure(int errorCode) {
                    Logger.log("closeBike failed == " + errorCode);
                    showToast(getString(R.string.toast_stop_fail));
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    // Only status 200 counts as paid. Any other reply shows the server message and
                    // keeps the screen open.
                    if (null == response || (response.statusCode != 200)) {
                        if (response != null) showToast(response.message);
                        return;
                    }
                    ToastUtils.show(activity, "支付成功");
                    // On success the screen is closed without first switching panels.
                    finish();
                }
            }, BaseResponse.class, params, "POST", true);
            request.addHeader("mobileNo", application.loginInfo.mobileNo);
            request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addHeader("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        }

    }

    /**
     * Unlike payment, cancelling does no balance check and does not depend on userInfo.
     */
    private void cancelOrder() {
        if (rescueBean == null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("rescueId", "" + rescueBean.rescueId);
        ApiRequest<BaseResponse> request = new ApiRequest<>(this, "https://api.example:9002/backManage/cancelOrder", new ResponseCallback<BaseResponse>() {
            @Override
            public void onFailure(int errorCode) {
                Logger.log("closeBike failed == " + errorCode);
                showToast(getString(R.string.toast_stop_fail));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (null == response || (response.statusCode != 200)) {
                    if (response != null) showToast(response.message);
                    return;
                }
                ToastUtils.show(activity, "取消订单成功");
                // Switches to the finished/cancelled panel and then closes the screen right away.
                showState(2);
                finish();
            }
        }, BaseResponse.class, params, "POST", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (null != intent) {
            // A new Intent without "rescue_state" resets the state to 0, while a missing
            // "rescue_bean" keeps the previous bean.
            rescueState = intent.getIntExtra("rescue_state", 0);
            Parcelable parcelable = intent.getParcelableExtra("rescue_bean");
            if (null != parcelable && parcelable instanceof RescueBean) {
                rescueBean = (RescueBean) parcelable;
            }
        }
        Logger.log("onNewIntent == " + rescueState);
        showState(rescueState);
    }
}
