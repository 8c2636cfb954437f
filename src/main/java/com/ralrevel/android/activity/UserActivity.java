/*
 * Drives the signed-in user's profile screen: it shows the name, avatar, balance, ride count and a
 * four-step onboarding progress bar, and routes taps on menu items to other screens. After the
 * views are bound, checkLoginState fills the header, balance and ride count. onResume rebuilds the
 * progress bar and the auth widgets from AppUtils.getUserStep, and the other methods read that
 * same step value to choose what to show or where to go. Most menu taps send a logged-out user to
 * LoginActivity_ first. The invite item copies a bundled logo to a file before the share panel
 * opens, and asks for storage permission first where needed.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.model.StepBean;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.ConsumeOrderResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.FileHelper;
import com.ralrevel.android.util.ImageOptions;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user)
public class UserActivity extends BaseActivity {

    /**
     * Avatar target; refreshUserInfo loads the remote image into it and falls back to the default
     * head drawable when loading fails.
     */
    @ViewById
    ImageView headImage;
    @ViewById
    TextView userNameText;
    @ViewById(R.id.step_view)
    HorizontalStepView stepView;
    /**
     * updateLayoutVisibility always shows exactly one of these two layouts, based on whether the
     * user step has reached 4.
     */
    @ViewById
    LinearLayout unauthLayout, authLayout;
    @ViewById
    RelativeLayout contentLayout;

    /**
     * Shows the authorised/not-authorised label that refreshAuthStatus sets, with an icon only in
     * the authorised state.
     */
    @ViewById(R.id.tv_login_or_not)
    TextView loginStatusText;

    /**
     * Filled only by the success callback in loadAccountInfo, so it keeps its previous text while
     * the request is pending or after it fails.
     */
    @ViewById(R.id.tv_ride_num)
    TextView rideNumText;
    @ViewById(R.id.tv_balance_num)
    TextView balanceText;


    /**
     * Does nothing until the application holds a UserInfo, so a logged-out or not-yet-loaded user
     * leaves the balance text as it is. The shown figure combines balance and giftBalance through
     * MoneyUtil, and the price unit string is appended after it.
     */
    private void updateBalance() {
        if (application != null && application.userInfo != null) {
            UserInfo info = application.userInfo;
            String yuan = getString(R.string.price_unit1);
            String priceValue = MoneyUtil.formatBalance(info.balance, info.giftBalance);
            balanceText.setText(priceValue + yuan);
        }
    }

    /**
     * Concatenating with an empty string forces the String overload of setText; passing the int
     * directly would call setText(int), which treats the value as a string resource id.
     */
    private void showRideNum(int num) {
        rideNumText.setText("" + num);
    }

    /**
     * Returns early when logged out because the request parameters read mobileNo and accessToken
     * from loginInfo. The ride count is the size of the returned list: three orders show "3", and
     * a null list shows "0". A null response, a status other than 200, or a failure leaves the
     * text unchanged.
     */
    private void loadAccountInfo() {
        if (application.isNotLoggedIn()) {
            return;
        }
        HashMap params = new HashMap<>();
        ApiRequest req = new ApiRequest<>(this,
                "https://api.bikeapp.example/v1.0/userInfo/getAccounts",
                new ResponseCallback<ConsumeOrderResponse>() {
                    @Override
                    public void onSuccess(ConsumeOrderResponse response) {
                        if (response != null && response.statusCode == 200) {
                            List<ConsumeOrder> orders = response.data;
                            if (orders != null) {
                                showRideNum(orders.size());
                            } else {
                                showRideNum(0);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int requestId) {

                    }
                },
                ConsumeOrderResponse.class, params, "GET", false);
        // Parameters are added after construction but before the request is queued, so they go out
        // with this GET.
        req.addParam("mobileNo", application.loginInfo.mobileNo);
        req.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        req.addParam("accesstoken", application.loginInfo.accessToken);

        RequestManager.getInstance().addRequest(req);

    }

    private void refreshStepView() {
        refreshUserInfo();
        List<StepBean> stepsBeanList = new ArrayList<>();

        // The step is read once here and drives both the switch below and, through the two calls
        // that follow, the auth label and layout visibility.
        final int step = AppUtils.getUserStep(activity, application);
        StepBean stepBean0;
        StepBean stepBean1;
        StepBean stepBean2 ;
        StepBean stepBean3;

        // refreshUserInfo above already calls refreshAuthStatus, so the label is set twice on each
        // resume; both calls read the same step value.
        refreshAuthStatus();
        updateLayoutVisibility();

        // Steps below the current one get 1, the current one gets 0 and later ones get -1. For
        // step 2 the four beans are 1, 1, 0, -1. Step 4 marks all four with 1, and any other
        // value, including negatives, marks all with -1.
        switch (step) {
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
        // step texts, text size, colours and indicator icons
        stepView.setStepViewTexts(stepsBeanList).setTextSize(12).setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(activity, R.color.bg)).setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color))
                .setStepViewComplectedTextColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color)).setStepViewUnComplectedTextColor(ContextCompat.getColor(activity, R.color.progress_unchoose_color))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(activity, R.drawable.ok)).setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(activity, R.drawable.dot_default))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(activity, R.drawable.question));

        // The view is re-laid out and redrawn after its data changes, because onResume calls this
        // method every time and the step may have moved on since the last pass.
        stepView.requestLayout();
        stepView.invalidate();
    }


    public void refreshUserInfo() {
        refreshAuthStatus();
        if (MyApplication.getInstance().isNotLoggedIn()) {
            userNameText.setText(getString(R.string.tip_not_login));
        } else {
            if (application.userInfo != null) {
                userNameText.setText(application.userInfo.userName);
                if (application.userInfo.userImgurl != null) {
                    Logger.log("url image == " + application.userInfo.userImgurl);
                    ImageLoader.getInstance().displayImage("http://" + application.userInfo.userImgurl, headImage, ImageOptions.getDisplayOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            Logger.log("onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            Logger.log("onLoadingFailed");
                            // Replaces whatever the loader left in the view with the bundled
                            // default avatar, so a broken URL never leaves an empty image.
                            headImage.setImageResource(R.drawable.icon_defalut_head);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {
                            Logger.log("onLoadingCancelled");
                        }
                    });
                }

            }
        }
    }


    @Override
    public void onAvatarClick(ImageView target) {
        if (MyApplication.getInstance().isNotLoggedIn()) {
            navigateTo(LoginActivity_.class);
        } else {
            navigateTo(MoreActivity_.class);
        }
    }

    @Override
    public void onShareClick(ImageView target) {
        if (MyApplication.getInstance().isNotLoggedIn()) {
            navigateTo(LoginActivity_.class);
        } else {
            navigateTo(SettingActivity_.class);
        }
    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        barHelper.setRightIcon(R.drawable.titlebar_setting);
        barHelper.setLeftIcon(R.drawable.titlebar_kefu);
        setStatusBarColor(getResources().getColor(R.color.transparent));

        setBarTitle(getString(R.string.menu_my_info));

        refreshUserInfo();
        updateBalance();
        loadAccountInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 102 is the request code that requestWritePermission uses. The share flow only continues
        // when exactly one result comes back and it is granted. Any denial shows a toast and
        // closes this activity.
        if (requestCode == 102) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareLogoAndShare();
            } else {
                ToastUtils.show(activity, R.string.permission_write_rationale_not);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebuilding on every resume lets the progress bar and auth widgets reflect steps the user
     * completed on other screens, such as login or ID verification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshStepView();
    }

    /**
     * Only views whose ids are listed in this annotation reach this method. A listed id with no
     * matching case below is ignored.
     */
    @Click({2131296711, 2131296736, 2131296721, 2131296509, 2131296740, 2131296601, 2131296602, 2131296603, 2131296604,
            2131296606, 2131296607, 2131296608, 2131296609, 2131296611})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_creditScore:  //credit score
                // Every gated case follows the same pattern: a logged-out user goes to
                // LoginActivity_ instead of the item's own screen.
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(CreditNumberActivity_.class);
                }
                break;
            case R.id.headImg:
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(PersionInfoActivity_.class);
                }
                break;
            case R.id.ll_myOrder:  //order
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(ChongAndHuaActivity.class);
                }
                break;
            case R.id.item_wallet:  //wallet
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(WalletActivity_.class);
                }
                break;
            case R.id.item_message:  //message
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(MsgActivity_.class);
                }
                break;
            case R.id.item_card_store:  //Card store
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(CardStoreActivity_.class);
                }
                break;
            case R.id.item_activity:
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(RescueListActivity_.class);
                }
                break;
            case R.id.item_invite:  //invite
                // From Android M on, write access is a runtime permission, so a missing grant goes
                // through requestWritePermission and resumes in onRequestPermissionsResult. On
                // older versions the permission is granted at install time, so sharing starts at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission();
                    } else {
                        prepareLogoAndShare();
                    }
                } else {
                    prepareLogoAndShare();
                }
                break;
            case R.id.item_kefu: {
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                } else {
                    navigateTo(MoreActivity_.class);
                }
                break;
            }

            // The laws page has no login gate. The language check only picks which of the two
            // pages to open.
            case R.id.item_laws: {
                if (!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.law)).showTitle(false).url("http://www.bikeapp.example/protocol/law/lawList.html").start();
                } else {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.law)).showTitle(false).url("http://www.bikeapp.example/protocol/law/lawListEn.html").start();
                }
                break;
            }
            case R.id.item_ccoperation: {
                // The explicit break skips the web page, so a logged-out user only sees the login
                // screen.
                if (MyApplication.getInstance().isNotLoggedIn()) {
                    navigateTo(LoginActivity_.class);
                    break;
                }
                if (!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.corperate)).showTitle(false).url("http://www.bikeapp.example/wxPublic/guide/join.html").start();
                } else {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.corperate)).showTitle(false).url("http://www.bikeapp.example/wxPublic/guide/joinEn.html").start();
                }
                break;
            }

            // Settings is opened without checking login, unlike onShareClick.
            case R.id.item_setting: {
                navigateTo(SettingActivity_.class);
                break;
            }
            case R.id.ll_goAuth: {
                this.onAuthClicked();
                break;
            }
        }
    }


    /**
     * Only step 4 counts as authorised. setBounds is required because setCompoundDrawables uses
     * the drawable's own bounds, and without them the icon would not be drawn. Other steps clear
     * the icon so an earlier authorised state does not linger.
     */
    public void refreshAuthStatus() {
        if (4 == AppUtils.getUserStep(activity, application)) {
            loginStatusText.setText(getString(R.string.yajin_authed));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_authed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loginStatusText.setCompoundDrawables(null, null, drawable, null);
        } else {
            loginStatusText.setText(getString(R.string.text_no_credit));
            loginStatusText.setCompoundDrawables(null, null, null, null);
        }
    }

    public void prepareLogoAndShare() {
        // The share panel reads its image from this file, so the bundled icon is copied out once.
        // Later calls skip straight to the dialog.
        if (!FileHelper.fileExists("dd_logo.png")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    File file = FileHelper.getFile("dd_logo.png", true);
                    // Copies in 4 KB chunks until read returns -1. The copy runs on a background
                    // thread so the asset read and file write stay off the UI thread.
                    try {
                        is = activity.getAssets().open("icon.png");
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024 * 4];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted from the finally block, so the share panel still opens on the UI
                        // thread even if the copy threw.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShareDialog();
                            }
                        });
                    }
                }
            }).start();
        } else {
            showShareDialog();
        }
    }


    /**
     * Each step opens the screen for the next onboarding stage: 0 opens login, 1 ID verification,
     * 2 LiuChengActivity_, 3 ChongZhiActivity_, and 4 only shows a tip. Any other value does
     * nothing.
     */
    public void onAuthClicked() {
        switch (AppUtils.getUserStep(activity, application)) {
            case 0: {
                navigateTo(LoginActivity_.class);
                break;
            }
            case 1: {
                navigateTo(AuthCardIdActivity_.class);
                break;
            }
            case 2: {
                navigateTo(LiuChengActivity_.class);
                break;
            }
            case 3: {
                navigateTo(ChongZhiActivity_.class);
                break;
            }
            case 4: {
                showToast(getString(R.string.toast_use_bike_tip));
            }

        }
    }

    /**
     * The image path comes from the same FileHelper.getFile call that prepareLogoAndShare writes
     * to, so it must name the same file.
     */
    public void showShareDialog() {
        // fill in the share content and show the share panel
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.share_title));
        oks.setTitleUrl("http://www.bikeapp.example");
        oks.setText(getString(R.string.share_text));
        oks.setImagePath(FileHelper.getFile("dd_logo.png", true).getAbsolutePath());
        oks.setUrl("http://www.bikeapp.example");
        oks.setComment("这个应用真好用");
        oks.setSite(getString(R.string.share_title));
        oks.setSiteUrl("http://www.bikeapp.example");

        oks.show(activity);
    }


    /**
     * When the system says a rationale is due, the request waits until the user taps the snackbar
     * action; otherwise it is made straight away. Either way the answer arrives in
     * onRequestPermissionsResult under code 102.
     */
    public void requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar
                    .make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_write_rationale), Snackbar.LENGTH_INDEFINITE)
                    .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(UserActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    102);
                        }
                    })
                    .show();

        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);

        }
    }

    /**
     * Any step below 4, including negative values, counts as unauthorised. Clickability is
     * switched together with visibility, so only the layout on screen takes clicks.
     */
    public void updateLayoutVisibility() {
        int step = AppUtils.getUserStep(activity, application);
        if (step < 4) {
            unauthLayout.setVisibility(View.VISIBLE);
            authLayout.setVisibility(View.GONE);
            authLayout.setClickable(false);
            unauthLayout.setClickable(true);
        } else {
            unauthLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.VISIBLE);
            authLayout.setClickable(true);
            unauthLayout.setClickable(false);
        }
    }
}
