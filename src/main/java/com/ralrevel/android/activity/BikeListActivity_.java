/*
 * Subclass of BikeListActivity that binds its three views once activity_park_list is set as
 * content. The notifier swap in onCreate registers this activity as the listener on its own
 * notifier, and each setContentView overload triggers binding again. onViewChanged then calls
 * checkLoginState, which needs all three views to set up the list and start the refresh.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.widget.android.view.CustomScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BikeListActivity_
    extends BikeListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(com.ralrevel.android.R.layout.activity_park_list);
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // refreshView maps to id sv, listView to listView and emptyView to tv_empty; if the layout
        // drops one of these ids, checkLoginState finds a null view.
        refreshView = ((CustomScrollView) hasViews.internalFindViewById(com.ralrevel.android.R.id.sv));
        listView = ((ListView) hasViews.internalFindViewById(com.ralrevel.android.R.id.listView));
        emptyView = ((TextView) hasViews.internalFindViewById(com.ralrevel.android.R.id.tv_empty));
        // Because this runs on every content change, another setContentView call would create a
        // new adapter and start another refresh.
        checkLoginState();
    }

}
