/*
 * Wires the layout views into the fields of RescueDetailActivity and then runs its
 * checkLoginState. During super.onCreate it swaps in its own OnViewChangedNotifier as the current
 * one, so that init_ registers this activity as a listener on it. It then restores the previous
 * notifier and sets the layout. Every setContentView overload fires that notifier, which leads to
 * onViewChanged, where each field is looked up by id.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RescueDetailActivity_
    extends RescueDetailActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Holds the single listener registered in init_; it fires after every setContentView so the
   * fields always point at the views that are currently inflated.
   */
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap must wrap init_, so that registerOnViewChangedListener adds this activity to
    // viewChangedNotifier_ and not to whichever notifier was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after super.onCreate has finished, so every view field stays null
    // until this call has run onViewChanged.
    setContentView(R.layout.activity_rescue_detail);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notification comes after super.setContentView so the lookups find the new views. Setting
    // content again rebinds the fields and runs checkLoginState once more.
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id leaves a field null, and a view of another type fails with ClassCastException
    // at the cast in that assignment.
    orderNoText = (TextView) hasViews.internalFindViewById(R.id.ding_num);
    distanceText = (TextView) hasViews.internalFindViewById(R.id.ding_distance);
    mobileText = (TextView) hasViews.internalFindViewById(R.id.ding_mobile);
    phoneImage = (ImageView) hasViews.internalFindViewById(R.id.iv_phone);
    typeText = (TextView) hasViews.internalFindViewById(R.id.ding_type);
    consumeText = (TextView) hasViews.internalFindViewById(R.id.ding_consume);
    detailText = (TextView) hasViews.internalFindViewById(R.id.ding_detail);
    cancelText = (TextView) hasViews.internalFindViewById(R.id.cancel_tv);
    payButton = (Button) hasViews.internalFindViewById(R.id.ding_pay);
    cancelLayout = (LinearLayout) hasViews.internalFindViewById(R.id.cancel);
    // checkLoginState runs only after all ten fields are assigned.
    checkLoginState();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

}
