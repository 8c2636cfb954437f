/*
 * Binds the views of RedBagActivity and wires its click. onCreate puts this instance's
 * OnViewChangedNotifier in place only while the superclass onCreate runs, so init_ registers this
 * object as the listener on it, and then the layout is inflated. Every setContentView overload
 * fires notifyViewChanged, which calls onViewChanged. That method fills the balance TextView and
 * the withdraw Button, routes the button's click to onWithdrawClick, and runs checkLoginState
 * last, once the fields are bound.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RedBagActivity_ extends RedBagActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. That notifier is put back
        // right after super.onCreate, so this instance's notifier stays current only during
        // creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating goes through the overridden setContentView below, and that is what triggers
        // onViewChanged.
        setContentView(R.layout.activity_red_bag);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        balanceText = ((TextView) hasViews.internalFindViewById(R.id.tv_yue));
        withdrawButton = ((Button) hasViews.internalFindViewById(R.id.btn_tixian));
        // If the layout has no such id, the field stays null and no listener is attached.
        if (withdrawButton!= null) {
            withdrawButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RedBagActivity_.this.onWithdrawClick();
                }

            }
            );
        }
        checkLoginState();
    }

}
