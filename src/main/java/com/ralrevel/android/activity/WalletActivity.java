/*
 * Shows the user's wallet: total, cash and gift balances, a deposit row, the number of valid
 * coupons, a four-stage progress view and the state of a ride card, which can be a month card or a
 * limited-use card. On each resume it requests fresh user info and applies the cached config flags
 * that decide whether ride cards are offered. It then starts the coupon query and a chain of two
 * card queries: the long-rent query always hands off to the limit-card query, so the limit-card
 * view is drawn after the month-card handling. A successful user-info response is stored first and
 * then redrawn through refreshUi. Four boolean fields carry card state between these callbacks and
 * the ride-card click handler, and most tap handlers pick a destination from AppUtils.getUserStep.
 */
package com.ralrevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.model.StepBean;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.ConfigBean;
import com.ralrevel.android.entity.data.MonthUsefulBean;
import com.ralrevel.android.entity.data.RideNumRecord;
import com.ralrevel.android.entity.data.SizeBean;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.IsControlResponse;
import com.ralrevel.android.entity.net.responseBean.MonthUsefulBeanResponse;
import com.ralrevel.android.entity.net.responseBean.RideNumUseResponse;
import com.ralrevel.android.entity.net.responseBean.SizeResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.fu.baseframe.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mine_wallet)
public class WalletActivity extends BaseActivity {

    @ViewById(R.id.tv_wallet)
    TextView tvWallet;
    /**
     * Made visible when either the long-rent or the limit-card config flag is on; the shown code
     * only ever sets it visible, so its starting state comes from the layout.
     */
    @ViewById
    CardView longRentCard;
    @ViewById(R.id.step_view)
    HorizontalStepView stepView;
    @ViewById(R.id.btn_chongZhi)
    Button btnChongzhi;
    @ViewById(R.id.tv_deposit)
    TextView tvYaJin;
    @ViewById(R.id.ll_yajin)
    LinearLayout llYaJin;
    @ViewById(R.id.red_number)
    TextView red_number;
    @ViewById(R.id.card_number)
    TextView card_number;
    @ViewById(R.id.tv_goAuth)
    TextView tv_goAuth;
    /**
     * Shared by updateMonthCardView and updateLimitCardView together with rideCardFlag, buy_card
     * and ride_card, so whichever of the two runs last decides what this row shows.
     */
    @ViewById
    TextView monthCardTipText;
    @ViewById(R.id.tv_buy_card)
    TextView buy_card;
    @ViewById(R.id.iv_manage_flag)
    ImageView ivManageRenZhen;
    @ViewById(R.id.iv_manage_icon)
    ImageView manage_icon;
    @ViewById(R.id.iv_card_icon)
    ImageView ride_card;
    @ViewById(R.id.iv_card_flag)
    ImageView rideCardFlag;
    @ViewById(R.id.tv_manage_card)
    TextView manageCard;
    @ViewById(R.id.tv_chong_wallet)
    TextView chongAndhuan;
    Animation circleAnimation;
    /**
     * Holds the last valid coupon count from queryCouponSize; starts at 0 and keeps its old value
     * when a response is not accepted.
     */
    int validCardCount = 0;
    /**
     * Mirrors config.longRentDisplay; when it and limitCardDisplayed are both false, the ride-card
     * row shows the unsupported message and onRideCardClick stops at a toast.
     */
    boolean longRentDisplayed = false;
    /**
     * Set by updateMonthCardView; updateLimitCardView reads it so an open month card is not
     * overwritten, and onRideCardClick reads it to decide whether to check control status.
     */
    boolean monthCardActive=false;
    /**
     * Mirrors config.limitCardDisplay; it changes only when a non-null config is applied, so it
     * stays false until then.
     */
    boolean limitCardDisplayed = false;
    /**
     * Set by updateLimitCardView; if it or monthCardActive is true, a ride-card tap only shows the
     * card_toast_opened message.
     */
    boolean limitCardActive=false;

