/*
 * Starts and fills the message detail screen. init_ registers this activity on its own notifier
 * and copies the record and date extras into fields before the superclass onCreate. The values are
 * therefore present when setContentView triggers onViewChanged, which binds the two TextViews and
 * calls checkLoginState. IntentBuilder_ writes the extras under the same keys that loadExtras
 * reads.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MsgDetailActivity_ extends MsgDetailActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_msg_detail_layout);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are read before any view exists, so checkLoginState can display them as soon as the
    // views are bound.
    loadExtras();
  }

  private void loadExtras() {
    Bundle extras_ = getIntent().getExtras();
    // Only keys present in the intent overwrite a field. A missing key, or no extras at all,
    // leaves the field as it was, which is null on first creation.
    if (extras_ != null) {
      if (extras_.containsKey("record")) {
        this.record = extras_.getString("record");
      }
      if (extras_.containsKey("date")) {
        this.date = extras_.getString("date");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras whenever a new intent is set, so the fields follow it; the text views
    // are not updated here.
    loadExtras();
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
    // messageTv is bound to the msgTv id, not to an id named after the field.
    messageTv = (TextView) hasViews.internalFindViewById(R.id.msgTv);
    dateTv = (TextView) hasViews.internalFindViewById(R.id.dateTv);
    checkLoginState();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    public IntentBuilder_(Context context) {
      super(context, MsgDetailActivity_.class);
    }

    public IntentBuilder_ record(String record) {
      // The key matches the one loadExtras looks for; date below does the same.
      return super.extra("record", record);
    }

    public IntentBuilder_ date(String date) {
      return super.extra("date", date);
    }

    /**
     * With an Activity context, the request code and any stored options are used. Any other
     * context cannot receive a result, so the intent is started plainly and requestCode is
     * ignored.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
