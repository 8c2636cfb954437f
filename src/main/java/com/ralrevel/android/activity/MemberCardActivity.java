/*
 * Screen for buying a member card. Once its views exist it reads an optional unpaid card from the
 * launching intent, fetches the card list and shows the first valid card. A pay click picks the
 * price, from the unpaid card if present or else from the selected card, and opens a pay dialog.
 * On confirm, a balance below that price sends the user to PayActivity_ to recharge the shortfall
 * (request 1990); otherwise it posts the purchase directly. A successful recharge result reloads
 * user info and closes the screen. memberCards, selectedIndex, notPayCard and payAmount are the
 * state these steps share.
 */
package com.ralrevel.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.MemberCard;
import com.ralrevel.android.entity.data.MemberCardNotPay;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.MemberListResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_member_card)
public class MemberCardActivity extends BaseActivity {
    @ViewById
    TextView titleText;
    @ViewById(R.id.card_price)
    TextView cardPrice;
    /**
     * Holds the list price, shown next to the special price only when an unpaid card is being
     * bound.
     */
    @ViewById(R.id.card_price_orignal)
    TextView originalPrice;
    @ViewById
    TextView priceValue;
    @ViewById
    TextView validDaysText;
    @ViewById
    TextView balanceText;
    @ViewById
    TextView discountText;
    /**
     * Hidden by default in bindCard; it stays visible only when an unpaid card exists and its
     * special price is lower than the list price.
     */
    @ViewById
    RelativeLayout specialPriceLayout;

    /**
     * Index into memberCards of the card being bought. Every reader checks it against the list
     * size before calling get.
     */
    int selectedIndex = 0;

    /**
     * Starts empty and is replaced by the valid subset of the server list, so a response with no
     * valid cards leaves it empty and blocks both pay and purchase.
     */
    List<MemberCard> memberCards = new ArrayList<>();

    /**
     * Set only from the intent extra. When present it decides the card id sent to the server, the
     * pay amount, and which layout branch bindCard uses.
     */
    MemberCardNotPay notPayCard;