    @Click(R.id.tv_buy_card)
    public void openCardAndQuan() {
        Intent intent = new Intent(activity, CardAndQuanActivity.class);
        // The only data handed to the next screen is the int extra "position" with the value 2.
        intent.putExtra("position", 2);
        startActivity(intent);
    }

    @Click(R.id.ll_card_quan)
    public void openGiftBalance() {
        navigateTo(GiftBalanceActivity_.class);
    }

    @Click(R.id.rl_ride_card)
    public void onRideCardClick() {
        // If config offers neither card type, the tap ends at this toast whatever the login state
        // or step.
        if (!longRentDisplayed&&!limitCardDisplayed) {
            ToastUtils.show(activity, getResources().getString(R.string.toast_not_support_ride_card));
            return;
        }

        // Steps below 3 show the toast_liu_tip message and then route: 0 to login, 1 to
        // AuthCardIdActivity_, 2 to LiuChengActivity_. A negative step matches none of these
        // branches and falls through to the card check below.
        int step = AppUtils.getUserStep(activity, application);
        if (step < 3) {
            ToastUtils.show(activity, getString(R.string.toast_liu_tip));
            if (step == 0) {
                navigateTo(LoginActivity_.class);
                return;
            } else if (step == 1) {
                navigateTo(AuthCardIdActivity_.class);
                return;
            } else if (step == 2) {
                navigateTo(LiuChengActivity_.class);
                return;
            }
        }
        // With no open card of either kind it asks the server about control status before anything
        // else; otherwise it only reports that a card is open.
        if (!monthCardActive&&!limitCardActive) {
            checkControlStatus();
        } else {
            ToastUtils.show(activity, getResources().getString(R.string.card_toast_opened));
        }
    }

    @Click(R.id.rl_short_rent)
    public void onRechargeClick() {
        // Routes by step: 0 to login, 1 to ID authentication unless an ID number is stored, 2
        // through openAuthOrLiuCheng (which goes to LiuChengActivity_ for any step but 1), 3 to
        // ChongZhiActivity_, 4 to a tip toast; any other value does nothing.
        int step = AppUtils.getUserStep(activity, application);
        switch (step) {
            case 0:
                navigateTo(LoginActivity_.class);
                break;
            case 1:
                // At step 1 nothing happens when application or its userInfo is null; a null and
                // an empty idNo are treated the same.
                if (application != null) {
                    UserInfo userInfo = application.userInfo;
                    if (userInfo != null) {
                        String idNo = userInfo.idNo;
                        if (idNo == null || idNo.isEmpty()) {
                            navigateTo(AuthCardIdActivity_.class);
                        } else {
                            showToast(getString(R.string.toast_auth_id_already));
                        }
                    }
                }
                break;
            case 2:
                openAuthOrLiuCheng();
                break;
            case 3:
                navigateTo(ChongZhiActivity_.class);
                break;
            case 4:
                showToast(getString(R.string.toast_use_bike_tip));
                break;
            default:
                break;
        }
    }

    @Click(R.id.ll_chong_wallet)
    public void onChongAndHuaClick() {
        // Checks only the login flag, not the step, so any logged-in user reaches
        // ChongAndHuaActivity.
        if (MyApplication.getInstance().isNotLoggedIn()) {
            navigateTo(LoginActivity_.class);
        } else {
            navigateTo(ChongAndHuaActivity.class);
        }
    }

