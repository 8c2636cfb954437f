/*
 * Extends SerichActivity to fill in its views and click handlers. During onCreate a private
 * notifier is installed so that this activity is registered as its listener. Each setContentView
 * call then notifies it, and onViewChanged looks up the views, wires the two cancel buttons and
 * runs afterViews.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SerichActivity_ extends SerichActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private void registerViewListener(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier only for the duration of super.onCreate, then restores the
    // previous one, so the registration goes to this instance alone.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after super.onCreate, so the view fields are assigned and afterViews runs only
    // once the parent's setup is done.
    setContentView(R.layout.activity_serich_layout);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    myLocationTv = ((TextView) hasViews.internalFindViewById(R.id.myLocationTv));
    listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
    addressEt = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.addressEt));
    View view_tvCancel = hasViews.internalFindViewById(R.id.tvCancel);
    View view_cancel_tv = hasViews.internalFindViewById(R.id.cancel_tv);
    // A layout without one of these ids simply leaves that button without a listener.
    if (view_tvCancel != null) {
      view_tvCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SerichActivity_.this.tvCancelClicked();
        }
      });
    }
    if (view_cancel_tv != null) {
      view_cancel_tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SerichActivity_.this.cancelTvClicked();
        }
      });
    }
    // Called last, so every field above is assigned before it runs.
    afterViews();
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
