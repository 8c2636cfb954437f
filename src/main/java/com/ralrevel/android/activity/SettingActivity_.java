/*
 * Concrete subclass of SettingActivity that connects its annotated fields and click handler to the
 * views of the settings layout. onCreate registers this object with its own view-change notifier,
 * runs the base onCreate, restores the previous notifier and sets the layout. Each setContentView
 * variant then fires onViewChanged. That callback looks up the six fields and routes clicks from
 * the logout button, the flash switch and five rows to onViewClicked. Only then does it call
 * checkLoginState, which depends on those fields being set.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ during init_ makes registerOnViewChangedListener
        // attach to this instance; the earlier notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged once super.onCreate has returned.
        setContentView(R.layout.activity_setting);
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
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves a field null, and checkLoginState uses every one of these fields; a
        // view of the wrong type throws ClassCastException here.
        languageText = ((TextView) hasViews.internalFindViewById(R.id.tv_language));
        clearDataText = ((TextView) hasViews.internalFindViewById(R.id.tv_clear_data));
        versionText = ((TextView) hasViews.internalFindViewById(R.id.tv_version));
        flashSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_flash));
        adSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_ad));
        pushSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_push));
        View view_btn_tixian = hasViews.internalFindViewById(R.id.btn_tixian);
        View view_ll_language = hasViews.internalFindViewById(R.id.ll_language);
        View view_ll_law = hasViews.internalFindViewById(R.id.ll_law);
        View view_ll_update = hasViews.internalFindViewById(R.id.ll_update);
        View view_ll_about_us = hasViews.internalFindViewById(R.id.ll_about_us);
        View view_ll_clear = hasViews.internalFindViewById(R.id.ll_clear);
        // Each clickable view is wired only if present; all of them share onViewClicked, which
        // tells them apart by view id.
        if (view_btn_tixian != null) {
            view_btn_tixian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (flashSwitch != null) {
            // The flash switch gets this click listener in addition to the checked-change listener
            // set in checkLoginState, so a tap reaches both.
            flashSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (view_ll_language != null) {
            view_ll_language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (view_ll_law != null) {
            view_ll_law.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (view_ll_update != null) {
            view_ll_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (view_ll_about_us != null) {
            view_ll_about_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        if (view_ll_clear != null) {
            view_ll_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onViewClicked(view);
                }
            });
        }
        // Runs after all fields and listeners are in place, because it reads and configures these
        // views.
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatch with the caller's expected type shows up as
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

}
