/*
 * Subclass of InputImeiActivity that binds its two views and then starts the screen logic.
 * onCreate registers this activity with its own notifier during super.onCreate and then sets the
 * layout. That setContentView notifies the listener, so onViewChanged binds the number input and
 * arrow image, then calls checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputImeiActivity_ extends InputImeiActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate, so registration applies
        // only to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_input_imei_layout);
    }

    public void onViewChanged(HasViews hasViews) {
        // The field name imeiInput is bound to the view ID imeiEt; a different widget type there
        // would fail the cast.
        imeiInput = ((EditText) hasViews.internalFindViewById(R.id.imeiEt));
        rightArrowView = ((ImageView) hasViews.internalFindViewById(R.id.iv_right));
        // Runs after both fields are set, because checkLoginState uses them immediately.
        checkLoginState();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
