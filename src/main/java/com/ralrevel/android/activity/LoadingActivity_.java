/*
 * Subclass that runs LoadingActivity with its layout and calls checkLoginState once views exist.
 * onCreate swaps in its own notifier so that init_ registers this activity on it, then restores
 * the previous one and sets the layout. Each setContentView overload notifies after calling super,
 * and that notification leads through onViewChanged to checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingActivity_
    extends LoadingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone after super.onCreate, so the registration stays bound to this
        // activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_loading_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Runs on every content-view change, so setting the content view again calls checkLoginState
     * again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        checkLoginState();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is used.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = findViewById(id);
        return (T) view;
    }

}
