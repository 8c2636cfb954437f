/*
 * Binds MyOrderActivity's view fields to layout ids and runs its setup once the content is set.
 * onCreate installs this instance's notifier while the superclass initialises, restores the
 * previous one, and then sets activity_order_layout. Each setContentView overload fires
 * onViewChanged, which assigns the three view fields before calling checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.widget.android.view.CustomScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyOrderActivity_ extends MyOrderActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call fires onViewChanged, so the list is bound and configured before onResume, which
    // follows onCreate, starts the first refresh.
    setContentView(R.layout.activity_order_layout);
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The fields are assigned before checkLoginState, which uses scrollView and listView at once;
    // scrollView comes from the sv id.
    scrollView = (CustomScrollView) hasViews.internalFindViewById(R.id.sv);
    listView = (ListView) hasViews.internalFindViewById(R.id.listView);
    emptyView = (TextView) hasViews.internalFindViewById(R.id.tv_empty);
    checkLoginState();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }
}
