package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.data.PaymentRequest;
import com.ralrevel.android.entity.net.responseBean.AlipayResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Pays a ride order that is still owed (extra consumeOrder) through Ping++ by Alipay or WeChat. A
 * paid answer refreshes the user info and returns RESULT_OK; an unpaid one tells the user and
 * leaves the order owing.
 */
@EActivity(R.layout.activity_consume_order_detail_layout)
public class ConsumeOrderDetailActivity extends BaseActivity {

    @Extra
    ConsumeOrder consumeOrder;

    @ViewById(R.id.showMoenyTv)
    TextView showMoneyTv;
    @ViewById
    CheckBox alipayCb;
    @ViewById(R.id.weiXinCb)
    CheckBox wxCb;

    /** The payment channel: "alipay" or "wx". */
    String payType = "alipay";

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The generated class binds the views in onCreate and calls nothing after, so the screen
        // fills itself in here.
        checkLoginState();
        setBarTitle(getString(R.string.title_pay_order));
        if (consumeOrder != null) {
            showMoneyTv.setText(getString(R.string.pay_amount, consumeOrder.consume));
        }
        alipayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("alipay");
            }
        });
        wxCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("wx");
            }
        });
        choose(payType);
    }

    /** Checks the box of channel only; the order is paid by that channel. */
    void choose(String channel) {
        payType = channel;
        alipayCb.setChecked("alipay".equals(channel));
        wxCb.setChecked("wx".equals(channel));
    }

    @Click(R.id.payBtn)
    public void payOrder() {
        if (consumeOrder == null || application.isNotLoggedIn()) {
            return;
        }
        PaymentRequest paymentRequest = new PaymentRequest(payType,
                (int) Math.round(AppUtils.ceilToPrecision(consumeOrder.consume, 2) * 100), PayActivity.TYPE_ORDER);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("orderId", consumeOrder.orderId);
        paymentRequest.setExtra(extra);

        Map<String, String> params = new HashMap<>();
        params.put("data", new Gson().toJson(paymentRequest));
        ApiRequest<AlipayResponse> request = new ApiRequest<>(this, "https://api.ebike.example/v1.0/payment/getCharge",
                new ResponseCallback<AlipayResponse>() {
                    @Override
                    public void onSuccess(AlipayResponse response) {
                        if (response == null) {
                            showToast(getString(R.string.toast_network_error));
                        } else if (response.statusCode == 200) {
                            // The outcome comes back in onActivityResult.
                            Pingpp.createPayment(ConsumeOrderDetailActivity.this, new Gson().toJson(response.data));
                        } else {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, AlipayResponse.class, params, "POST", true);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            if ("success".equals(data.getStringExtra("pay_result"))) {
                showToast(getString(R.string.toast_pay_success));
                application.refreshUserInfo(application);
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(getString(R.string.pay_not_done));
            }
        }
    }
}
