/*
 * Shows one riding card passed in the launching intent and lets a logged-in user buy it. After the
 * views are bound, checkLoginState reads the card from the intent and fills the views. A click on
 * pay_click opens a purchase dialog. When it finishes, the code compares the card price with the
 * user's balance. If the balance is too low, it opens PayActivity_ with request code 505 for the
 * shortfall; otherwise it calls the consume endpoint directly. A successful payment result
 * triggers a user-info refresh. Both a finished purchase and a completed refresh close this screen
 * and MonthCardActivity.
 */
package com.ralrevel.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.MonthCardBean;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_month_card_detail)
public class MonthCardDetailActivity extends BaseActivity {

    @ViewById(R.id.iv_month)
    public ImageView monthImage;

    @ViewById(R.id.tv_title)
    public TextView titleText;

    @ViewById(R.id.tip_title)
    public TextView tipTitleText;

    @ViewById(R.id.tip)
    public TextView tipText;

    @ViewById(R.id.price)
    public TextView priceText;

    @ViewById(R.id.price_old)
    public TextView oldPriceText;

    /**
     * Stays null unless the intent carries a MonthCardBean under "bean"; while null, bindCardInfo
     * and showPurchaseDialog do nothing.
     */
    MonthCardBean monthCard;
    private int cardIndex = 0;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        // Intent parsing and binding run after the superclass check, and they run on every call,
        // so calling this again re-reads the intent and rebinds the views.
        super.checkLoginState();
        setBarTitle(getString(R.string.riding_card_title));

        Intent intent = getIntent();
        if (intent != null) {
            cardIndex = intent.getIntExtra("index", 0);
            Parcelable parcelable = intent.getParcelableExtra("bean");
            // The instanceof test makes a parcelable of any other type count as no card, instead
            // of failing on the cast.
            if (parcelable != null && parcelable instanceof MonthCardBean) {
                monthCard = (MonthCardBean) parcelable;
            }
        }

        bindCardInfo();
    }

    private void bindCardInfo() {
        if (monthCard != null) {
            titleText.setText(monthCard.rightTile);
            monthImage.setImageResource(monthCard.imageRes);
            // The tip heading is the card title with the card_flag string appended, so it changes
            // when either of them changes.
            tipTitleText.setText(monthCard.rightTile + getString(R.string.card_flag));
            tipText.setText(monthCard.monthDetail);

            priceText.setText("￥" + monthCard.price);
            oldPriceText.setText(monthCard.priceOld);
            // setFlags replaces the paint's whole flag set, so only strike-through and
            // anti-aliasing stay on for the old price.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线

        }
    }

    @Click(R.id.pay_click)
    public void showPurchaseDialog() {
        if (monthCard == null) {
            return;
        }

        // Without a loaded userInfo the click is ignored silently, with no dialog and no toast.
        if(application!=null && application.userInfo!=null){
            UserInfo userInfo = application.userInfo;
            final Dialog purchaseDialog = DialogUtil.showMonthPayDialog(activity, monthCard.rightTile, monthCard.price, userInfo, new OrderCallback(){
                @Override
                public void onFinish() {
                    super.onFinish();
                    // monthCard.price must be a numeric string, because Double.parseDouble throws
                    // NumberFormatException on anything else.
                    double price = Double.parseDouble(monthCard.price);

                    // The balance is read again when the dialog finishes, not when it opened. For
                    // example, with price "30" and balance 12.5, this branch runs and
                    // MoneyUtil.subtract(30, 12.5) sends 17.5 as "money"; with a balance of 30 or
                    // more, consumeCard runs instead.
                    if (price > application.userInfo.balance) {
                        // 余额不足,去支付
                        Intent toPayIntent = new Intent(activity, PayActivity_.class);
                        toPayIntent.putExtra("yajin", false);
                        toPayIntent.putExtra("chongZhi", true);
                        toPayIntent.putExtra("money", MoneyUtil.subtract(price, application.userInfo.balance));
                        toPayIntent.putExtra("cardPay", true); //月卡
                        toPayIntent.putExtra("longRentType", monthCard.type); // 月卡类型
                        toPayIntent.putExtra("price", monthCard.price); // 支付金额
                        toPayIntent.putExtra( "businessType", 5); //支付月卡
                        // Request code 505 is the value onActivityResult checks to refresh the
                        // user after paying.
                        MonthCardDetailActivity.this.startActivityForResult(toPayIntent, 505);
                    } else {
                        consumeCard();
                    }
                }
            });

            // Showing a dialog for an activity that is already finishing can fail because its
            // window is going away, so the dialog is skipped then.
            if (!isFinishing()) {
                purchaseDialog.show();
            }
        }
    }

    /**
     * Posts the card type to the consume endpoint and sends the login identity as headers. Without
     * login info, it only shows the need-login toast.
     */
    private void consumeCard() {
        if (application != null && application.loginInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("longRentType", monthCard.type);

            ApiRequest request = new ApiRequest<BaseResponse>(activity, "https://api.ebike-app.example/v1.0/ebike/longRent/longRentConsume",
                    new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response != null) {
                                 // Status 200 and status 400 are handled alike: the server message
                                 // is shown and both card screens close. Any other status only
                                 // shows the message and keeps this screen open.
                                 if(response.statusCode == 200 || response.statusCode==400){
                                    ToastUtils.show(activity, response.message);
                                    finish();
                                    // Closing MonthCardActivity as well as this screen takes the
                                    // user back past the card list.
                                    ActivityCollector.getInstance().finishActivity(MonthCardActivity.class);
                                } else {
                                    ToastUtils.show(activity, response.message);
                                }
                            } else {
                                ToastUtils.show(activity, "onFail");
                                Logger.log("detail: data == null ");
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            ToastUtils.show(activity, "onFail(" + errorCode + ")");
                        }
                    }, BaseResponse.class, params, "POST", true);

            request.addHeader("mobileNo", application.loginInfo.mobileNo);
            // The device id is "Android_" followed by the app version code; a version code of 12
            // gives "Android_12".
            request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(MonthCardDetailActivity.this));
            request.addHeader("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            showToast(getString(R.string.toast_need_login));
        }
    }

    /**
     * 支付成功后刷新用户信息
     */
    public void refreshUserInfo(final Context context) {
        // With no login info there are no credentials for the headers, so nothing is requested.
        if(application.loginInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        ApiRequest request = new ApiRequest<UserInfoResponse>(context, "https://api.ebike-app.example/v1.0/userInfo/getInfo",
                new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        if (response != null) {
                            // User info is stored and the screens closed only when data is present
                            // and the status is 200; any other reply, and any failure, leaves this
                            // screen open with no message.
                            if(response.data != null && response.statusCode == 200) {
                                application.setUserInfo(response.data);
                                finish();
                                ActivityCollector.getInstance().finishActivity(MonthCardActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                }, UserInfoResponse.class, params, "GET", true);

        request.addHeader("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 505 is handled, and a result other than RESULT_OK, including a cancel,
        // is reported as a failed card purchase.
        if (requestCode == 505) { // 支付成功，返回
            if (resultCode == RESULT_OK) {
                refreshUserInfo(activity);
            } else {
                ToastUtils.show(activity, getString(R.string.card_toast_fail));
            }
        }
    }

}
