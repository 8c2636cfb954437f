/*
 * Binds ConsumeOrderDetailActivity's views and reads its order from the launching intent. init_
 * runs before the parent onCreate; it registers this activity as listener and loads the parcelable
 * "consumeOrder" extra into consumeOrder, and setIntent reloads it from any replacing intent.
 * Setting activity_consume_order_detail_layout then fires onViewChanged, which assigns the amount
 * text and the two payment checkboxes and routes the pay button to payOrder.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsumeOrderDetailActivity_
    extends ConsumeOrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loading here, before super.onCreate, makes consumeOrder available while the parent's
        // onCreate runs.
        loadConsumeOrder();
    }

    private void loadConsumeOrder() {
        Bundle _args = getIntent().getExtras();
        // With no extras, or without a "consumeOrder" key, consumeOrder keeps whatever value it
        // already had.
        if (_args!= null) {
            if (_args.containsKey("consumeOrder")) {
                consumeOrder = ((ConsumeOrder) _args.getParcelable("consumeOrder"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_consume_order_detail_layout);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps consumeOrder in step with getIntent() whenever the intent is replaced.
        loadConsumeOrder();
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

    /**
     * Only the pay button gets a click handler here, and only if its id is present in the layout.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        showMoneyTv = ((TextView) hasViews.internalFindViewById(R.id.showMoenyTv));
        alipayCb = ((CheckBox) hasViews.internalFindViewById(R.id.alipayCb));
        wxCb = ((CheckBox) hasViews.internalFindViewById(R.id.weiXinCb));
        View payBtn = hasViews.internalFindViewById(R.id.payBtn);
        if (payBtn!= null) {
            payBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    payOrder();
                }

            });
        }
    }

}
