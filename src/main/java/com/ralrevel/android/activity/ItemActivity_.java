/*
 * Subclass of ItemActivity that makes the four help rows clickable once its layout is set.
 * onCreate registers this activity with its own notifier only for the span of super.onCreate, then
 * sets the layout. That setContentView triggers onViewChanged. onViewChanged finds the four rows,
 * sends clicks on each row that exists to onViewClicked, and then runs checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemActivity_ extends ItemActivity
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
        // The previous notifier is returned so it can be restored once super.onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_item);
    }

    public void onViewChanged(HasViews hasViews) {
        // Lookups return plain View, so no cast can fail; a row missing from the layout comes back
        // null.
        View view_huanche_problem = hasViews.internalFindViewById(R.id.ll_huanche_problem);
        View view_huanche_way = hasViews.internalFindViewById(R.id.ll_huanche_way);

        View view_huanche_area = hasViews.internalFindViewById(R.id.ll_huanche_area);
        View view_onekey_problem = hasViews.internalFindViewById(R.id.ll_onekey_problem);

        // Each row is wired only if present. Every listener passes the clicked view itself, so
        // onViewClicked can switch on its ID.
        if (view_huanche_problem!= null) {
            view_huanche_problem.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    onViewClicked(view);
                }

            }
            );
        }
        if (view_huanche_way!= null) {
            view_huanche_way.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked(v);
                }
            });
        }

        if (view_huanche_area!= null) {
            view_huanche_area.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked(v);
                }
            });
        }
        if (view_onekey_problem!= null) {
            view_onekey_problem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked(v);
                }
            });
        }


        // Called after every listener is attached, so the title is set on a fully wired screen.
        checkLoginState();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is inflated so the row lookups succeed; each overload does the
        // same.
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
