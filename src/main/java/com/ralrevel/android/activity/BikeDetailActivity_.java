/*
 * Subclass of BikeDetailActivity that binds its views and clicks after its layout is set. In
 * onCreate it swaps in its own notifier so that init_ registers this activity as the view-changed
 * listener, then restores the previous notifier. Each setContentView overload then triggers
 * onViewChanged. onViewChanged fills monthCardTip, adapterTip and mapView, sends taps on scan_bike
 * to confirm and taps on walk_click to cancel, and finally calls checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BikeDetailActivity_
    extends BikeDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The view type comes from the caller's assignment, so each cast in onViewChanged must
        // match the class of the view in the layout.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // bike_detail_layout is set after the base onCreate; the listener was already registered
        // on this instance's own notifier, so binding happens here.
        setContentView(com.ralrevel.android.R.layout.bike_detail_layout);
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
        monthCardTip = ((TextView) hasViews.internalFindViewById(com.ralrevel.android.R.id.tv_month_card));
        adapterTip = ((LinearLayout) hasViews.internalFindViewById(com.ralrevel.android.R.id.ll_adapter_tip));
        mapView = ((MapView) hasViews.internalFindViewById(com.ralrevel.android.R.id.mMapView));
        {
            // The click targets are not kept in fields; a view missing from the layout simply gets
            // no handler.
            View view = hasViews.internalFindViewById(com.ralrevel.android.R.id.scan_bike);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BikeDetailActivity_.this.confirm();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(com.ralrevel.android.R.id.walk_click);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BikeDetailActivity_.this.cancel();
                    }

                });
            }
        }
        // Runs after every content change, once the fields and listeners are in place.
        checkLoginState();
    }

}
