/*
 * Subclass that connects QiangCardActivity to its layout. onCreate registers this object with its
 * own notifier, runs the parent onCreate, then sets the activity_qiang_card layout. Every
 * setContentView overload sends a notification that calls onViewChanged. There the view fields are
 * looked up by id, tv_qiang gets a click listener that calls onQiangClick, and then
 * checkLoginState runs with the views bound.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QiangCardActivity_
    extends QiangCardActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its own notifier is current only during init_ and the parent onCreate, so listener
        // registration in that span reaches this object. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate. Its notification fills the fields and
        // starts checkLoginState.
        setContentView(R.layout.activity_qiang_card);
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
        // An id missing from the layout leaves its field null. Only tv_qiang is null-checked
        // before its listener is attached.
        tv_qiang = ((TextView) hasViews.internalFindViewById(R.id.tv_qiang));
        tv_time1 = ((TextView) hasViews.internalFindViewById(R.id.tv_time1));
        tv_time2 = ((TextView) hasViews.internalFindViewById(R.id.tv_time2));
        tv_time3 = ((TextView) hasViews.internalFindViewById(R.id.tv_time3));
        rule_detail = ((TextView) hasViews.internalFindViewById(R.id.rule_detail));
        tv_qiang_fail = ((TextView) hasViews.internalFindViewById(R.id.tv_qiang_fail));
        tv_tip = ((TextView) hasViews.internalFindViewById(R.id.tv_tip));
        time_minite = ((TextView) hasViews.internalFindViewById(R.id.time_minite));
        time_second = ((TextView) hasViews.internalFindViewById(R.id.time_second));
        time_hour = ((TextView) hasViews.internalFindViewById(R.id.time_hour));
        time_dot = ((TextView) hasViews.internalFindViewById(R.id.time_dot));
        tv_hour_dot = ((TextView) hasViews.internalFindViewById(R.id.time_hour_dot));
        tv_price = ((TextView) hasViews.internalFindViewById(R.id.tv_price));
        {
            View view = tv_qiang;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        onQiangClick();
                    }

                }
                );
            }
        }
        {
            checkLoginState();
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so a view of the wrong type fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

}
