/*
 * Builds a Ping++ payment for an amount its caller passes in and reports the outcome back.
 * initView fills the screen from the extras and selects a channel. onPayClick turns money into
 * whole hundredths, chooses the charge type, collects every set extra and hands the request to
 * createCharge. createCharge posts it to the server and passes the returned charge to Ping++,
 * whose answer comes back through onActivityResult to onPaymentResult. The channel handlers set
 * the shared payType field and onPayClick reads it, so the last channel tapped is the one used.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * Pays an amount its caller gives (money) through Ping++, for one of these reasons: the deposit
 * (yajin); the part of a purchase the balance does not cover (chongZhi, with the purchase named
 * by businessType: 2 takeaway card, 4 member card, 5 long-rent card, 6 deposit-free card, 7
 * ride-count card, or by rescuePay, and its ids); a ride order (order); else a plain payment into
 * the balance, such as arrears. The user picks Alipay or WeChat. A paid answer refreshes the user
 * info and returns RESULT_OK to the caller; an unpaid one tells the user and leaves the screen.
 */
@EActivity(R.layout.activity_topup_layout)
public class PayActivity extends BaseActivity {

    /** The charge types the server knows. */
    static final String TYPE_DEPOSIT = "1";
    /**
     * Sent for shortfall, arrears and plain balance payments alike; bizType and the extras tell
     * them apart.
     */
    static final String TYPE_BALANCE = "2";
    static final String TYPE_ORDER = "3";

    /**
     * onPayClick sends this amount as hundredths; zero or less lets initView take order.consume
     * instead.
     */
    @Extra
    double money;
    @Extra
    boolean yajin;
    @Extra
    boolean chongZhi;
    @Extra
    ConsumeOrder order;
    @Extra
    String code;
    @Extra
    boolean cardPay;
    @Extra
    boolean cardNumPay;
    @Extra
    boolean memberCardPay;
    @Extra
    boolean depositCard;
    @Extra
    boolean rescuePay;
    @Extra
    boolean forcePay;
    /**
     * Only a value above zero is sent, as bizType.
     */
    @Extra
    int businessType;
    @Extra
    String deviceId;
    /**
     * Zero counts as not set and is left out of the extra map.
     */
    @Extra
    int id;
    @Extra
    String entityCardNo;
    @Extra
    String memberCardId;
    @Extra
    String depositCardId;
    @Extra
    String price;
    @Extra
    String longRentType;

    @ViewById
    Button payBtn;
    @ViewById
    TextView payHintTv;
    @ViewById
    TextView startTimeTv;
    @ViewById
    TextView stopTimeTv;
    @ViewById
    TextView sumTimeTv;
    @ViewById
    TextView showMoenyTv;
    @ViewById
    View timeLayout;
    @ViewById
    CheckBox alipayCb;
    @ViewById
    CheckBox weiXinCb;

