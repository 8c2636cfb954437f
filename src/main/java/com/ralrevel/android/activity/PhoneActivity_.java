/*
 * Wires PhoneActivity to its layout. During onCreate, this instance's notifier is made current so
 * that registration reaches it. The previous notifier is then restored and the layout is set.
 * Every setContentView call fires onViewChanged, which binds listView, attaches the hotline click,
 * and then calls initViews. As a result, initViews runs each time the content view is set, and
 * only after binding.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneActivity_ extends PhoneActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is restored after super.onCreate, so registration inside init_ and
        // super.onCreate lands on viewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_phone_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView has to be assigned before initViews runs, because initViews calls setAdapter on
        // it.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        View hotlineView = hasViews.internalFindViewById(R.id.ll_pt_phone);
        // The hotline handler is skipped when the layout has no ll_pt_phone view.
        if (hotlineView != null) {
            hotlineView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhoneActivity_.this.callHotline();
                }
            });
        }
        initViews();
    }

}
