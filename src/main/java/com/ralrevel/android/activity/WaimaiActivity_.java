/*
 * Binds the views and tap handlers for WaimaiActivity once its layout is set, as a subclass of it.
 * onCreate makes this instance's notifier current while init_ registers the activity, puts the
 * previous notifier back, then inflates activity_waimai. Each setContentView overload calls
 * notifyViewChanged, which runs onViewChanged. That method fills the four view fields, routes taps
 * on the scan icon, the arrow and the pay button to onScanClick, onChooseClick and onPayClick, and
 * ends with checkLoginState, which starts the plan request.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WaimaiActivity_
  extends WaimaiActivity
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
    // The returned notifier is put back right after super.onCreate, so only this activity's
    // registration lands on its own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_waimai);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    priceView = ((TextView) hasViews.internalFindViewById(R.id.price));
    chooseView = ((TextView) hasViews.internalFindViewById(R.id.choose));
    bikeNumInput = ((EditText) hasViews.internalFindViewById(R.id.et_bike));
    mainLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.mlayout));
    // These three views are only click targets, so they are not kept in fields; a missing id gives
    // null and skips that listener.
    View view_saoma = hasViews.internalFindViewById(R.id.iv_saoma);
    View view_Arrow = hasViews.internalFindViewById(R.id.iv_arrow);
    View view_PayClick = hasViews.internalFindViewById(R.id.pay_click);
    if (view_saoma!= null) {
      view_saoma.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WaimaiActivity_.this.onScanClick();
        }

      }
      );
    }
    if (view_Arrow!= null) {
      view_Arrow.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WaimaiActivity_.this.onChooseClick();
        }

      }
      );
    }
    if (view_PayClick!= null) {
      view_PayClick.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WaimaiActivity_.this.onPayClick();
        }

      }
      );
    }
    // Runs on every setContentView call, so each call also repeats the plan request.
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
