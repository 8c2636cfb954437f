/*
 * Serves as the help and service menu. After the views are bound, checkLoginState sets the title,
 * prepares the chat service, builds two lists of help items and shows the refund row only for a
 * user with a deposit. One click handler covers every row. Each row opens a native screen or a web
 * page in the app's current language. The online service row, the chat button and the refund row
 * require login and send a logged-out user to LoginActivity_ instead.
 */
package com.ralrevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ChildItem;
import com.ralrevel.android.util.AppUtils;
import com.v5kf.client.lib.V5ClientAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_more_layout)
public class MoreActivity extends BaseActivity {
    /**
     * Keys 0 and 1 hold the item lists for the titles at the same positions in titles.
     */
    private Map<Integer, List<ChildItem>> childItems;
    private List<String> titles;

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_user_guide));
        // The chat service is prepared each time this runs, before submitBtn can open it.
        AppUtils.initChatService(activity,application);

        loadHelpItems();
        // The refund row shows only to a user with a deposit.
        findViewById(R.id.ll_refund).setVisibility(application.userInfo != null && application.userInfo.deposit > 0
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Static and package-visible so other classes in this package can open the chat without an
     * instance of this activity.
     */
    static void openChatService(Context context) {
        V5ClientAgent agent = V5ClientAgent.getInstance();
        Bundle args = new Bundle();
        // The chat opens with zero earlier messages loaded, in question mode, with voice input and
        // avatars on.
        args.putInt("numOfMessagesOnOpen", 0);
        args.putInt("clientOpenMode", V5ClientAgent.ClientOpenMode.clientOpenModeQuestion.ordinal());
        args.putString("clientOpenParam", "APP开场白");
        args.putBoolean("enableVoice", true);
        args.putBoolean("showAvatar", true);

        // The application context is passed on, not the caller, so the chat screen keeps no
        // reference to the calling activity.
        agent.startV5ChatActivityWithBundle(context.getApplicationContext(), args);
    }

    /**
     * 加载各个列表项
     */
    private void loadHelpItems() {
        // Both collections are rebuilt on every call, so repeated calls replace them and do not
        // add duplicates.
        titles = new ArrayList<>();
        titles.add(getString(R.string.help_normal)); // 常见问题
        titles.add(getString(R.string.title_user_guide)); // 新手引导

        List<ChildItem> commonProblems = new ArrayList<>();
        commonProblems.add(new ChildItem(getString(R.string.regist_and_auth_prob)));
        commonProblems.add(new ChildItem(getString(R.string.yajin_and_chongzhi_prob)));
        commonProblems.add(new ChildItem(getString(R.string.huan_che_prob)));
        commonProblems.add(new ChildItem(getString(R.string.use_bike_prob)));

        List<ChildItem> userGuideProblems = new ArrayList<>();
        userGuideProblems.add(new ChildItem(getString(R.string.title_credit_rule)));
        userGuideProblems.add(new ChildItem(getString(R.string.title_price_rule)));
        userGuideProblems.add(new ChildItem(getString(R.string.title_use_rule)));
        userGuideProblems.add(new ChildItem(getString(R.string.help_one_key)));
        userGuideProblems.add(new ChildItem(getString(R.string.title_user_rule)));
        userGuideProblems.add(new ChildItem(getString(R.string.title_ablout_us)));



        childItems = new HashMap<>();
        // The keys match the titles order: the common-problem items are under 0 and the user-guide
        // items under 1.
        childItems.put(0, commonProblems);
        childItems.put(1, userGuideProblems);
    }


    @Click( {R.id.ll_apply,R.id.ll_often_problem,R.id.ll_use_guide,R.id.ll_calculate,
            R.id.ll_protocal_problem,R.id.ll_feedback_problem,R.id.ll_credit_problem,
            R.id.ll_online_kefu, R.id.ll_error_upload, R.id.ll_company_problem,
            R.id.ll_huanche_problem, R.id.submitBtn, R.id.submitPhoneBtn,
            R.id.ll_refund}
    )
    public void onViewClicked(View view) {
        // Web rows choose the English page when isEnglish is true and the default page otherwise;
        // native rows open a screen through navigateTo whatever the language.
        switch (view.getId()) {
            case R.id.ll_online_kefu:
                // Unlike the other web rows, this one requires login first.
                if(!MyApplication.getInstance().isNotLoggedIn()){
                    if(!application.isEnglish(activity)) {
                        WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.corperate)).showShare(false).url("http://www.ebike-app.example/wxPublic/guide/join.html").start();
                    }else{
                        WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.corperate)).showShare(false).url("http://www.ebike-app.example/wxPublic/guide/joinEn.html").start();
                    }
                }else{
                    navigateTo(LoginActivity_.class);
                }
                break;
            case R.id.ll_error_upload:   // 错误上报
                navigateTo(ErrorUploadActivity_.class);
                break;
            case R.id.ll_huanche_problem:  // 快捷唤车
                navigateTo(ItemActivity_.class);
                break;
            case R.id.ll_often_problem: // 常见问题
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.common_problem)).showShare(false).url("https://www.ebike-app.example/protocol/comProblem.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.common_problem)).showShare(false).url("https://www.ebike-app.example/protocol/comProblemEn.html").start();
                }
                break;
            case R.id.ll_apply: // 园区申请
                navigateTo(AplayParkActivity_.class);
                break;

            case R.id.ll_use_guide: // 使用界面
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.use_liu)).showShare(false).url("http://www.ebike-app.example/protocol/use2.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.use_liu)).showShare(false).url("http://www.ebike-app.example/protocol/useEn2.html").start();

                }
                break;
            case R.id.ll_calculate: // 计费规则
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_price_rule)).showShare(false).url("http://www.ebike-app.example/protocol/priceIntro.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_price_rule)).showShare(false).url("http://www.ebike-app.example/protocol/priceIntroEn.html").start();
                }

                break;

            case R.id.ll_protocal_problem: // 法律法规
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.law)).showShare(false).url("http://www.ebike-app.example/protocol/law/lawList.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.law)).showShare(false).url("http://www.ebike-app.example/protocol/law/lawListEn.html").start();
                }
                break;
            case R.id.ll_feedback_problem://意见反馈
                navigateTo(FeedBackActivity_.class);
                break;
            case R.id.submitPhoneBtn:
                navigateTo(PhoneActivity_.class);
                break;
            case R.id.ll_company_problem:// 关于我们
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_ablout_us)).showShare(false).url("https://www.ebike-app.example/protocol/aboutMe.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_ablout_us)).showShare(false).url("https://www.ebike-app.example/protocol/aboutMeEn.html").start();
                }
                break;
            case R.id.ll_credit_problem:
                if(!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_credit_rule)).showShare(false).url("https://www.ebike-app.example/protocol/creditRule.html").start();
                }else{
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_credit_rule)).showShare(false).url("https://www.ebike-app.example/protocol/creditRuleEn.html").start();
                }
                break;
            case R.id.submitBtn:
                // The chat opens only for a logged-in user; otherwise the login screen opens.
                if(!MyApplication.getInstance().isNotLoggedIn()){
                    openChatService(this);
                }else{
                    navigateTo(LoginActivity_.class);
                }
                break;
            case R.id.ll_refund: {  //退款
                // Login is checked first; a logged-in user whose userInfo is still null gets no
                // response at all.
                if(!MyApplication.getInstance().isNotLoggedIn()){
                    if(application!=null&&application.userInfo!=null) {
                        // The deposit is checked again here, because it can change after
                        // checkLoginState set the row's visibility. A deposit of 0 shows the
                        // not-supported toast instead of opening the refund screen.
                        if (application.userInfo.deposit > 0) {
                            // CLEAR_TOP makes an existing RefundMoneyActivity in the task come
                            // forward, and the activities above it are closed instead of a second
                            // copy being stacked.
                            RefundMoneyActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                        } else {
                            showToast(getString(R.string.toast_yajin_not_support));
                        }
                    }
                }else{
                    navigateTo(LoginActivity_.class);
                }
                break;
            }
            default:
                break;
        }
    }
}