    /** The payment channel: "alipay" or "wx". */
    String payType = "alipay";

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * The hint follows a fixed priority: deposit, then ride order, then shortfall, then arrears (a
     * negative balance), then a plain balance payment.
     */
    public void initView() {
        checkLoginState();
        setBarTitle(getString(yajin ? R.string.title_pay_deposit : R.string.title_pay));
        // A ride order with no positive amount is charged its own consume value; a positive money
        // from the caller always wins.
        if (order != null && money <= 0) {
            money = order.consume;
        }
        showMoenyTv.setText(getString(R.string.pay_amount, AppUtils.ceilToPrecision(money, 2)));
        if (yajin) {
            payHintTv.setText(R.string.pay_hint_deposit);
        } else if (order != null) {
            payHintTv.setText(R.string.pay_hint_order);
        } else if (chongZhi) {
            payHintTv.setText(R.string.pay_hint_short);
        } else if (application.userInfo != null && application.userInfo.balance < 0) {
            payHintTv.setText(R.string.pay_hint_arrears);
        } else {
            payHintTv.setText(R.string.pay_hint_balance);
        }
        // Ride start, end and minutes show only for a ride order.
        timeLayout.setVisibility(order != null ? View.VISIBLE : View.GONE);
        if (order != null) {
            startTimeTv.setText(order.startTime);
            stopTimeTv.setText(order.endTime);
            sumTimeTv.setText(getString(R.string.pay_minutes, order.minutes));
        }
        // A deposit can be replaced by a credit score or a student verification where the
        // server offers them.
        boolean credit = yajin && application.userInfo != null && application.userInfo.config != null;
        // credit is false unless both userInfo and config are non-null, so config is only read
        // after that check; the two server flags then decide each button.
        findViewById(R.id.btnZhima).setVisibility(credit && application.userInfo.config.zmScoreDisplay ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnStudent).setVisibility(credit && application.userInfo.config.studentAuthDisplay ? View.VISIBLE : View.GONE);
        // A tap on a checked box would uncheck it; routing it through the row keeps one checked.
        alipayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlipayClick();
            }
        });
        weiXinCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeixinClick();
            }
        });
        // payType starts as alipay, so this normally selects Alipay; applying whatever payType
        // holds keeps the boxes and the field in agreement.
        if ("wx".equals(payType)) {
            onWeixinClick();
        } else {
            onAlipayClick();
        }
    }

    /**
     * Checks WeChat, clears Alipay and sets payType, so exactly one channel stays selected.
     */
    @Click(R.id.ll_weixin)
    public void onWeixinClick() {
        weiXinCb.setChecked(true);
        alipayCb.setChecked(false);
        payType = "wx";
    }

    @Click(R.id.ll_alipay)
    public void onAlipayClick() {
        alipayCb.setChecked(true);
        weiXinCb.setChecked(false);
        payType = "alipay";
    }

    /**
     * Opens identity verification marked fromPay, with request code 155.
     */
    @Click(R.id.btnZhima)
    public void onZhimaClick() {
        Intent intent = new Intent(this, AuthCardIdActivity_.class);
        intent.putExtra("fromPay", true);
        startActivityForResult(intent, 155);
    }

    /**
     * Student verification with request code 156; a RESULT_OK answer closes this screen in
     * onActivityResult.
     */
    @Click(R.id.btnStudent)
    public void onStudentClick() {
        Intent intent = new Intent(this, StudentAuthActivity.class);
        intent.putExtra("fromPay", true);
        startActivityForResult(intent, 156);
    }

    @Click(R.id.payBtn)
    public void onPayClick() {
        if (application.isNotLoggedIn()) {
            return;
        }
        // Math.round rather than an int cast: 0.29 * 100 is 28.999999999999996 as a double, which
        // a cast would turn into 28 where round gives 29.
        int amount = (int) Math.round(AppUtils.ceilToPrecision(money, 2) * 100);
        // A zero or negative amount, such as no money and no order, stops here with a toast and
        // sends nothing.
        if (amount <= 0) {
            showToast(getString(R.string.pay_no_amount));
            return;
        }
        // Deposit wins over a ride order, which wins over everything else.
        PaymentRequest paymentRequest = new PaymentRequest(payType, amount, yajin ? TYPE_DEPOSIT : order != null ? TYPE_ORDER : TYPE_BALANCE);
        if (businessType > 0) {
            paymentRequest.setBizType(String.valueOf(businessType));
        }
        // Each extra goes in only when set: null or empty strings, id 0 and false flags are
        // skipped, and the map is attached only if something was added.
        HashMap<String, String> extra = new HashMap<>();
        putIfSet(extra, "orderId", order == null ? null : order.orderId);
        putIfSet(extra, "code", code);
        putIfSet(extra, "deviceId", deviceId);
        putIfSet(extra, "id", id == 0 ? null : String.valueOf(id));
        putIfSet(extra, "entityCardNo", entityCardNo);
        putIfSet(extra, "memberCardId", memberCardId);
        putIfSet(extra, "depositCardId", depositCardId);
        putIfSet(extra, "price", price);
        putIfSet(extra, "longRentType", longRentType);
        putIfSet(extra, "rescuePay", rescuePay ? "true" : null);
        putIfSet(extra, "forcePay", forcePay ? "true" : null);
        if (!extra.isEmpty()) {
            paymentRequest.setExtra(extra);
        }

        createCharge(this, paymentRequest);
    }

    /**
     * Asks the server for a charge of paymentRequest and hands it to Ping++; the outcome reaches
     * host's onActivityResult, which passes it to onPaymentResult.
     */
    static void createCharge(final BaseActivity host, PaymentRequest paymentRequest) {
        Map<String, String> params = new HashMap<>();
        // The server takes the serialized request under the key "data".
        params.put("data", new Gson().toJson(paymentRequest));
        ApiRequest<AlipayResponse> request = new ApiRequest<>(host, "https://api.ebike.example/v1.0/payment/getCharge",
                new ResponseCallback<AlipayResponse>() {
                    @Override
                    public void onSuccess(AlipayResponse response) {
                        // A null body counts as a network error; any status other than 200 shows
                        // the server's message and no payment starts.
                        if (response == null) {
                            host.showToast(host.getString(R.string.toast_network_error));
                        } else if (response.statusCode == 200) {
                            // The outcome comes back in onActivityResult.
                            Pingpp.createPayment(host, new Gson().toJson(response.data));
                        } else {
                            host.showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        host.showToast(host.getString(R.string.toast_network_error));
                    }
                }, AlipayResponse.class, params, "POST", true);
        // loginInfo is read directly, so it must be non-null here; the login values go as request
        // params.
        request.addParam("mobileNo", host.application.loginInfo.mobileNo);
        // The device id is Android_ followed by the app's version code.
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(host));
        request.addParam("accesstoken", host.application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Ping++'s answer: paid refreshes the profile and returns RESULT_OK to the caller, unpaid tells
     * the user and keeps the screen. False when the answer is not Ping++'s.
     */
    static boolean onPaymentResult(BaseActivity host, int requestCode, int resultCode, Intent data) {
        // Only Ping++'s request code with RESULT_OK and data is handled; anything else returns
        // false so the caller can check its own codes.
        if (requestCode != Pingpp.REQUEST_CODE_PAYMENT || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        // Any other pay_result, or none, lands in the else branch, and the screen stays open for
        // another try.
        if ("success".equals(data.getStringExtra("pay_result"))) {
            host.showToast(host.getString(R.string.toast_pay_success));
            // Refreshes the kept user info before leaving.
            host.application.refreshUserInfo(host.application);
            // RESULT_OK tells the caller the payment went through; the screen then closes.
            host.setResult(RESULT_OK);
            host.finish();
        } else {
            host.showToast(host.getString(R.string.pay_not_done));
        }
        return true;
    }

    /**
     * Null or empty values are dropped, so absent extras never reach the server as blank fields.
     */
    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ping++ answers are handled first; other codes fall through.
        if (onPaymentResult(this, requestCode, resultCode, data)) {
            return;
        }
        // Only code 156 is acted on; the screen closes without setResult, so the caller gets no
        // RESULT_OK from this path.
        if (requestCode == 156 && resultCode == RESULT_OK) {
            // A verified student rides without a deposit.
            finish();
        }
    }
}
