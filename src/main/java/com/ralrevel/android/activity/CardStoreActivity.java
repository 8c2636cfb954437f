/*
 * Shows a store screen of four card products (ride, member, takeaway, deposit) and lets the user
 * start buying one. On each resume, refreshAllStatus copies show/hide flags from the user's config
 * and then sends authenticated requests. Their callbacks record whether each card is active and
 * redraw that card's tip text and button. The long-rent query starts the limit-card query from its
 * callbacks, so both write the shared ride views in a fixed order. Buy clicks check the display
 * flag, the user's onboarding step and the active flag, then checkControlAndBuy asks the server
 * before any purchase screen opens.
 */
package com.ralrevel.android.activity;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConfigBean;
import com.ralrevel.android.entity.data.MonthUsefulBean;
import com.ralrevel.android.entity.data.RideNumRecord;
import com.ralrevel.android.entity.net.responseBean.CardResponse;
import com.ralrevel.android.entity.net.responseBean.DepositCardInfoResponse;
import com.ralrevel.android.entity.net.responseBean.IsControlResponse;
import com.ralrevel.android.entity.net.responseBean.MonthUsefulBeanResponse;
import com.ralrevel.android.entity.net.responseBean.RideNumUseResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 卡券商城
 */
@EActivity(R.layout.activity_card_store)
public class CardStoreActivity extends BaseActivity {

    /**
     * These view fields are filled in by the CardStoreActivity_ subclass once the layout is set,
     * so they are null until then and the update*View methods dereference them without checks.
     */
    @ViewById
    CardView rideCardView;
    @ViewById
    CardView memberCardView;
    @ViewById
    CardView waimaiCardView;
    @ViewById
    CardView depositCardView;

    @ViewById
    TextView waimaiGoText;
    @ViewById
    TextView memberGoText;
    @ViewById
    TextView rideGoText;
    @ViewById
    TextView rideTipText;
    @ViewById
    TextView memberTipText;
    @ViewById
    TextView waimaiTipText;
    @ViewById
    TextView depositGoText;
    @ViewById
    TextView depositTipText;

    // 是否显示对应的卡券
    boolean longRentDisplayed = false;
    /**
     * The ride card counts as shown when either longRentDisplayed or this flag is true, and both
     * ride flavours draw into the same rideTipText and rideGoText.
     */
    boolean limitCardDisplayed = false;

    boolean takeawayDisplayed = false;
    boolean memberCardDisplayed = false;

    boolean depositCardDisplayed = false;

    // 是否开通对应的卡券
    boolean rideCardActive = false;
    /**
     * The update*View methods write the active flags from query results, and the buy handlers read
     * them to refuse a second purchase; updateLimitView also reads rideCardActive, so the
     * long-rent result has to be stored before the limit result arrives.
     */
    boolean limitCardActive = false;
    boolean memberCardActive = false;
    boolean waimaiCardActive = false;
    boolean depositCardActive = false;

    /**
     * Runs once the views are bound, which happens from CardStoreActivity_.onViewChanged. Besides
     * the base login check, it sets the title and makes the bar's right text open the
     * cards-and-coupons list.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.card_quan_store));
        barHelper.setRightText(getString(R.string.card_and_ticket));
        barHelper.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(CardAndQuanActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume fetches card state again when the user comes back, for
        // example from a purchase screen.
        super.onResume();
        refreshAllStatus();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * 刷新所有卡状态
     */
    private void refreshAllStatus() {
        // The config is applied before any query is sent, so the update*View calls made from the
        // callbacks see current display flags. Without a config, the flags keep their earlier
        // values, which start as false, so every card is then drawn as unsupported.
        if (application != null && application.userInfo != null && application.userInfo.config != null) {
            // 首先应用判断是否显示
            applyLongRentConfig(application.userInfo.config);
            applyTakeawayConfig(application.userInfo.config);
            applyMemberConfig(application.userInfo.config);
            applyDepositCardConfig(application.userInfo.config);
            applyLimitConfig(application.userInfo.config);
        }
        // Three requests go out independently and their callbacks can arrive in any order. The
        // limit-card query is not started here but from both outcomes of the long-rent request.
        queryLongRent();
        queryMemberCard();
        // No request is sent for the takeaway card, so every refresh draws it as not active.
        resetWaimaiCard();
        queryDepositInfo();
    }

