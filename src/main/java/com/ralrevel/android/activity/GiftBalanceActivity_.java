/*
 * Subclass that binds GiftBalanceActivity's balance text: onCreate swaps in this instance's
 * notifier during super.onCreate, then sets the layout, and each setContentView override triggers
 * onViewChanged.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftBalanceActivity_ extends GiftBalanceActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set at the end of onCreate, so balanceText is bound before onResume reads
        // it.
        setContentView(R.layout.activity_gift_balance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // balanceText comes from R.id.tv_money.
        balanceText = (TextView) hasViews.internalFindViewById(R.id.tv_money);
        // Runs after the field is assigned, so the title is set on a bound screen.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }
}
