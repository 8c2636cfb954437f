/*
 * Base activity that wraps its context with LocaleHelper, registers itself in ActivityCollector
 * from onCreate until onDestroy, forwards pause and resume to JPush, and serves as the BarHelper
 * callback. Subclasses override shouldCheckLogin to require a login; checkLoginState then handles
 * the redirect and binds the bar to the window's root view.
 */
package com.ralrevel.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.util.BarHelper;
import com.ralrevel.android.util.LocaleHelper;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.base.BaseFrameActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BaseActivity extends BaseFrameActivity implements BarHelper.ViewCallback {

    public BarHelper barHelper = new BarHelper();
    public MyApplication application;
    public Context activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the base class attaches it, so this activity's resources
        // use what LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    @Override
    public void onAvatarClick(ImageView view) {

    }

    @Override
    public void onBackClick(ImageView view) {
        // Only the back button has a default action; the other bar callbacks do nothing unless a
        // subclass overrides them.
        finish();
    }

    @Override
    public void onSearchClick(ImageView view) {

    }

    @Override
    public void onTitleClick(TextView view) {

    }

    @Override
    public void onMenuClick(ImageView view) {

    }

    @Override
    public void onFilterClick(ImageView view) {

    }

    @Override
    public void onShareClick(ImageView view){

    }

    public double round2(double value) {
        // RoundingMode.UP rounds away from zero: 1.231 becomes 1.24 and -1.231 becomes -1.24.
        // BigDecimal.valueOf works from the double's shortest string form, so 0.1 stays 0.1.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.UP).doubleValue();
    }


    public boolean shouldCheckLogin() {
        // Defaults to no login check, so checkLoginState only binds the bar.
        return false;
    }

    // Sends the user back to the login screen when this page needs a login, then binds the bar to the root view.
    public void checkLoginState() {
        if (shouldCheckLogin()) {
            if (MyApplication.getInstance().isNotLoggedIn()) {
                finish();
                // The flag is set before the login screen starts.
                MyApplication.redirectingToLogin = true;
                LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
            }
        }
        barHelper.bindView(getWindow().getDecorView().getRootView(), true);
        barHelper.setCallback(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        activity = this;
        // Paired with the removal in onDestroy.
        ActivityCollector.getInstance().addActivity(this);
    }

    protected void navigateTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void navigateToTab(Class<?> cls, int tab) {
        Intent intent = new Intent(this, cls);
        // The receiving activity reads the tab index from the "tab" extra.
        intent.putExtra("tab", tab);
        startActivity(intent);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }

    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    public void setBarTitle(String title) {
        // Calls are skipped if a subclass has set barHelper to null.
        if (barHelper != null) {
            barHelper.setTitle(title);
        }
    }

    public void setStatusBarColor(int color) {
        if (barHelper != null) {
            barHelper.setStatusBarColor(color);
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

}