    /**
     * Builds the four stages for stepView from the user step and picks the label of the auth link.
     * In the shown code it is called only from refreshUi, so the progress view is drawn once a
     * user-info sync succeeds.
     */
    private void setupStepView() {
        List<StepBean> stepsBeanList = new ArrayList<>();
        StepBean stepBean0, stepBean1, stepBean2, stepBean3;
        int currentStep = AppUtils.getUserStep(activity, application);
        if (currentStep == 4) {
            tv_goAuth.setText(R.string.imme_auth_succ);
        } else {
            tv_goAuth.setText(R.string.imme_auth);
        }
        // Stages before the current step get state 1, the current stage 0 and later stages -1; for
        // step 2 that gives 1, 1, 0, -1. Step 4 marks all four 1, and any value outside 0 to 4
        // marks all four -1.
        switch (currentStep) {
            case 0:
                stepBean0 = new StepBean(getString(R.string.step_0), 0);
                stepBean1 = new StepBean(getString(R.string.step_1), -1);
                stepBean2 = new StepBean(getString(R.string.step_2), -1);
                stepBean3 = new StepBean(getString(R.string.step_3), -1);
                break;

            case 1:
                stepBean0 = new StepBean(getString(R.string.step_0), 1);
                stepBean1 = new StepBean(getString(R.string.step_1), 0);
                stepBean2 = new StepBean(getString(R.string.step_2), -1);
                stepBean3 = new StepBean(getString(R.string.step_3), -1);
                break;

            case 2:
                stepBean0 = new StepBean(getString(R.string.step_0), 1);
                stepBean1 = new StepBean(getString(R.string.step_1), 1);
                stepBean2 = new StepBean(getString(R.string.step_2), 0);
                stepBean3 = new StepBean(getString(R.string.step_3), -1);
                break;

            case 3:
                stepBean0 = new StepBean(getString(R.string.step_0), 1);
                stepBean1 = new StepBean(getString(R.string.step_1), 1);
                stepBean2 = new StepBean(getString(R.string.step_2), 1);
                stepBean3 = new StepBean(getString(R.string.step_3), 0);
                break;

            case 4:
                stepBean0 = new StepBean(getString(R.string.step_0), 1);
                stepBean1 = new StepBean(getString(R.string.step_1), 1);
                stepBean2 = new StepBean(getString(R.string.step_2), 1);
                stepBean3 = new StepBean(getString(R.string.step_3), 1);
                break;

            default:
                stepBean0 = new StepBean(getString(R.string.step_0), -1);
                stepBean1 = new StepBean(getString(R.string.step_1), -1);
                stepBean2 = new StepBean(getString(R.string.step_2), -1);
                stepBean3 = new StepBean(getString(R.string.step_3), -1);

        }

        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);

