/*
 * Binds the layout's views into ShareQuanActivity's fields, attaches click listeners that forward
 * to onViewClicked, and then calls checkLoginState. onCreate registers this instance with its own
 * OnViewChangedNotifier around super.onCreate and then sets the layout. Every setContentView
 * overload fires notifyViewChanged, which leads to onViewChanged.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareQuanActivity_ extends ShareQuanActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during onCreate and fires them whenever the content view
     * changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current static one so that registerViewListener adds
        // to it, then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, and the overridden setContentView then
        // triggers onViewChanged to bind the fields.
        setContentView(R.layout.activity_share_quan);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content view in any form rebinds all fields and
        // listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topMoney = ((TextView) hasViews.internalFindViewById(R.id.tv_top_money));
        qiang = ((TextView) hasViews.internalFindViewById(R.id.tv_qiang));
        chance = ((TextView) hasViews.internalFindViewById(R.id.tv_chance));
        goText = ((TextView) hasViews.internalFindViewById(R.id.tv_go));
        totalMoney = ((TextView) hasViews.internalFindViewById(R.id.tv_total_money));
        unfinishedShare = ((TextView) hasViews.internalFindViewById(R.id.tv_unfinished_share));
        finishedShare = ((TextView) hasViews.internalFindViewById(R.id.tv_finished_share));
        shareButton = ((Button) hasViews.internalFindViewById(R.id.btn_share));
        ruleDetail = ((TextView) hasViews.internalFindViewById(R.id.rule_detail));
        redLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_red));
        // tv_myshare has no field in the activity and is looked up only here to attach its click
        // listener.
        View view_myshare = hasViews.internalFindViewById(R.id.tv_myshare);
        // A view missing from the layout leaves its field null and gets no listener.
        if (redLayout != null) {
            redLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (goText != null) {
            goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (view_myshare != null) {
            view_myshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        // Called last so that checkLoginState, marked @AfterViews, sees bound fields; it runs
        // again on every content-view change.
        checkLoginState();
    }

}
