/*
 * Concrete activity for the annotated deposit screen. It binds the scroll view, the list, the card
 * and deposit layouts and the price text to the parent's fields. It hooks the rule row to
 * onRuleClick and the go button to onDepositClick, then runs checkLoginState. Binding happens in
 * onViewChanged, reached through the per-instance notifier: onCreate installs that notifier while
 * this object registers, restores the previous one, and setContentView then fires the
 * notification. Because checkLoginState is the last step, every field it touches is assigned
 * before it sets up listeners and the adapter.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.widget.android.view.CustomScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DepositeActivity_ extends DepositeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ only reaches viewChangedNotifier_ while it is the current
        // notifier, hence the swap around init_ and the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views do not exist until this call, so the fields stay null throughout the parent's
        // onCreate.
        setContentView(R.layout.activity_deposite);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the ids, for example scrollView comes from sv and depositLayout
        // from ll_deposit, so renaming an id means changing this lookup.
        scrollView = ((CustomScrollView) hasViews.internalFindViewById(R.id.sv));
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        freeCardLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_free_card));
        depositLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.ll_deposit));
        depositInfoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_deposit_layout));
        priceText = ((TextView) hasViews.internalFindViewById(R.id.tv_price));
        View view_llRule = hasViews.internalFindViewById(R.id.llRule);
        View view_btnGo = hasViews.internalFindViewById(R.id.btnGo);
        // A null lookup leaves that action unbound instead of failing.
        if (view_llRule!= null) {
            view_llRule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRuleClick();
                }

            });
        }
        if (view_btnGo!= null) {
            view_btnGo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onDepositClick();
                }

            });
        }
        // Runs after every field above is assigned, since it sets listeners on scrollView,
        // listView and depositLayout.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any replacement of the content view reruns the binding and checkLoginState.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

}
