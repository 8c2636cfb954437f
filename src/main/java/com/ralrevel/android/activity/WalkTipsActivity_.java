/*
 * Binds the summary text and the step list for WalkTipsActivity once its layout is set, then runs
 * checkLoginState. onCreate makes this instance's notifier current while init_ registers the
 * activity, restores the previous notifier after super.onCreate, and inflates
 * activity_route_detail. Every setContentView overload then calls notifyViewChanged, which reaches
 * onViewChanged.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WalkTipsActivity_
  extends WalkTipsActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T)(findViewById(id)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_route_detail);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Both fields are set before checkLoginState reads the route from the Intent and fills them; a
    // layout without these ids leaves them null.
    summaryView = ((TextView) hasViews.internalFindViewById(R.id.firstline));
    segmentList = ((ListView) hasViews.internalFindViewById(R.id.bus_segment_list));
    checkLoginState();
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

}
