/*
 * Subclass that binds the views of AplayParkActivity by id and routes its clicks. onCreate
 * registers it with a view-change notifier, and each setContentView overload fires the notice.
 * onViewChanged then assigns the four view fields, attaches the click listeners and runs
 * checkLoginState. Because super.onCreate runs before the layout is set, the parent's savedState
 * is already stored when the map setup starts from here.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.ralrevel.android.R;
import com.ralrevel.android.view.MyRadioGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AplayParkActivity_
    extends AplayParkActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs the parent's onCreate, which stores savedState, while this instance's notifier is
        // current; the previous notifier is restored right after.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_apply);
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
        radioGroup = ((MyRadioGroup) hasViews.internalFindViewById(R.id.rg_eva));
        addressView = ((TextView) hasViews.internalFindViewById(R.id.tv_address));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        mapView = ((MapView) hasViews.internalFindViewById(R.id.mMapView));
        // The submit button and the locate icon are not kept as fields; they only get click
        // listeners.
        View view_submit = hasViews.internalFindViewById(R.id.submit);
        View view_position = hasViews.internalFindViewById(R.id.iv_position);
        // A listener is added only when its view exists in the layout. Each one forwards to
        // onViewClicked, which switches on the view id.
        if (addressView!= null) {
            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (timeView!= null) {
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        if (view_position!= null) {
            view_position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }
            });
        }
        // Called last so every field and click listener exists before the map and location setup
        // starts.
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