    /**
     * Written in onPayClick before the dialog opens and read later in the dialog callback, so the
     * amount compared with the balance is the one the dialog showed.
     */
    double payAmount;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Queues an authenticated GET for the card list. Only a non-null response with non-null data
     * and status 200 reaches showValidCards. Network failures are silent, and a missing login only
     * shows a toast.
     */
    private void loadMemberCards(){
        if (application != null && application.loginInfo != null) {
            ApiRequest<MemberListResponse> request = new ApiRequest<>(activity, "https://api.ebike-rental.example/v1.0/ebike/memberCard/memberCardList",
                    new ResponseCallback<MemberListResponse>(){
                        @Override
                        public void onSuccess(MemberListResponse response) {
                            if (response != null) {
                                List<MemberCard> cards = response.data;
                                if(cards != null) {
                                    if(response.statusCode==200) {
                                        showValidCards(cards);
                                    } else{
                                        Logger.log("detail: data == null ");
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(int errorCode) {
                        }
                    }, MemberListResponse.class, null, "GET", true);

            // Headers are added before the request is queued, because the request goes out once
            // RequestManager takes it.
            request.addHeader("mobileNo", application.loginInfo.mobileNo);
            request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addHeader("accesstoken", application.loginInfo.accessToken);

            RequestManager.getInstance().addRequest(request);
        } else{
            showToast(getResources().getString(R.string.toast_need_login));
        }
    }

    /**
     * Reloads the user profile after a recharge. When the profile arrives with status 200 it is
     * stored on the application and the screen closes. With no login it returns without a request.
     */
    private void refreshUserInfo(Context context) {
        if(application.loginInfo==null) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        ApiRequest<UserInfoResponse> request = new ApiRequest<>(context, "https://api.ebike-rental.example/v1.0/userInfo/getInfo",
                new ResponseCallback<UserInfoResponse>() {

                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        if (response != null) {
                            UserInfo userInfo = response.data;
                            if (userInfo != null) {
                                if (response.statusCode == 200) {
                                    application.setUserInfo(userInfo);
                                    // finish() ends this instance, and the ActivityCollector call
                                    // also closes any tracked MemberCardActivity_ instance, the
                                    // generated subclass that the annotations produce.
                                    finish();
                                    ActivityCollector.getInstance().finishActivity(MemberCardActivity_.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }

                }, UserInfoResponse.class,
                params, "GET", true);

        request.addHeader("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);


        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Posts the purchase for one card id. It needs a login and a selectedIndex inside memberCards;
     * otherwise it returns or shows a toast before building any request.
     */
    private void buyMemberCard(){
        if (application != null && application.loginInfo != null) {

            if(memberCards == null || memberCards.size() == 0 || memberCards.size() <= selectedIndex){
                return;
            }

            Map<String, String> params = new HashMap<>();
            // An unpaid card takes precedence, so its id is sent even when a different card is
            // selected in the list.
            if(notPayCard != null){
                params.put("memberCardId", "" + notPayCard.getMemberCardId());
            } else {
                params.put("memberCardId", "" + memberCards.get(selectedIndex).memberCardId);
            }

            ApiRequest<BaseResponse> request = new ApiRequest<>(activity, "https://api.ebike-rental.example/v1.0/ebike/memberCard/buyMemberCard",
                    new ResponseCallback<BaseResponse>() {

                        @Override
                        public void onFailure(int errorCode) {
                            ToastUtils.show(activity, "onFail("+errorCode+")");
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response != null) {
                                // Status 200 and status 400 both show the server message, close
                                // this screen and close CardStoreActivity_. Any other status only
                                // shows the message and keeps the screen open.
                                if(response.statusCode == 200 || response.statusCode == 400) {
                                    ToastUtils.show(activity, response.message);
                                    finish();
                                    ActivityCollector.getInstance().finishActivity(CardStoreActivity_.class);
                                } else{
                                    ToastUtils.show(activity, response.message);
                                }
                            } else {
                                ToastUtils.show(activity, "onFail");
                                Logger.log("detail: data == null ");
                            }
                        }
                    }, BaseResponse.class, params, "POST", true);

            request.addHeader("mobileNo", application.loginInfo.mobileNo);
            request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addHeader("accesstoken", application.loginInfo.accessToken);

            RequestManager.getInstance().addRequest(request);
        } else{
            showToast(getString(R.string.toast_need_login));
        }
    }

    /**
     * Fills the price, validity, balance and discount views from one card. A null card leaves the
     * views unchanged, and the size argument is not read.
     */
    private void bindCard(MemberCard card, int size) {
        if (card != null) {
            if(notPayCard != null) {
                cardPrice.setText("￥ " + card.specialPrice + getString(R.string.price_unit1) + getString(R.string.per_member_card));
                originalPrice.setText("￥ " + card.price + getString(R.string.price_unit1) + getString(R.string.per_member_card));
                validDaysText.setText(getString(R.string.member_card_valid_1) + card.validDay + getString(R.string.day));
                // application.userInfo is read without a null check, so user info has to be loaded
                // before a card is bound.
                balanceText.setText(getString(R.string.current_balance) + application.userInfo.balance + "\n"
                        + getString(R.string.valid_not_pay_tip) + notPayCard.getEndTime());
                priceValue.setText("" + card.specialPrice);
                specialPriceLayout.setVisibility(View.VISIBLE);
                // The stored discount is multiplied by ten for display; for example, 0.8 is shown
                // as 8.0.
                discountText.setText(getString(R.string.every_day_enjoy) + notPayCard.getDiscount() * 10.0 + getString(R.string.discount));
                // The special-price row stays visible only when there is a real reduction. A
                // special price of 20 against a price of 30 keeps it shown, while 30 against 30
                // hides it.
                if(card.specialPrice >= card.price) {
                    specialPriceLayout.setVisibility(View.GONE);
                }
            } else {
                balanceText.setText(getString(R.string.current_balance) + application.userInfo.balance);
                cardPrice.setText("￥ " + card.price + getString(R.string.price_unit1) + getString(R.string.per_member_card));
                validDaysText.setText(getString(R.string.member_card_valid_1) + card.validDay + getString(R.string.day));
                priceValue.setText("" + card.price);
                specialPriceLayout.setVisibility(View.GONE);
                discountText.setText(getString(R.string.every_day_enjoy) + card.discount * 10.0 + getString(R.string.discount));
            }
        }
    }

    /**
     * Keeps only the cards whose isValid flag is set. When at least one card remains, it replaces
     * memberCards and the first card is bound; an empty result changes nothing on screen.
     */
    private void showValidCards(List<MemberCard> data) {
        List<MemberCard> valids = new ArrayList<>();
        if(data != null && data.size() > 0){
            for(MemberCard c : data){
                if(c.isValid){
                    valids.add(c);
                }
            }
        }
        if(valids.size() > 0){
            memberCards = valids;
            bindCard(valids.get(0), 0);
        }
    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_card));
        Intent intent = getIntent();
        if(intent != null){
            // The instanceof test also rejects a missing extra, which leaves notPayCard null and
            // selects the plain card layout.
            Object parcelable = intent.getParcelableExtra("memberCardNotPay");
            if(parcelable != null && parcelable instanceof MemberCardNotPay) {
                notPayCard = (MemberCardNotPay) parcelable;
            }
        }
        // Loading comes after notPayCard is set, because bindCard branches on it when the list
        // arrives.
        loadMemberCards();
    }

    /**
     * Does nothing until a valid card list is loaded. It sets payAmount and opens the monthly pay
     * dialog; the follow-up happens in the dialog's onFinish callback.
     */
    @Click(R.id.submit_pay)
    public void onPayClick(){
        if(memberCards == null || memberCards.size() == 0 || selectedIndex >= memberCards.size()){
            return;
        }
        MemberCard card = memberCards.get(selectedIndex);

        // The unpaid card's price takes precedence over the selected card's price, matching the id
        // choice in buyMemberCard.
        if(notPayCard != null){
            payAmount = notPayCard.getPrice();
        } else if(card != null){
            payAmount = card.price;
        }

        Dialog payDialog = DialogUtil.showMonthPayDialog(activity, getString(R.string.title_card), ""+payAmount, application.userInfo, new OrderCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                MemberCard card = memberCards.get(selectedIndex);
                // A price above the balance leads to recharge. For example, a price of 30 against
                // a balance of 12.5 takes this branch, while a balance of 30 or more goes straight
                // to buyMemberCard.
                if (payAmount > application.userInfo.balance) {//toChongZhi
                    Intent intent = new Intent(activity, PayActivity_.class);
                    intent.putExtra("yajin", false);
                    intent.putExtra("chongZhi", true);
                    // Passes only the shortfall between price and balance as the recharge amount,
                    // along with the full price and the card id so the purchase can continue after
                    // payment.
                    intent.putExtra("money", MoneyUtil.subtract(payAmount, application.userInfo.balance));
                    intent.putExtra("memberCardPay", true);
                    if(notPayCard!=null) {
                        intent.putExtra("memberCardId", "" + notPayCard.getMemberCardId());
                    } else {
                        intent.putExtra("memberCardId", "" + card.memberCardId);
                    }
                    intent.putExtra("price", ""+payAmount);
                    intent.putExtra("businessType", 4);
                    // Request code 1990 must match the check in onActivityResult.
                    startActivityForResult(intent, 1990);
                } else { //购买月卡
                    buyMemberCard();
                }
            }
        });
        // The dialog is shown only while the activity is not finishing, because showing a dialog
        // on a window that is closing can throw.
        if(!isFinishing()) {
            payDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the recharge started above is handled here. RESULT_OK refreshes the user info,
        // which then closes the screen; any other result shows a failure toast.
        if (requestCode == 1990) {
            if (resultCode == RESULT_OK) {
                refreshUserInfo(activity);
            } else {
                ToastUtils.show(activity, getString(R.string.card_toast_fail));
            }
        }
    }
}
