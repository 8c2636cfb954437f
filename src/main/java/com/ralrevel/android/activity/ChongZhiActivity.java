/*
 * Runs the balance top-up screen: the user picks one of four preset amounts and a payment channel,
 * and the activity asks the server for a charge payload that Pingpp uses to open the payment flow.
 * After views are bound, checkLoginState settles whether this is the user's first charge, either
 * from the "first_chongzhi" preference or from the server's charge list. updateChargeMode then
 * preselects the lowest level that meets the user's threshold. Each onResume reloads the four
 * amount levels and, when rentSendDisplay is on, the gift tiers shown under each level. The chosen
 * amount in selectedAmount is checked again in startPayment. A successful payment clears the
 * first-charge flag, adds payAmount to the cached balance and refreshes the user info, which
 * closes the screen.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.ChongConfig;
import com.ralrevel.android.entity.data.ChongConfigbean;
import com.ralrevel.android.entity.data.ChongZhiBean;
import com.ralrevel.android.entity.data.ConfigBean;
import com.ralrevel.android.entity.data.PaymentRequest;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.AlipayResponse;
import com.ralrevel.android.entity.net.responseBean.ChargeListResponse;
import com.ralrevel.android.entity.net.responseBean.ChongConfigResponse;
import com.ralrevel.android.entity.net.responseBean.ChongResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.fu.baseframe.log.Logger;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.widget.android.i.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_chong_zhi)
public class ChongZhiActivity extends BaseActivity {
    /**
     * The two checkboxes act as one exclusive choice; selectAlipay and selectWechat always set one
     * and clear the other.
     */
    @ViewById
    CheckBox alipayBox;
    @ViewById
    CheckBox wxBox;
    /**
     * Each level has three views: a label (rb_*) that shows the amount, a tip (tv_*) that shows
     * the gift text, and a clickable row (ll_*) whose background marks the selection. The resource
     * ids keep the default amounts in their names, but the shown values come from the
     * levelOne..levelFour fields.
     */
    @ViewById(R.id.rb_10)
    TextView levelOneRadio; //额度一
    @ViewById(R.id.tv_10)
    TextView levelOneTip;
    @ViewById(R.id.ll_10)
    LinearLayout levelOneLayout;

    @ViewById(R.id.rb_20)
    TextView levelTwoRadio; //额度二
    @ViewById(R.id.tv_20)
    TextView levelTwoTip;
    @ViewById(R.id.ll_20)
    LinearLayout levelTwoLayout;


    @ViewById(R.id.rb_50)
    TextView levelThreeRadio; //额度三
    @ViewById(R.id.tv_50)
    TextView levelThreeTip;
    @ViewById(R.id.ll_50)
    LinearLayout levelThreeLayout;


    @ViewById(R.id.rb_100)
    TextView levelFourRadio; //额度四
    @ViewById(R.id.tv_100)
    TextView levelFourTip;
    @ViewById(R.id.ll_100)
    LinearLayout levelFourLayout;
    @ViewById(R.id.ll_month_card)
    LinearLayout monthCardLayout;

    /**
     * Shows the two first-charge minimums, one without deposit and one with deposit, built in
     * checkLoginState.
     */
    @ViewById(R.id.tv_chong_zhi_tip)
    TextView tipText;
    /**
     * A reference to the user's config, taken from application.userInfo in checkLoginState and
     * again in every onResume.
     */
    private ConfigBean config;
    /**
     * The amount the user has selected. highlightAmount writes it, and startPayment validates and
     * charges it; it stays 0 until a level is chosen or preselected.
     */
    private double selectedAmount = 0;
    /**
     * The last level config the server returned with status 200; it is only stored here, and
     * applyLevelConfig receives it directly.
     */
    ChongConfigbean chargeConfigBean;


    /**
     * The current amounts of the four levels. These defaults are used until applyLevelConfig
     * replaces them. highlightAmount, getMinChoosableAmount and buildGiftText all compare against
     * these fields, so they must hold the same values the labels show.
     */
    int levelOne = 10;
    int levelTwo = 20;
    int levelThree = 50;
    int levelFour = 100;

    /**
     * Sent as the channel in PaymentRequest; only "alipay" and "wx" are ever assigned.
     */
    private String payType = "alipay";   //wx,alipay
    /**
     * The rounded amount of the payment last started in startPayment. onActivityResult adds it to
     * the cached balance when the payment succeeds.
     */
    double payAmount;
    boolean pendingFlag = false;

    /**
     * Runs once the views are injected. It overrides the base login check, so the super call comes
     * first; the rest sets up the screen.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setStatusBarColor(getResources().getColor(R.color.transparent));
        setBarTitle(getResources().getString(R.string.title_chong_zhi));

        // Routing checkbox taps to the same methods as the row clicks keeps both boxes and payType
        // in step, whichever view the user touches.
        alipayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAlipay();
            }
        });
        wxBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWechat();
            }
        });

        //先查询充值记录
        if (PrefsHelper.getInstance(application).getBoolean("first_chongzhi", true)) {
            // The preference is read with default true, so a fresh install asks the server. Once a
            // charge is known, the flag is false and the server is no longer asked at startup.
            checkFirstChargeFlag();
        } else {
            // The first-charge state is already known locally, so the default amount can be
            // preselected at once.
            updateChargeMode();
        }

        if (application != null && application.userInfo != null && application.userInfo.config != null) {
            config = application.userInfo.config;
            // The tip joins the no-deposit first-charge minimum and the deposit first-charge
            // minimum, each followed by the price unit string.
            tipText.setText(getResources().getString(R.string.chong_zhi_tip_1) + config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1) + getResources().getString(R.string.chong_zhi_tip_2) + config.depositFirstCharge + getResources().getString(R.string.price_unit1));
        }

    }

    /**
     * Asks the server for the user's charge history and stores in "first_chongzhi" whether the
     * list is empty. Without login it only shows a toast and makes no preselection.
     */
    private void checkFirstChargeFlag() {

        if (application != null && application.loginInfo != null) {
            ApiRequest request = new ApiRequest<ChargeListResponse>(activity,
                    "https://api.ebike.example/v1.0/payment/getCharges", new ResponseCallback<ChargeListResponse>() {

                @Override
                public void onFailure(int statusCode) {
                    Logger.debug("detail: onFail()");
                    // Even when the request fails, a preselection is still made from whatever flag
                    // is already stored.
                    updateChargeMode();
                }

                @Override
                public void onSuccess(ChargeListResponse response) {
                    if (response != null) {
                        int status = response.statusCode;
                        if (status == 200) {
                            List<ChongZhiBean> data = response.data;

                            // A null list or an empty list both count as "no charges yet" (flag
                            // true); any entry makes the flag false.
                            if (data != null) {
                                if (data.size() == 0) {
                                    PrefsHelper.getInstance(application).putBoolean("first_chongzhi", true);
                                } else {
                                    PrefsHelper.getInstance(application).putBoolean("first_chongzhi", false);
                                }
                            } else {
                                PrefsHelper.getInstance(application).putBoolean("first_chongzhi", true);
                            }
                        } else {
                            // A non-200 status leaves the stored flag unchanged.
                            showToast(response.message);
                        }
                    } else {
                        if (response != null) showToast(response.message);
                        Logger.debug("detail: data == null ");
                    }
                    // Runs after every response that reaches onSuccess, so the default amount
                    // reflects the flag just written.
                    updateChargeMode();
                }
            }, ChargeListResponse.class, null, "GET", true);

            // The same three params (mobileNo, a device id "Android_" plus the version code, and
            // the access token) are added to every request on this screen.
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            showToast(getResources().getString(R.string.toast_need_login));
        }

    }

    /**
     * 根据用户认证信息选择充值模式
     */
    private void updateChargeMode() {
        if (application.userInfo != null && application.userInfo.config != null) {
            //免押用户
            if (hasZhimaScore()) {
                if (isFirstCharge()) {
                    selectNoneDepositMinimum();
                } else {
                    selectMinimumCharge();
                }
            }
            //免押学生
            else if (isStudentAuthed()) {
                if (isFirstCharge()) {
                    selectNoneDepositMinimum();
                } else {
                    selectMinimumCharge();
                }
            }
            //实名用户
            else {
                if (isFirstCharge()) {
                    selectDepositMinimum();
                } else {
                    selectMinimumCharge();
                }
            }
        }
    }

    //根据配置控制充值界面
    private void applyLevelConfig(ChongConfigbean configbean) {

        if (configbean == null || !configbean.isValid()) {
            levelOne = 10;
            levelTwo = 20;
            levelThree = 50;
            levelFour = 100;
            levelOneLayout.setVisibility(View.VISIBLE);
            levelOneRadio.setText("" + levelOne);
            levelTwoLayout.setVisibility(View.VISIBLE);
            levelTwoRadio.setText("" + levelTwo);
            levelThreeLayout.setVisibility(View.VISIBLE);
            levelThreeRadio.setText("" + levelThree);
            levelFourLayout.setVisibility(View.VISIBLE);
            levelFourRadio.setText("" + levelFour);
            // The preselection must be redone after the levels change, because
            // getMinChoosableAmount maps thresholds onto the current level values.
            updateChargeMode();
            return;
        }

        if (configbean.getLevelOne() != 0) {
            levelOne = configbean.getLevelOne();
            levelOneLayout.setVisibility(View.VISIBLE);
            levelOneRadio.setText("" + levelOne);
        } else {
            levelOneLayout.setVisibility(View.GONE);
        }
        if (configbean.getLevelTwo() != 0) {
            levelTwo = configbean.getLevelTwo();
            levelTwoLayout.setVisibility(View.VISIBLE);
            levelTwoRadio.setText("" + levelTwo);
        } else {
            levelTwoLayout.setVisibility(View.GONE);
        }
        if (configbean.getLevelThree() != 0) {
            levelThree = configbean.getLevelThree();
            levelThreeLayout.setVisibility(View.VISIBLE);
            levelThreeRadio.setText("" + levelThree);
        } else {
            levelThreeLayout.setVisibility(View.GONE);
        }
        if (configbean.getLevelFour() != 0) {
            levelFour = configbean.getLevelFour();
            levelFourLayout.setVisibility(View.VISIBLE);
            levelFourRadio.setText("" + levelFour);
        } else {
            levelFourLayout.setVisibility(View.GONE);
        }
        updateChargeMode();
    }

    /**
     * The gift-tier config from the last successful loadRentConfig. startPayment uses it to pick a
     * rentLevelId; it is null until that request succeeds.
     */
    ChongConfig rentConfig;

    //显示赠送信息
    private void applyGiftTips(ChongConfig rentConfig) {

        if (rentConfig != null && rentConfig.getList() != null && rentConfig.getList().size() > 0) {
            if (TextUtils.isEmpty(buildGiftText(rentConfig, levelOne))) {
                levelOneTip.setVisibility(View.GONE);
            } else {
                levelOneTip.setVisibility(View.VISIBLE);
                levelOneTip.setText(buildGiftText(rentConfig, levelOne));
            }


            if (TextUtils.isEmpty(buildGiftText(rentConfig, levelTwo))) {
                levelTwoTip.setVisibility(View.GONE);
            } else {
                levelTwoTip.setVisibility(View.VISIBLE);
                levelTwoTip.setText(buildGiftText(rentConfig, levelTwo));
            }

            if (TextUtils.isEmpty(buildGiftText(rentConfig, levelThree))) {
                levelThreeTip.setVisibility(View.GONE);
            } else {
                levelThreeTip.setVisibility(View.VISIBLE);
                levelThreeTip.setText(buildGiftText(rentConfig, levelThree));
            }


            if (TextUtils.isEmpty(buildGiftText(rentConfig, levelFour))) {
                levelFourTip.setVisibility(View.GONE);
            } else {
                levelFourTip.setVisibility(View.VISIBLE);
                levelFourTip.setText(buildGiftText(rentConfig, levelFour));
            }
        }

    }

    //根据充值金额所在档位生成赠送说明，无赠送时返回空串
    private String buildGiftText(ChongConfig rentConfig, int amount) {
        if (rentConfig != null && rentConfig.getList() != null && rentConfig.getList().size() > 0) {
            List<ChongConfig.ListBean> beanList = rentConfig.getList();
            // With a single tier there is no upper bound, so any amount at or above its rentAmount
            // qualifies.
            if (beanList.size() == 1) {
                if (amount >= beanList.get(0).getRentAmount()) {
                    if ("coupon".equalsIgnoreCase(rentConfig.getType())) {
                        // The coupon text puts together the coupon count with its unit, then the
                        // per-coupon amount with the price unit, then the coupon title.
                        return getString(R.string.present) + beanList.get(0).getCouponNum() + getString(R.string.unit_zhang) + beanList.get(0).getCouponAmount() + getString(R.string.price_unit1) + getString(R.string.title_you_hui_quan);
                    }
                    if ("balance".equalsIgnoreCase(rentConfig.getType())) {
                        return getString(R.string.present) + getString(R.string.tv_speed_money) + beanList.get(0).getGiftBalance() + getString(R.string.price_unit1);
                    }
                }
            } else {
                for (int i = 0; i < rentConfig.getList().size(); i++) {
                    if (i == 0) {
                        // An amount below the first bound is below every tier, so the loop stops
                        // with no gift.
                        if (amount < rentConfig.getList().get(i).getRentAmount()) {
                            break;
                        } else if (amount >= rentConfig.getList().get(i).getRentAmount()
                                && amount < rentConfig.getList().get(i + 1).getRentAmount()) {
                            if ("coupon".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + beanList.get(i).getCouponNum() + getString(R.string.unit_zhang) + beanList.get(i).getCouponAmount() + getString(R.string.price_unit1) + getString(R.string.title_you_hui_quan);
                            }
                            if ("balance".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + getString(R.string.tv_speed_money) + beanList.get(i).getGiftBalance() + getString(R.string.price_unit1);
                            }
                            break;
                        }
                    } else if (i == rentConfig.getList().size() - 1) {//最后一个
                        if (amount >= rentConfig.getList().get(i).getRentAmount()) {
                            if ("coupon".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + beanList.get(i).getCouponNum() + getString(R.string.unit_zhang) + beanList.get(i).getCouponAmount() + getString(R.string.price_unit1) + getString(R.string.title_you_hui_quan);
                            }
                            if ("balance".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + getString(R.string.tv_speed_money) + beanList.get(i).getGiftBalance() + getString(R.string.price_unit1);
                            }
                            break;
                        }
                    } else {
                        if (amount >= rentConfig.getList().get(i).getRentAmount()
                                && amount < rentConfig.getList().get(i + 1).getRentAmount()) {
                            if ("coupon".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + beanList.get(i).getCouponNum() + getString(R.string.unit_zhang) + beanList.get(i).getCouponAmount() + getString(R.string.price_unit1) + getString(R.string.title_you_hui_quan);
                            }
                            if ("balance".equalsIgnoreCase(rentConfig.getType())) {
                                return getString(R.string.present) + getString(R.string.tv_speed_money) + beanList.get(i).getGiftBalance() + getString(R.string.price_unit1);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Loads the gift tiers and redraws the level tips. A 200 response with data is stored in
     * rentConfig. A 400 response, missing data or a failure pass null to applyGiftTips, which then
     * leaves the tips untouched; any other status does nothing.
     */
    private void loadRentConfig() {
        if (application != null && application.loginInfo != null) {
            ApiRequest request = new ApiRequest<ChongConfigResponse>(activity,
                    "https://api.ebike.example/v1.0/ebike/rentConfig/getAgentRentConfig", new ResponseCallback<ChongConfigResponse>() {

                @Override
                public void onFailure(int statusCode) {
                    applyGiftTips(null);
                }

                @Override
                public void onSuccess(ChongConfigResponse response) {
                    if (response != null) {
                        ChongConfig chongConfig = response.data;
                        if (chongConfig != null) {
                            int status = response.statusCode;
                            if (status == 200) {
                                rentConfig = chongConfig;
                                applyGiftTips(rentConfig);
                            } else if (status == 400) {
                                applyGiftTips(null);
                            }
                        } else {
                            applyGiftTips(null);
                            Logger.debug("detail: data == null ");
                        }
                    } else {
                        applyGiftTips(null);
                        Logger.debug("detail: data == null ");
                    }
                }
            }, ChongConfigResponse.class, null, "POST", false);

            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            applyGiftTips(null);
            showToast(getResources().getString(R.string.toast_need_login));
        }

    }

    /**
     * Loads the level amounts for this account. A 200 response with data is applied; 400, missing
     * data or a failure restore the defaults. Any other status leaves the levels as they are.
     * Every failure, and every success path that reaches the end, then starts loadRentConfig when
     * rentSendDisplay is on, so gift tips are computed against the levels just applied.
     */
    private void loadChargeConfig() {
        if (application != null && application.loginInfo != null) {
            ApiRequest request = new ApiRequest<ChongResponse>(activity,
                    "https://api.ebike.example/v1.0/agent/charge/getAgentChargeConfig", new ResponseCallback<ChongResponse>() {

                @Override
                public void onFailure(int statusCode) {
                    // Defaults are applied before the gift request so buildGiftText sees
                    // 10/20/50/100 rather than stale values.
                    applyLevelConfig(null);
                    if (application != null && application.userInfo != null && application.userInfo.config != null) {
                        if (application.userInfo.config.rentSendDisplay) {
                            loadRentConfig();
                        }
                    }
                }

                @Override
                public void onSuccess(ChongResponse response) {
                    if (response != null) {
                        ChongConfigbean chongConfig = response.data;
                        if (chongConfig != null) {
                            int status = response.statusCode;
                            if (status == 200) {
                                chargeConfigBean = chongConfig;
                                applyLevelConfig(chargeConfigBean);
                            } else if (status == 400) {
                                applyLevelConfig(null);
                            }
                        } else {
                            applyLevelConfig(null);
                            Logger.debug("detail: data == null ");
                        }
                    } else {
                        applyLevelConfig(null);
                        Logger.debug("detail: data == null ");
                    }
                    if (application != null && application.userInfo != null && application.userInfo.config != null) {
                        if (application.userInfo.config.rentSendDisplay) {
                            loadRentConfig();
                        }
                    }
                }
            }, ChongResponse.class, null, "POST", false);

            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            showToast(getResources().getString(R.string.toast_need_login));
        }

    }

    /**
     * Resets all four rows to the unchecked style, then marks the row whose level equals amount.
     * An amount matching no level leaves all rows unchecked, but it is still stored in
     * selectedAmount.
     */
    public void highlightAmount(int amount) {
        selectedAmount = amount;

        levelFourRadio.setTextColor(getResources().getColor(R.color.font_color));
        levelFourLayout.setBackground(getResources().getDrawable(R.drawable.button_money_unchecked));
        levelThreeRadio.setTextColor(getResources().getColor(R.color.font_color));
        levelThreeLayout.setBackground(getResources().getDrawable(R.drawable.button_money_unchecked));
        levelTwoRadio.setTextColor(getResources().getColor(R.color.font_color));
        levelTwoLayout.setBackground(getResources().getDrawable(R.drawable.button_money_unchecked));
        levelOneRadio.setTextColor(getResources().getColor(R.color.font_color));
        levelOneLayout.setBackground(getResources().getDrawable(R.drawable.button_money_unchecked));
        // The first level is tested on its own, so a value equal to levelOne and to a later level
        // marks levelOne and also the first later match.
        if (amount == levelOne) {
            levelOneLayout.setBackground(getResources().getDrawable(R.drawable.button_money_checked));
            levelOneRadio.setTextColor(getResources().getColor(R.color.bg));
        }
        if (amount == levelTwo) {
            levelTwoLayout.setBackground(getResources().getDrawable(R.drawable.button_money_checked));
            levelTwoRadio.setTextColor(getResources().getColor(R.color.bg));
        } else if (amount == levelThree) {
            levelThreeLayout.setBackground(getResources().getDrawable(R.drawable.button_money_checked));
            levelThreeRadio.setTextColor(getResources().getColor(R.color.bg));
        } else if (amount == levelFour) {
            levelFourLayout.setBackground(getResources().getDrawable(R.drawable.button_money_checked));
            levelFourRadio.setTextColor(getResources().getColor(R.color.bg));
        }

    }

    /**
     * Reads the same preference that checkFirstChargeFlag writes and onActivityResult clears; with
     * no stored value it returns true.
     */
    public boolean isFirstCharge() {
        return PrefsHelper.getInstance(application).getBoolean("first_chongzhi", true);
    }

    /**
     * True only when zmScore parses as an integer above 0. An empty or non-numeric score, or a
     * missing user, gives false; a parse error is logged and ignored.
     */
    public boolean hasZhimaScore() {
        boolean isZhimaOk = false;
        if (application != null && application.userInfo != null && !TextUtils.isEmpty(application.userInfo.zmScore)) {
            try {
                isZhimaOk = Integer.parseInt(application.userInfo.zmScore) > 0;
            } catch (Exception e) {
                Logger.debug("RefundMoneyActivity = " + e.getMessage());
            }

        }
        return isZhimaOk;
    }

    /**
     * True only when studentAuth equals "success", ignoring case.
     */
    public boolean isStudentAuthed() {
        if (application != null && application.userInfo != null && !TextUtils.isEmpty(application.userInfo.studentAuth)) {
            return "success".equalsIgnoreCase(application.userInfo.studentAuth) ? true : false;
        }
        return false;
    }

    /**
     * True when the paid deposit is at least the required deposit; equal values count as paid.
     */
    public boolean isDepositPaid() {
        if (application != null && application.userInfo != null) {
            return !(application.userInfo.deposit < application.userInfo.requireDeposit) ? true : false;
        }
        return false;
    }

    /**
     * Type 0 uses noneDepositFirstCharge as the threshold, type 1 uses depositFirstCharge, and any
     * other type uses minCharge. The result is the first level, checked in order one to four, that
     * is at or above the threshold, or 10 if none is. It is then raised to amount when amount is
     * larger. Example with levels 10/20/50/100 and threshold 30: 30 > 10 and 30 > 20, but 30 <=
     * 50, so the result is 50. With amount 10 it stays 50; with amount 100 it becomes 100.
     */
    public int getMinChoosableAmount(int type, int amount) {
        ConfigBean settings = application.userInfo.config;
        float threshold = settings.minCharge;
        if (type == 0) {
            threshold = settings.noneDepositFirstCharge;
        } else if (type == 1) {
            threshold = settings.depositFirstCharge;
        }

        int resultAmount = 10;
        if (threshold <= levelOne) {
            resultAmount = levelOne;
        } else if (threshold <= levelTwo) {
            resultAmount = levelTwo;
        } else if (threshold <= levelThree) {
            resultAmount = levelThree;
        } else if (threshold <= levelFour) {
            resultAmount = levelFour;
        }

        if (resultAmount <= amount) {
            resultAmount = amount;
        }

        Logger.info("judgeMinChooseDeposit() --" + resultAmount);
        return resultAmount;
    }

    public void selectMinimumCharge() {
        if (application.userInfo != null && application.userInfo.config != null) {
            ConfigBean settings = application.userInfo.config;
            // minCharge is cast to int only for the amount argument. For example, with minCharge
            // 15.5 the threshold 15.5 selects level 20, and the truncated 15 does not raise it.
            int minCharge = getMinChoosableAmount(2, (int) settings.minCharge);
            highlightAmount(minCharge);
            selectedAmount = minCharge;
        }

    }

    /**
     * Preselects the smallest level that covers the no-deposit first-charge minimum.
     */
    public void selectNoneDepositMinimum() {
        if (application.userInfo != null && application.userInfo.config != null) {
            ConfigBean settings = application.userInfo.config;
            int minCharge = (int) settings.noneDepositFirstCharge;
            minCharge = getMinChoosableAmount(0, minCharge);
            highlightAmount(getMinChoosableAmount(0, minCharge));
            selectedAmount = minCharge;
        }
    }

    /**
     * Preselects the smallest level that covers the deposit first-charge minimum.
     */
    public void selectDepositMinimum() {
        if (application.userInfo != null && application.userInfo.config != null) {
            ConfigBean settings = application.userInfo.config;
            int minCharge = (int) settings.depositFirstCharge;
            minCharge = getMinChoosableAmount(1, minCharge);
            highlightAmount(minCharge);
            selectedAmount = minCharge;
        }
    }

    /**
     * Row tap for the first level. On a first charge, zmScore and student users are lifted to the
     * no-deposit minimum, and users with the deposit paid are lifted to the deposit minimum. Each
     * lift comes with a toast naming the minimum, and the resulting level is highlighted. Other
     * users, and every later charge, get the tapped level; startPayment still enforces the
     * thresholds. Example: with noneDepositFirstCharge 30, tapping 10 yields 50, so the toast is
     * shown and 50 is highlighted.
     */
    @Click(R.id.ll_10)
    public void selectLevelOne() {
        // Returns without a selection when user info is loaded but has no config.
        if (application.userInfo != null && application.userInfo.config == null) {
            return;
        }

        if (isFirstCharge()) {
            if (hasZhimaScore()) { //免押
                int minChoose = getMinChoosableAmount(0, levelOne);
                if (minChoose > levelOne) {
                    showToast(getResources().getString(R.string.toast_first_chong_zhima) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);
            } else if (isStudentAuthed()) {//学生
                int minChoose = getMinChoosableAmount(0, levelOne);
                if (minChoose > levelOne) {
                    showToast(getResources().getString(R.string.student_first) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else if (isDepositPaid()) { //已交押金

                int minChoose = getMinChoosableAmount(1, levelOne);
                if (minChoose > levelOne) {
                    showToast(getResources().getString(R.string.toast_first_yajin) + application.userInfo.config.depositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else { //实名用户
                highlightAmount(levelOne);
            }
        } else {
            highlightAmount(levelOne);
        }
    }

    /**
     * Same selection rules as selectLevelOne, applied to levelTwo.
     */
    @Click(R.id.ll_20)
    public void selectLevelTwo() {

        if (application.userInfo != null && application.userInfo.config == null) {
            return;
        }

        if (isFirstCharge()) { //首次充值
            if (hasZhimaScore()) { //免押
                int minChoose = getMinChoosableAmount(0, levelTwo);
                if (minChoose > levelTwo) {
                    showToast(getResources().getString(R.string.toast_first_chong_zhima) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);
            } else if (isStudentAuthed()) {//学生
                int minChoose = getMinChoosableAmount(0, levelTwo);
                if (minChoose > levelTwo) {
                    showToast(getResources().getString(R.string.student_first) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);
            } else if (isDepositPaid()) { //已交押金
                int minChoose = getMinChoosableAmount(1, levelTwo);
                if (minChoose > levelTwo) {
                    showToast(getResources().getString(R.string.toast_first_yajin) + application.userInfo.config.depositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else { //实名用户
                highlightAmount(levelTwo);
            }
        } else {
            highlightAmount(levelTwo);
        }
    }

    /**
     * Same selection rules as selectLevelOne, applied to levelThree.
     */
    @Click(R.id.ll_50)
    public void selectLevelThree() {

        if (application.userInfo != null && application.userInfo.config == null) {
            return;
        }

        if (isFirstCharge()) {
            if (hasZhimaScore()) { //免押
                int minChoose = getMinChoosableAmount(0, levelThree);
                if (minChoose > levelThree) {
                    showToast(getResources().getString(R.string.toast_first_chong_zhima) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);
            } else if (isStudentAuthed()) {//学生
                int minChoose = getMinChoosableAmount(0, levelThree);
                if (minChoose > levelThree) {
                    showToast(getResources().getString(R.string.student_first) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else if (isDepositPaid()) { //已交押金

                int minChoose = getMinChoosableAmount(1, levelThree);
                if (minChoose > levelThree) {
                    showToast(getResources().getString(R.string.toast_first_yajin) + application.userInfo.config.depositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else { //实名用户
                highlightAmount(levelThree);
            }
        } else {
            highlightAmount(levelThree);
        }
    }

    /**
     * Same selection rules as selectLevelOne, applied to levelFour; when no level covers the
     * threshold, getMinChoosableAmount falls back to 10 or the tapped amount.
     */
    @Click(R.id.ll_100)
    public void selectLevelFour() {
        if (application.userInfo != null && application.userInfo.config == null) {
            return;
        }

        if (isFirstCharge()) {
            if (hasZhimaScore()) { //免押
                int minChoose = getMinChoosableAmount(0, levelFour);
                if (minChoose > levelFour) {
                    showToast(getResources().getString(R.string.toast_first_chong_zhima) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);
            } else if (isStudentAuthed()) {//学生
                int minChoose = getMinChoosableAmount(0, levelFour);
                if (minChoose > levelFour) {
                    showToast(getResources().getString(R.string.student_first) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else if (isDepositPaid()) { //已交押金
                int minChoose = getMinChoosableAmount(1, levelFour);
                if (minChoose > levelFour) {
                    showToast(getResources().getString(R.string.toast_first_yajin) + application.userInfo.config.depositFirstCharge + getResources().getString(R.string.price_unit1));
                }
                highlightAmount(minChoose);

            } else { //实名用户
                highlightAmount(levelFour);
            }
        } else {
            highlightAmount(levelFour);
        }
    }


    @Click(R.id.ll_alipay)
    public void selectAlipay() {
        alipayBox.setChecked(true);
        wxBox.setChecked(false);
        payType = "alipay";
    }

    @Click(R.id.ll_weixin)
    public void selectWechat() {
        wxBox.setChecked(true);
        alipayBox.setChecked(false);
        payType = "wx";
    }

    /**
     * Opens the recharge agreement in WebViewActivity_, choosing the English page when
     * application.isEnglish is true and the default page otherwise.
     */
    @Click(R.id.tv_czxy)
    public void showAgreement() {
        if (!application.isEnglish(activity)) {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getResources().getString(R.string.titile_chong_zhi_xie_yi)).showTitle(false).url("http://www.ebike.example/protocol/recharge.html").start();
        } else {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getResources().getString(R.string.titile_chong_zhi_xie_yi)).showTitle(false).url("http://www.ebike.example/protocol/rechargeEn.html").start();
        }
    }

    /**
     * Only acts when the cached balance is negative. It passes the absolute debt, taken to two
     * decimals by AppUtils.ceilToPrecision, to PayActivity_ and closes this screen. A zero or
     * positive balance does nothing.
     */
    @Click(R.id.tv_balance)
    public void payArrears() {
        if (application != null && application.userInfo != null) {
            if (application.userInfo.balance < 0) {
                double to2Money = AppUtils.ceilToPrecision(Math.abs(application.userInfo.balance), 2);
                Logger.debug("支付欠款金额：balance = " + application.userInfo.balance + "\n to2Money = " + to2Money);

                PayActivity_.createIntentBuilder(this).setMoney(to2Money).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();

                this.finish();
            }
        }
    }

    /**
     * Finds the gift tier for payAmount with the same range search as buildGiftText and returns
     * its rentLevelId. It returns 0 when the config is null or empty, or when the amount is below
     * the first tier.
     */
    private int findRentLevelId(ChongConfig rentConfig, double payAmount) {
        int rentLevelId = 0;

        if (rentConfig != null && rentConfig.getList() != null && rentConfig.getList().size() > 0) {
            List<ChongConfig.ListBean> beanList = rentConfig.getList();
            if (beanList.size() == 1) {
                if (payAmount >= beanList.get(0).getRentAmount()) {
                    rentLevelId = beanList.get(0).getRentLevelId();
                }
            } else {
                for (int i = 0; i < rentConfig.getList().size(); i++) {
                    if (i == 0) {
                        if (payAmount < rentConfig.getList().get(i).getRentAmount()) {
                            break;
                        } else if (payAmount >= rentConfig.getList().get(i).getRentAmount()
                                && payAmount < rentConfig.getList().get(i + 1).getRentAmount()) {
                            rentLevelId = beanList.get(i).getRentLevelId();
                            break;
                        }
                    } else if (i == rentConfig.getList().size() - 1) {//最后一个
                        if (payAmount >= rentConfig.getList().get(i).getRentAmount()) {
                            rentLevelId = beanList.get(i).getRentLevelId();
                            break;
                        }
                    } else {
                        if (payAmount >= rentConfig.getList().get(i).getRentAmount()
                                && payAmount < rentConfig.getList().get(i + 1).getRentAmount()) {
                            rentLevelId = beanList.get(i).getRentLevelId();
                            break;
                        }
                    }
                }
            }
        }
        return rentLevelId;

    }

    /**
     * Checks selectedAmount against the minimum for the user's category: the no-deposit
     * first-charge minimum for zmScore and student users, the deposit first-charge minimum for
     * everyone else, and minCharge after the first charge. A shortfall shows a toast and stops.
     * Otherwise it builds the PaymentRequest and posts it to the getCharge endpoint.
     */
    @Click(R.id.btn_cz)
    public void startPayment() {
        double amount = selectedAmount;   //用户选择的充值金额

        // Unlike the row handlers, there is no separate deposit-paid branch here; any user without
        // zmScore or student auth is checked against depositFirstCharge on a first charge.
        if (hasZhimaScore()) { //免押
            if (isFirstCharge()) {
                if (application.userInfo.config != null && amount < application.userInfo.config.noneDepositFirstCharge) {
                    showToast(getResources().getString(R.string.toast_first_chong_zhima) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
            } else {
                if (application.userInfo.config != null && amount < application.userInfo.config.minCharge) {
                    showToast(getResources().getString(R.string.toast_chong_tip) + application.userInfo.config.minCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
            }
        } else if (isStudentAuthed()) { //学生
            //首次充值
            if (isFirstCharge()) {
                if (application.userInfo != null && application.userInfo.config != null && amount < application.userInfo.config.noneDepositFirstCharge) {
                    showToast(getResources().getString(R.string.student_first) + application.userInfo.config.noneDepositFirstCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
                //非首次充值
            } else {
                if (application.userInfo != null && application.userInfo.config != null && amount < application.userInfo.config.minCharge) {
                    showToast(getResources().getString(R.string.toast_chong_tip) + application.userInfo.config.minCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
            }
        } else { //普通用户
            if (isFirstCharge()) { //首次充值
                if (application.userInfo != null && application.userInfo.config != null && amount < application.userInfo.config.depositFirstCharge) {
                    showToast(getResources().getString(R.string.toast_first_yajin) + application.userInfo.config.depositFirstCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
            } else { //非首次充值
                if (application.userInfo != null && application.userInfo.config != null && amount < application.userInfo.config.minCharge) {
                    showToast(getResources().getString(R.string.toast_chong_tip) + application.userInfo.config.minCharge + getResources().getString(R.string.price_unit1));
                    return;
                }
            }
        }


        // payAmount keeps the value that round2 returns; onActivityResult later credits this
        // value.
        payAmount = round2(amount);
        Logger.debug(amount + "支付金额：" + payAmount);

        // The payment amount is sent in hundredths: the value from ceilToPrecision(…, 2) times
        // 100, cut to an int. A whole amount such as 50 becomes 5000.
        int amountInCents = (int) (AppUtils.ceilToPrecision(Math.abs(payAmount), 2) * 100);

        if (application.userInfo != null && application.userInfo.config != null) {

            PaymentRequest paymentRequest = new PaymentRequest(payType, amountInCents, "2");

            if (application != null && application.userInfo != null && application.userInfo.config != null) {
                // When gift display is on, the request carries bizType "rentSend" and the matching
                // rentLevelId. If rentConfig was never loaded, the id is "0".
                if (application.userInfo.config.rentSendDisplay) {
                    paymentRequest.setBizType("rentSend");
                    HashMap<String, String> param = new HashMap<>();
                    param.put("rentLevelId", "" + findRentLevelId(rentConfig, payAmount));
                    paymentRequest.setExtra(param);
                }
            }

            Map params = new HashMap<>();
            // The whole request goes to the server as one JSON string under the "data" form field.
            params.put("data", new Gson().toJson(paymentRequest));

            ApiRequest request = new ApiRequest<AlipayResponse>(this, "https://api.ebike.example/v1.0/payment/getCharge",
                    new ResponseCallback<AlipayResponse>() {
                        @Override
                        public void onSuccess(AlipayResponse response) {
                            if (response == null) {
                                return;
                            }
                            int status = response.statusCode;
                            if (status == 200) {
                                // On status 200 the server's data object is serialized back to
                                // JSON and handed to Pingpp together with the URL scheme. The
                                // outcome comes back through onActivityResult with
                                // Pingpp.REQUEST_CODE_PAYMENT.
                                String json = new Gson().toJson(response.data); // 由服务端生成的用于调起支付的 json 字符串
                                String scheme = "qwalletXXXXXXX"; //URL Schemes，必要
                                Pingpp.createPayment(ChongZhiActivity.this, json, scheme);
                            } else {
                                showToast(response.message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                        }
                    }, AlipayResponse.class, params, "POST", true);

            // The login fields are added without a null check on application.loginInfo, so this
            // method relies on the screen being reached only while logged in.
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);

            RequestManager.getInstance().addRequest(request);
        }
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }


    /**
     * Handles only the Pingpp payment request with RESULT_OK. On "success" it clears the
     * first-charge flag, so later charges use minCharge. It then adds payAmount to the cached
     * balance with MoneyUtil.add and refreshes the user info from the server; any other result
     * shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                if (result.equals("success")) {
                    showToast(getString(R.string.toast_pay_success));
                    PrefsHelper.getInstance(application).putBoolean("first_chongzhi", false);

                    //本地更新余额
                    if (application.userInfo != null) {
                        // The local balance is updated at once, so the new amount shows even if
                        // the refresh request below fails.
                        application.userInfo.balance = MoneyUtil.add(payAmount, application.userInfo.balance);
                        application.setUserInfo(application.userInfo);
                        Logger.debug("付款：" + payAmount + "\n余额" + application.userInfo.balance);
                    }

                    refreshUserInfo(activity);

                } else {
                    showToast(getString(R.string.chong_zhi_fail));
                }
                Logger.debug(result);
            }
        }
    }

    /**
     * Runs each time the screen resumes, so the level amounts and the preselection are reloaded
     * after returning from other screens, including the payment flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (application != null && application.userInfo != null && application.userInfo.config != null) {
            config = application.userInfo.config;
        }
        loadChargeConfig();
    }


    /**
     * Fetches the current user info. On a 200 response with data it replaces the application's
     * copy and closes the screen. A failure or any other status leaves the screen open with the
     * locally updated balance. Without loginInfo nothing is sent.
     */
    public void refreshUserInfo(Context context) {

        if (application.loginInfo == null)
            return;

        HashMap<String, String> param = new HashMap<String, String>();

        ApiRequest request = new ApiRequest<UserInfoResponse>(context, "https://api.ebike.example/v1.0/userInfo/getInfo", new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {

                if (response != null && response.data != null) {

                    if (response.statusCode == 200) {
                        UserInfo userInfo = response.data;
                        application.setUserInfo(userInfo);
                        // Closing the screen happens only after fresh user info is stored, so the
                        // screen the user returns to reads the updated data.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {
            }
        }, UserInfoResponse.class, param, "GET", true);

        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);

    }

}
