/*
 * Shows the logged-in user's gift balance, read from application.userInfo in onResume so the value
 * refreshes each time the screen returns to the foreground; the bar title is set in
 * checkLoginState once the views are bound.
 */
package com.ralrevel.android.activity;

import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gift_balance)
public class GiftBalanceActivity extends BaseActivity {

    @ViewById
    TextView balanceText;


    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_my_red));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no userInfo the text keeps its previous content; concatenating with "" always
        // passes a String to setText.
        if (application != null && application.userInfo != null) {
            balanceText.setText("" + application.userInfo.giftBalance);
        }

    }
}