    /**
     * 查询押金卡信息
     */
    private void queryDepositInfo() {
        // 需要登录
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            // Without login info no request is built, and the deposit card keeps whatever it
            // showed before.
            return;
        }

        ApiRequest request = new ApiRequest<DepositCardInfoResponse>(activity, "https://api.ebike-rental.example/v1.0/ebike/depositCard/depositCardInfo", new ResponseCallback<DepositCardInfoResponse>() {
            @Override
            public void onSuccess(DepositCardInfoResponse detail) {

                // Only the first element of the list supplies the end time, passed through
                // formatEndTime. A non-200 status, an empty list, a missing body or data, or a
                // transport failure all draw the card as not active.
                if (detail != null && detail.data!=null) {
                    if (detail.statusCode == 200) {
                        if (detail.data == null || detail.data.size() == 0) {
                            updateDepositView(false, "");
                        } else {
                            updateDepositView(true, formatEndTime(detail.data.get(0).getEndTime()));
                        }
                    } else {
                        updateDepositView(false, "");
                    }
                } else {
                    updateDepositView(false, "");
                    Logger.log("detail: data == null ");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                updateDepositView(false, "");
            }
        }, DepositCardInfoResponse.class, null, "GET", true);

        // Parameters are added after the request is built but before it is queued. The device id
        // carries the app version code: for example, version code 12 sends "Android_12".
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    // 将UTC格式的时间换成yyyy-MM-dd HH:mm:ss形式
    // SDF被创建出来是为了转换格式
    public String formatEndTime(String endTimeString) {
        // The input pattern expects a timestamp with milliseconds and a numeric offset at the end,
        // such as a value ending in ".123+0800". The output drops the milliseconds and the offset
        // and keeps the date and time to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");

        // 得到我们要的目标格式
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The result is rendered in the device's default time zone, because no zone is set on
        // `targetFormat`.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // When parsing fails, the exception is only printed and this empty string is returned, so
        // callers show the expiry prefix with nothing after it.
        String format = "";
        try {
            // 利用.format将Date转换成我们要的格式
            format = targetFormat.format(sdf.parse(endTimeString));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;

    }


    /**
     * 查询会员卡
     */
    private void queryMemberCard() {
        // 需要登录
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        ApiRequest request = new ApiRequest<CardResponse>(activity, "https://api.ebike-rental.example/v1.0/ebike/userMemberCard/findSuccessValidAndPay", new ResponseCallback<CardResponse>() {
            @Override
            public void onSuccess(CardResponse detail) {

                // A 200 with data marks the member card active and uses the server's end time
                // unchanged, without formatEndTime. A 400 marks it inactive. Any other status with
                // data leaves both memberCardActive and the view as they were.
                if (detail != null && detail.data!=null) {
                    if (detail.statusCode == 200) {
                        if (detail.data == null) {
                            updateMemberView(false, "");
                        } else {
                            updateMemberView(true, detail.data.getEndTime());
                        }
                    } else {
                        if (detail.statusCode == 400) {
                            updateMemberView(false, "");
                        }
                    }
                } else {
                    updateMemberView(false, "");
                    Logger.log("detail: data == null ");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                updateMemberView(false, "");
            }
        }, CardResponse.class, null, "GET", true);

        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * 查询长包卡情况
     */
    private void queryLongRent() {
        // 需要登录
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        ApiRequest request = new ApiRequest<MonthUsefulBeanResponse>(activity, "https://api.ebike-rental.example/v1.0/ebike/longRent/hasLongRent", new ResponseCallback<MonthUsefulBeanResponse>() {
            @Override
            public void onSuccess(MonthUsefulBeanResponse detail) {

                // Only a 400 with data marks the ride card active. Any status other than 200 or
                // 400 with data leaves rideCardActive and the ride views unchanged, but the limit
                // query still runs afterwards.
                if(detail!=null){
                    MonthUsefulBean data = detail.data;
                    if(data!=null){
                        if (detail.statusCode == 200) {  //没有长租卡
                            updateRideView(false, "");

                        } else {
                            if (detail.statusCode == 400) {  //有长租卡
                                updateRideView(true, data.endTime);
                            }
                        }
                    }else{
                        updateRideView(false, "");
                        Logger.log("detail: data == null ");
                    }

                }else{
                    updateRideView(false, "");
                    Logger.log("detail: data == null ");
                }

                // The limit query is started after every success outcome and also on failure. This
                // makes updateLimitView always run after this request's updateRideView.
                queryLimitCard();
            }

            @Override
            public void onFailure(int errorCode) {
                updateRideView(false, "");
                queryLimitCard();
            }
        }, MonthUsefulBeanResponse.class, null, "GET", false);

        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * 骑行卡，检查有没有次数未使用完。
     */
    private void queryLimitCard() {
        // 需要登录
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        ApiRequest request = new ApiRequest<RideNumUseResponse>(activity, "https://api.ebike-rental.example/v1.0/ebike/limitCard/getUsingLimitCardInfo", new ResponseCallback<RideNumUseResponse>() {
            @Override
            public void onSuccess(RideNumUseResponse detail) {
                if(detail!=null){
                    RideNumRecord data = detail.data;
                    if(data!=null){
                        // Any 200 with data marks the limit card active and shows its end time
                        // unformatted; every other outcome marks it inactive.
                        if (detail.statusCode == 200) {
                            updateLimitView(true, data.getEndTime());
                        } else {
                            updateLimitView(false, "");
                        }
                    }else{

                        updateLimitView(false, "");
                        Logger.log("detail: data == null ");
                    }
                }else{
                    updateLimitView(false, "");
                    Logger.log("detail: data == null ");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                updateLimitView(false, "");
            }
        }, RideNumUseResponse.class, null, "POST", true);

        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    private void resetWaimaiCard() {
        // Sets waimaiCardActive to false, so the takeaway card's look depends only on
        // takeawayDisplayed.
        updateWaimaiView(false, "");
    }

    /**
     * 应用判断配置信息
     */
    private void applyDepositCardConfig(ConfigBean configBean) {
        // A null config leaves the flag unchanged; otherwise the flag copies the config field. The
        // other apply*Config methods follow the same rule for their own flag.
        if (configBean != null) {
            if (configBean.depositCardDisplay) {
                depositCardDisplayed = true;
            } else {
                depositCardDisplayed = false;
            }
        }
    }

    /**
     * 应用判断配置信息
     */
    private void applyLongRentConfig(ConfigBean configBean) {
        if (configBean != null) {
            if (configBean.longRentDisplay) {
                longRentDisplayed = true;
            } else {
                longRentDisplayed = false;
            }
        }
    }

    /**
     * 应用判断配置信息
     */
    private void applyMemberConfig(ConfigBean configBean) {
        if (configBean != null) {
            if (configBean.memberCardDisplay) {
                memberCardDisplayed = true;
            } else {
                memberCardDisplayed = false;
            }
        }
    }

    /**
     * 应用判断配置信息
     */
    private void applyLimitConfig(ConfigBean configBean) {
        if (configBean != null) {
            if (configBean.limitCardDisplay) {
                limitCardDisplayed = true;
            } else {
                limitCardDisplayed = false;
            }
        }
    }

    /**
     * 应用判断配置信息
     */
    private void applyTakeawayConfig(ConfigBean configBean) {
        if (configBean != null) {
            if (configBean.takeawayDisplay) {
                takeawayDisplayed = true;
            } else {
                takeawayDisplayed = false;
            }
        }
    }

    @Click(R.id.tv_go_ride)
    public void clickRide() {
        // 首先判断卡是否需要显示
        if (!longRentDisplayed && !limitCardDisplayed) {
            ToastUtils.show(activity, getResources().getString(R.string.toast_not_support_ride_card));
        } else {
            // Onboarding steps below 3 show a toast and open the matching screen: step 0 opens
            // login, step 1 opens the ID check, step 2 opens the flow screen. A step below 0
            // passes none of the branches and falls through to the active check.
            int userStep = AppUtils.getUserStep(activity, application);
            if (userStep < 3) {
                ToastUtils.show(activity, getString(R.string.toast_liu_tip));
                if (userStep == 0) {
                    navigateTo(LoginActivity_.class);
                    return;
                } else if (userStep == 1) {
                    navigateTo(AuthCardIdActivity_.class);
                    return;
                } else if (userStep == 2) {
                    navigateTo(LiuChengActivity_.class);
                    return;
                }
            }

            // An active card of either ride flavour blocks a second purchase. Otherwise buy type 0
            // is checked, and if the server allows it, the monthly card screen opens.
            if (rideCardActive || limitCardActive) {
                ToastUtils.show(activity, getResources().getString(R.string.card_toast_opened));
            } else {
                checkControlAndBuy(0);
            }
        }
    }

    @Click(R.id.tv_go_member)
    public void clickMember() {
        // Unlike the ride and deposit handlers, this one checks no onboarding step before buying.
        if (memberCardDisplayed) {
            if (memberCardActive) {
                ToastUtils.show(activity, R.string.toast_already_buy_member);
            } else {
                checkControlAndBuy(2);
            }
        } else {
            ToastUtils.show(activity, R.string.toast_no_support_member);
        }
    }

    @Click(R.id.tv_go_deposit)
    public void clickDeposit() {
        if (depositCardDisplayed) {
            // Steps 0 and 1 redirect as in clickRide, but the toast is shown after navigating.
            // Only step 2 can lead to a purchase. Step 3 and above show the already-finished toast
            // and open nothing.
            int userStep = AppUtils.getUserStep(activity, application);
            if (userStep < 3) {
                if (userStep == 0) {
                    navigateTo(LoginActivity_.class);
                    ToastUtils.show(activity, getString(R.string.toast_liu_tip));
                    return;
                } else if (userStep == 1) {
                    navigateTo(AuthCardIdActivity_.class);
                    ToastUtils.show(activity, getString(R.string.toast_liu_tip));
                    return;
                } else if (userStep == 2) {
                    if (depositCardActive) {
                        ToastUtils.show(activity, getString(R.string.toast_already_buy_deposit_card));
                    } else {
                        checkControlAndBuy(3);
                    }
                }
            } else {
                ToastUtils.show(activity, getString(R.string.toast_already_yajin_finish));

            }
        } else {
            ToastUtils.show(activity, getString(R.string.deposit_card_no_support));
        }
    }

    @Click(R.id.tv_go_wm)
    public void clickWaimai() {
        // Since refreshAllStatus always resets the takeaway card to inactive, a displayed takeaway
        // card goes on to checkControlAndBuy with buy type 1.
        if (takeawayDisplayed) {
            if (waimaiCardActive) {
                ToastUtils.show(activity, R.string.toast_alread_buy_wai_mai);
            } else {
                checkControlAndBuy(1);
            }
        } else {
            ToastUtils.show(activity, R.string.toast_not_support_wx_card);
        }
    }

    /**
     * The whole card and its go text call the same handler, so tapping either one behaves the
     * same.
     */
    @Click(R.id.card_ride)
    public void onRideCardClick() {
        clickRide();
    }

    @Click(R.id.card_member)
    public void onMemberCardClick() {
        clickMember();
    }

    @Click(R.id.card_wm)
    public void onWaimaiCardClick() {
        clickWaimai();
    }

    @Click(R.id.card_deposit)
    public void onDepositCardClick() {
        clickDeposit();
    }

    /**
     * 更新押金卡的状态
     */
    public void updateDepositView(boolean active, String endTime) {
        // The flag is stored before the display check, so the state is recorded even while the
        // card is hidden.
        depositCardActive = active;
        // There are three looks: active shows the expiry with the button_gray background, inactive
        // shows the offer with button_ff9900_bg, and hidden shows not-supported with button_gray.
        if (depositCardDisplayed) {
            if (active) {
                depositTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + endTime);
                depositGoText.setText(getResources().getString(R.string.month_close));
                depositGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
            } else {
                depositTipText.setText(R.string.free_deposit_ride);
                depositGoText.setText(getResources().getString(R.string.bug_month_card_2));
                depositGoText.setBackground(getResources().getDrawable(R.drawable.button_ff9900_bg));
            }
        } else {
            depositTipText.setText(R.string.deposit_card_no_support);
            depositGoText.setText(getResources().getString(R.string.month_open));
            depositGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * 更新会员卡状态
     */
    public void updateMemberView(boolean active, String endTime) {
        memberCardActive = active;
        if (memberCardDisplayed) {
            if (active) {
                memberTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + endTime);
                memberGoText.setText(getResources().getString(R.string.month_close));
                memberGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
            } else {
                memberTipText.setText(getString(R.string.member_card_tip));
                memberGoText.setText(getResources().getString(R.string.bug_month_card_2));
                memberGoText.setBackground(getResources().getDrawable(R.drawable.button_ff9900_bg));
            }
        } else {
            memberTipText.setText(getString(R.string.toast_no_support_member));
            memberGoText.setText(getResources().getString(R.string.month_open));
            memberGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * 更新长包卡状态
     */
    public void updateRideView(boolean active, String endTime) {
        rideCardActive = active;
        // Writes the same views as updateLimitView, and the later call decides what the ride card
        // shows. Example: a long-rent 400 with end time A draws A; a later limit 200 with end time
        // B redraws B; a later limit failure instead leaves A, because rideCardActive is true.
        if (!limitCardDisplayed && !longRentDisplayed) {
            rideTipText.setText(getResources().getString(R.string.toast_not_support_ride_card));
            rideGoText.setText(getResources().getString(R.string.month_open));
            rideGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
        } else {
            if (active) {
                rideTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + endTime);
                rideGoText.setText(getResources().getString(R.string.month_close));
                rideGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
            } else {
                rideTipText.setText(getResources().getString(R.string.ride_card_tip));
                rideGoText.setText(getResources().getString(R.string.bug_month_card_2));
                rideGoText.setBackground(getResources().getDrawable(R.drawable.button_ff9900_bg));
            }
        }
    }

    /**
     * 更新次数卡状态
     */
    public void updateLimitView(boolean active, String endTime) {
        limitCardActive = active;
        if (!limitCardDisplayed && !longRentDisplayed) {
            rideTipText.setText(getResources().getString(R.string.toast_not_support_ride_card));
            rideGoText.setText(getResources().getString(R.string.month_open));
            rideGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
        } else {
            // An active limit card overwrites the long-rent text, so when both are active, the
            // limit card's end time is the one shown.
            if (active) {
                rideTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + endTime);
                rideGoText.setText(getResources().getString(R.string.month_close));
                rideGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
            } else {
                // 只有长包卡也不好用了，才用限次卡的购买信息置换
                if (!rideCardActive) {
                    rideTipText.setText(getResources().getString(R.string.ride_card_tip));
                    rideGoText.setText(getResources().getString(R.string.bug_month_card_2));
                    rideGoText.setBackground(getResources().getDrawable(R.drawable.button_ff9900_bg));
                }
            }
        }
    }

    /**
     * 更新外卖配送卡状态
     */
    public void updateWaimaiView(boolean active, String endTime) {
        waimaiCardActive = active;
        // The end time is only appended when active; resetWaimaiCard passes an empty one because
        // it never takes that branch.
        if (takeawayDisplayed) {
            if (active) {
                waimaiTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + endTime);
                waimaiGoText.setText(getResources().getString(R.string.month_close));
                waimaiGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
            } else {
                waimaiTipText.setText(getString(R.string.wai_mai_card_tip));
                waimaiGoText.setText(getResources().getString(R.string.bug_month_card_2));
                waimaiGoText.setBackground(getResources().getDrawable(R.drawable.button_ff9900_bg));
            }
        } else {
            waimaiTipText.setText(getString(R.string.toast_no_support_wai_mai_card));
            waimaiGoText.setText(getResources().getString(R.string.month_open));
            waimaiGoText.setBackground(getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * 判断控车
     * @param buyType 0 ride卡 1 wm卡 2 member卡 3 押金卡
     */
    private void checkControlAndBuy(final int buyType) {
        //本地已有imei时直接返回
        if (application.hasImei()) {
            return;
        }
        // A 200 with data stores the returned IMEI and shows a toast that refuses the purchase for
        // this buyType. Any other status with data clears the IMEI and opens the purchase screen
        // for buyType. A missing body or data opens that screen without touching
        // MyApplication.imei.
        ApiRequest request = new ApiRequest<IsControlResponse>(activity, "https://api.ebike-rental.example/v1.0/ebike/isControl", new ResponseCallback<IsControlResponse>() {
            @Override
            public void onSuccess(IsControlResponse detail) {
                if (detail != null && detail.data!=null) {
                    if (detail.statusCode == 200) {
                        Logger.log(detail.toString());
                        MyApplication.imei = detail.data.imei;
                        if (buyType == 0) {
                            ToastUtils.show(activity, getResources().getString(R.string.toast_riding_no_card));
                        } else if (buyType == 1) {
                            ToastUtils.show(activity, R.string.toast_riding_can_not_buy_wai_mai);
                        } else if (buyType == 2) {
                            ToastUtils.show(activity, R.string.toast_riding_can_not_buy_member);
                        } else if (buyType == 3) {
                            ToastUtils.show(activity, getString(R.string.toast_buy_deposit_card_finish_trip));
                        }
                    } else {
                        MyApplication.imei = null;
                        if (buyType == 0) {
                            navigateTo(MonthCardActivity.class);
                        } else if (buyType == 1) {
                            navigateTo(WaimaiActivity_.class);
                        } else if (buyType == 2) {
                            navigateTo(MemberCardActivity_.class);
                        } else if (buyType == 3) {
                            navigateTo(DepositeActivity_.class);
                        }

                    }
                } else {
                    if (buyType == 0) {
                        navigateTo(MonthCardActivity.class);
                    } else if (buyType == 1) {
                        navigateTo(WaimaiActivity_.class);
                    } else if (buyType == 2) {
                        navigateTo(MemberCardActivity_.class);
                    } else if (buyType == 3) {
                        navigateTo(DepositeActivity_.class);
                    }
                }
                // Runs after every success branch and copies the static value into the
                // application. That value can be null, or can be left over from an earlier call
                // when the body was missing.
                application.setImei(MyApplication.imei);
            }

            @Override
            public void onFailure(int errorCode) {
                // A transport failure shows the raw error code and opens no screen.
                ToastUtils.show(activity, "onFail(" + errorCode + ")");
            }
        }, IsControlResponse.class, new HashMap<String, String>(), "GET", false);
        // Unlike the query methods, this one does not stop when login info is missing; it sends
        // empty strings for the mobile number and token instead.
        request.addParam("mobileNo", application.loginInfo == null ? "" : application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo == null ? "" : application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }
}