        // Each setter returns the view, so the chain configures it in one statement; completed and
        // uncompleted text use the same color, so only the lines and icons tell stages apart.
        stepView.setStepViewTexts(stepsBeanList)
                .setTextSize(12)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(activity, R.color.bg))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color))
                .setStepViewComplectedTextColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(activity, R.drawable.ok))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(activity, R.drawable.dot_default))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(activity, R.drawable.question));

    }

    /**
     * A null config changes nothing; a false flag clears longRentDisplayed but leaves the card's
     * visibility as it was.
     */
    private void applyLongRentConfig(ConfigBean longRentInfo) {
        if (longRentInfo != null) {
            if (longRentInfo.longRentDisplay) {
                longRentDisplayed = true;
                longRentCard.setVisibility(View.VISIBLE);
            } else {
                longRentDisplayed = false;
            }
        }
    }

    /**
     * Same pattern for limitCardDisplay, and it shows the same longRentCard, so either flag alone
     * makes the card visible.
     */
    private void applyLimitCardConfig(ConfigBean limitCardConfig) {
        if (limitCardConfig != null) {
            if (limitCardConfig.limitCardDisplay) {
                limitCardDisplayed = true;
                longRentCard.setVisibility(View.VISIBLE);
            } else {
                limitCardDisplayed = false;
            }
        }
    }

    /**
     * Without login there is no request and no message to the user.
     */
    private void checkControlStatus() {
        if (application.isNotLoggedIn()) {
            return;
        }
        // Empty map; the three parameters are attached with addParam after construction and before
        // addRequest queues the request.
        Map<String, String> params = new HashMap<>();

        ApiRequest<IsControlResponse> apiRequest = new ApiRequest<IsControlResponse>(activity,
                "https://api.rental.example/v1.0/ebike/isControl",
                new ResponseCallback<IsControlResponse>() {
                    @Override
                    public void onSuccess(IsControlResponse isControlResponse) {
                        // Data with status 200 stores the returned imei and shows the
                        // toast_riding_no_card message; data with any other status clears the
                        // static imei and opens MonthCardActivity; a missing response or data
                        // opens MonthCardActivity without touching the static imei.
                        if (isControlResponse != null && isControlResponse.data != null) {
                            if (isControlResponse.statusCode == 200) {
                                Logger.log(isControlResponse.toString());
                                MyApplication.imei = isControlResponse.data.imei;
                                ToastUtils.show(activity, getResources().getString(R.string.toast_riding_no_card));
                            } else {
                                MyApplication.imei = null;
                                navigateTo(MonthCardActivity.class);
                            }
                        } else {
                            navigateTo(MonthCardActivity.class);
                        }
                        // Runs on every success path, so the application copy matches the static
                        // field after each response; on the missing-data path that is whatever
                        // value the field already held.
                        application.setImei(MyApplication.imei);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // Shows the raw code as text, for example "onFail(500)" for an error code
                        // of 500.
                        ToastUtils.show(activity, "onFail(" + errorCode + ")");
                    }
                },
                IsControlResponse.class,
                params,
                "GET",
                false
        );
        // Missing login info falls back to empty strings here, though the isNotLoggedIn check above
        // normally returns first.
        apiRequest.addParam("mobileNo", application.loginInfo == null ? "" : application.loginInfo.mobileNo);
        // The device id is "Android_" followed by the app's version code, for example "Android_12"
        // for version code 12; every request in this class builds it the same way.
        apiRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        apiRequest.addParam("accesstoken", application.loginInfo != null ? application.loginInfo.accessToken : "");
        RequestManager.getInstance().addRequest(apiRequest);
    }

    private void queryLongRent() {
        // This return also skips queryLimitCard, so with no login info neither card view is
        // updated and the card flags keep their earlier values.
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        ApiRequest<MonthUsefulBeanResponse> request = new ApiRequest<>(activity, "https://api.rental.example/v1.0/ebike/longRent/hasLongRent", new ResponseCallback<MonthUsefulBeanResponse>() {
            @Override
            public void onSuccess(MonthUsefulBeanResponse response) {
                if (response != null) {
                    MonthUsefulBean monthUsefulBean = response.data;
                    if (monthUsefulBean != null) {
                        // Status 200 is drawn as no month card and 400 as an open month card with
                        // its endTime; any other status with data present draws nothing, so
                        // monthCardActive keeps its earlier value.
                        int code = response.statusCode;
                        if (code == 200) {
                            updateMonthCardView(false, "");
                        } else if (code == 400) {
                            //月卡
                            updateMonthCardView(true, monthUsefulBean.endTime);
                        }
                    } else {
                        //数据为空
                        updateMonthCardView(false, "");
                        Logger.log("detail: data == null ");
                    }
                } else {
                    //数据为空
                    updateMonthCardView(false, "");
                    Logger.log("detail: data == null ");
                }
                // Called on every success path and on failure, so the limit-card result is always
                // handled after the month-card result and can read monthCardActive.
                queryLimitCard();
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed request is drawn as no month card.
                updateMonthCardView(false, "");
                queryLimitCard();
            }
        }, MonthUsefulBeanResponse.class, null, "GET", false);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    private void queryLimitCard() {
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        // This request is sent as POST, and its token key is "accessToken", cased unlike the
        // "accesstoken" key of the other requests here; each key must be kept exactly as written.
        ApiRequest<RideNumUseResponse> request = new ApiRequest<>(activity, "https://api.rental.example/v1.0/ebike/limitCard/getUsingLimitCardInfo", new ResponseCallback<RideNumUseResponse>() {
            @Override
            public void onSuccess(RideNumUseResponse response) {
                if (response != null) {
                    RideNumRecord data = response.data;
                    if (data != null) {
                        // Only status 200 with data counts as an open limit card, and the record
                        // is passed on for its count, per-ride time and end time; every other
                        // outcome, failure included, is drawn as no limit card.
                        if (response.statusCode==200) {
                            updateLimitCardView(true, data);
                        } else {
                            updateLimitCardView(false, null);
                        }
                    } else {
                        //数据为空
                        updateLimitCardView(false, null);
                        Logger.log("detail: data == null ");
                    }
                } else {
                    //数据为空
                    updateLimitCardView(false, null);
                    Logger.log("detail: data == null ");
                }

            }

            @Override
            public void onFailure(int errorCode) {
                updateLimitCardView(false, null);
            }
        }, RideNumUseResponse.class, null, "POST", false);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accessToken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Runs once after view injection: calls the base check, sets the status bar and title, loads
     * circleAnimation, and fills balances, the manage-card state and the deposit row from the
     * cached user info; nothing is filled when application or userInfo is null.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setStatusBarColor(getResources().getColor(R.color.transparent));
        setBarTitle(getString(R.string.title_my_wallet));
        AppUtils.hasZmScore(application);
        AppUtils.isStudentAuthed(application);
        boolean hasDeposit = AppUtils.hasDeposit(application);
        circleAnimation = AnimationUtils.loadAnimation(WalletActivity.this, R.anim.circle_zoom);

        if (application != null && application.userInfo != null) {
            // Shows MoneyUtil.add of the gift and cash balances; concatenating with "" turns the
            // result into text.
            tvWallet.setText(MoneyUtil.add(application.userInfo.giftBalance, application.userInfo.balance) + "");
            // A balance equal to zero is written as the literal "0" instead of the numeric type's
            // own text for zero; any other balance uses its plain string form.
            chongAndhuan.setText(application.userInfo.balance == 0 ? "0" : application.userInfo.balance + "");
            red_number.setText(application.userInfo.giftBalance + "");

            int currentStep = AppUtils.getUserStep(activity, application);
            // Step 4 shows the verified flag and the active manage icon and hides the manageCard
            // text; every other step does the reverse.
            if (currentStep == 4) {
                ivManageRenZhen.setVisibility(View.VISIBLE);
                manage_icon.setImageResource(R.drawable.icon_manage);
                manageCard.setVisibility(View.INVISIBLE);
            } else {
                ivManageRenZhen.setVisibility(View.INVISIBLE);
                manageCard.setVisibility(View.VISIBLE);
                manage_icon.setImageResource(R.drawable.icon_manage_false);
            }

            // The deposit row appears only when hasDeposit is true and requireDeposit is above
            // zero; its text is ll_yajin_1, the deposit (zero written as "0"), then ll_yajin_2. A
            // requireDeposit of 0 or less hides the row even when hasDeposit is true.
            if (hasDeposit) {
                if (application.userInfo.requireDeposit <= 0) {
                    llYaJin.setVisibility(View.GONE);
                } else {
                    llYaJin.setVisibility(View.VISIBLE);
                    tvYaJin.setText(getString(R.string.ll_yajin_1) + (application.userInfo.deposit == 0 ? "0" : application.userInfo.deposit) + getString(R.string.ll_yajin_2));
                }
            } else {
                llYaJin.setVisibility(View.GONE);
            }

        }
    }


    @Click(R.id.tv_refund)
    public void openRefund() {
        navigateTo(RefundMoneyActivity_.class);
    }
    /**
     * Stores the month-card state first, even when the row then shows the unsupported message
     * because config offers no card type. An open card shows the flag, hides the buy link and
     * prints the mont_card_tip_dao_qi prefix followed by monthEndTime; a closed one shows the buy
     * link and the bug_month_card_1 text.
     */
    public void updateMonthCardView(boolean isMonthCardOpen, String monthEndTime) {
        monthCardActive=isMonthCardOpen;
        if (!limitCardDisplayed&&!longRentDisplayed) {
            rideCardFlag.setVisibility(View.INVISIBLE);
            buy_card.setVisibility(View.INVISIBLE);
            ride_card.setImageResource(R.drawable.icon_ride_false);
            monthCardTipText.setText(getResources().getString(R.string.toast_not_support_ride_card));
        } else if (isMonthCardOpen) {
            rideCardFlag.setVisibility(View.VISIBLE);
            buy_card.setVisibility(View.INVISIBLE);
            ride_card.setImageResource(R.drawable.icon_ride_card);
            monthCardTipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + monthEndTime);
        } else {
            rideCardFlag.setVisibility(View.INVISIBLE);
            buy_card.setVisibility(View.VISIBLE);
            monthCardTipText.setText(getResources().getString(R.string.bug_month_card_1));
            ride_card.setImageResource(R.drawable.icon_ride_false);
        }
    }

    /**
     * Same three-way choice for the limit card; rideNumRecord is read only when isLimitCardOpen is
     * true, and every caller passes null only together with false. For a count of 3 and a time of
     * 30 the text reads last_time, ":3 ", every_time_ride, ":30", minite_unit, a line break, then
     * the expiry prefix and end time.
     */
    public void updateLimitCardView(boolean isLimitCardOpen, RideNumRecord rideNumRecord) {
        limitCardActive=isLimitCardOpen;
        if (!limitCardDisplayed&&!longRentDisplayed) {
            rideCardFlag.setVisibility(View.INVISIBLE);
            buy_card.setVisibility(View.INVISIBLE);
            ride_card.setImageResource(R.drawable.icon_ride_false);
            monthCardTipText.setText(getResources().getString(R.string.toast_not_support_ride_card));
        } else if (isLimitCardOpen) {
            rideCardFlag.setVisibility(View.VISIBLE);
            buy_card.setVisibility(View.INVISIBLE);
            ride_card.setImageResource(R.drawable.icon_ride_card);
            monthCardTipText.setText(getString(R.string.last_time) + ":" + rideNumRecord.getCount() + " " + getString(R.string.every_time_ride) + ":" + rideNumRecord.getTime() + getString(R.string.minite_unit) + "\n" + getResources().getString(R.string.mont_card_tip_dao_qi) + rideNumRecord.getEndTime());
        } else {
            // With no limit card, the row is reset to the buy state only when no month card is
            // active. For example, long-rent status 400 followed by a limit-card status other than
            // 200 leaves the month card's expiry text in place.
            if (!monthCardActive){
                rideCardFlag.setVisibility(View.INVISIBLE);
                buy_card.setVisibility(View.VISIBLE);
                monthCardTipText.setText(getResources().getString(R.string.bug_month_card_1));
                ride_card.setImageResource(R.drawable.icon_ride_false);
            }
        }
    }

    @Click(R.id.tv_goAuth)
    public void openAuthOrLiuCheng() {
        // Step 1 goes to ID authentication; every other step, including 0 and 4, goes to
        // LiuChengActivity_.
        int currentStep = AppUtils.getUserStep(activity, application);
        if (currentStep == 1) {
            navigateTo(AuthCardIdActivity_.class);
        } else {
            navigateTo(LiuChengActivity_.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Order of work: start the user-info sync (its result arrives later and triggers refreshUi),
     * apply the config flags from the user info already cached, then start the card chain and the
     * coupon query. The flags are applied before queryLongRent because both update methods read
     * them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncUserInfo(activity);
        if (application != null && application.userInfo != null) {
            ConfigBean longRentInfo = application.userInfo.config;
            if (longRentInfo != null) {
                applyLongRentConfig(longRentInfo);
                // The limit-card flag is applied only here and only when config is non-null;
                // refreshUi reapplies just the long-rent flag.
                applyLimitCardConfig(application.userInfo.config);
            }
        }
        queryLongRent();
        queryCouponSize();
    }

    private void queryCouponSize() {
        // Without login info no request is sent and card_number keeps what it already shows.
        if (application.loginInfo == null) {
            return;
        }

        ApiRequest<SizeResponse> request = new ApiRequest<SizeResponse>(activity,
                "https://api.rental.example/v1.0/ebike/coupon/couponSize",
                new ResponseCallback<SizeResponse>() {
                    @Override
                    public void onSuccess(SizeResponse countResponse) {
                        if (countResponse != null) {
                            SizeBean countBean = countResponse.data;
                            // Only status 200 with data updates the count; a negative valid count
                            // is stored in validCardCount but not shown, and a failure is ignored.
                            if (countBean != null && countResponse.statusCode == 200) {
                                validCardCount = countBean.valid;
                                if (validCardCount >= 0) {
                                    card_number.setText(validCardCount + "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                },
                SizeResponse.class,
                null,
                "GET",
                false
        );
        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Click(R.id.rl_use_card)
    public void onUseCardClick() {
        // Step 2 goes through openAuthOrLiuCheng to LiuChengActivity_, step 1 checks the stored ID
        // number, and every other step, including 0 and 4, goes to ChongZhiActivity_.
        int currentStep = AppUtils.getUserStep(activity, application);
        if (currentStep == 2) {
            openAuthOrLiuCheng();
        } else if (currentStep == 1) {
            checkIdAuthentication();
        } else {
            navigateTo(ChongZhiActivity_.class);
        }
    }

    /**
     * Does nothing when userInfo is null; a null or empty idNo goes to AuthCardIdActivity_, any
     * other value shows the toast_auth_id_already message.
     */
    public void checkIdAuthentication() {
        if (application.userInfo != null) {
            String idNo = application.userInfo.idNo;
            if (idNo == null || idNo.isEmpty()) {
                navigateTo(AuthCardIdActivity_.class);
            } else {
                showToast(getString(R.string.toast_auth_id_already));
            }
        }
    }

    /**
     * Redraws everything that depends on user info after a sync: the step view, balances,
     * manage-card state and deposit row, plus the long-rent flag. It repeats the view logic of
     * checkLoginState but leaves the bar, the animation and the limit-card flag alone, so a change
     * to one copy should be mirrored in the other.
     */
    public void refreshUi() {
        setupStepView();
        AppUtils.hasZmScore(application);
        AppUtils.isStudentAuthed(application);
        boolean hasDeposit = AppUtils.hasDeposit(application);
        if (application != null && application.userInfo != null) {
            tvWallet.setText(MoneyUtil.add(application.userInfo.giftBalance, application.userInfo.balance) + "");
            chongAndhuan.setText(application.userInfo.balance == 0 ? "0" : application.userInfo.balance + "");
            red_number.setText(application.userInfo.giftBalance + "");

            ConfigBean longRentInfo = application.userInfo.config;
            if (longRentInfo != null) {
                applyLongRentConfig(longRentInfo);
            }
            int currentStep = AppUtils.getUserStep(activity, application);
            if (currentStep == 4) {
                ivManageRenZhen.setVisibility(View.VISIBLE);
                manage_icon.setImageResource(R.drawable.icon_manage);
                manageCard.setVisibility(View.INVISIBLE);
            } else {
                ivManageRenZhen.setVisibility(View.INVISIBLE);
                manageCard.setVisibility(View.VISIBLE);
                manage_icon.setImageResource(R.drawable.icon_manage_false);
            }

            if (hasDeposit) {
                if (application.userInfo.requireDeposit <= 0) {
                    llYaJin.setVisibility(View.GONE);
                } else {
                    llYaJin.setVisibility(View.VISIBLE);
                    tvYaJin.setText(getString(R.string.ll_yajin_1) + (application.userInfo.deposit == 0 ? "0" : application.userInfo.deposit) + getString(R.string.ll_yajin_2));
                }
            } else {
                llYaJin.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * 同步用户信息
     */
    public void syncUserInfo( Context context) {
        // Only a response with data and status 200 is used; other responses and failures keep the
        // cached user info and the views as they are.
        if (application.loginInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        ApiRequest<UserInfoResponse> apiRequest = new ApiRequest<UserInfoResponse>(context,
                "https://api.rental.example/v1.0/userInfo/getInfo",
                new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        if (response != null && response.data != null && response.statusCode == 200) {
                            // The new user info is stored before refreshUi runs because every view
                            // it fills reads application.userInfo.
                            application.setUserInfo(response.data);
                            refreshUi();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                },
                UserInfoResponse.class,
                params,
                "GET",
                true
        );
        apiRequest.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        apiRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        apiRequest.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(apiRequest);
    }

}
