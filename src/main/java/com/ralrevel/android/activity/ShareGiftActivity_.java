/*
 * Binds the views and click handlers for ShareGiftActivity. onCreate installs its own notifier
 * while init_ registers the listener, then restores the previous one and sets the layout. Each
 * setContentView variant notifies that listener, which calls onViewChanged. onViewChanged looks up
 * the two text views, wires the rule and share clicks, and then calls checkLoginState.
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

public final class ShareGiftActivity_ extends ShareGiftActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes registerOnViewChangedListener in init_ attach
        // to it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which fires onViewChanged.
        setContentView(R.layout.activity_shared_gift);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super has inflated the layout means the lookups find real views.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // tv_status and tv_num fill statusText and inviteCodeText; each is null if the layout
        // lacks that id.
        statusText = ((TextView) hasViews.internalFindViewById(R.id.tv_status));
        inviteCodeText = ((TextView) hasViews.internalFindViewById(R.id.tv_num));
        View view_tv_rule = hasViews.internalFindViewById(R.id.tv_rule);
        View view_btn_shared = hasViews.internalFindViewById(R.id.btn_shared);
        // A listener is attached only when the view exists.
        if (view_tv_rule!= null) {
            view_tv_rule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openShareRule();
                }

            }
            );
        }
        if (view_btn_shared!= null) {
            view_btn_shared.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareToWeChat();
                }

            }
            );
        }
        // Runs only after the fields and listeners are set, and runs again on every content-view
        // change.
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched T fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

}
