/*
 * Gives MemberCardActivity its view binding and click wiring through the OnViewChangedNotifier
 * API. In onCreate, this instance registers itself with its own notifier, and the layout is then
 * set. Each setContentView override then calls onViewChanged. That call looks up the views by id
 * into the inherited fields and attaches the pay click. Only after that does it run
 * checkLoginState, so that check always sees bound views. Because every setContentView overload
 * notifies again, setting a new layout later rebinds the fields and reruns checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberCardActivity_
    extends MemberCardActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    private void registerListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing notifier_ as the current notifier first makes registerListener attach this to
        // notifier_ and not to whatever notifier was current; the previous one is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_member_card);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast happens here, so a layout whose view at an id has another type fails with
        // ClassCastException on this line, not in internalFindViewById.
        titleText = ((TextView) hasViews.internalFindViewById(R.id.btn_buy));
        cardPrice = ((TextView) hasViews.internalFindViewById(R.id.card_price));
        originalPrice = ((TextView) hasViews.internalFindViewById(R.id.card_price_orignal));
        priceValue = ((TextView) hasViews.internalFindViewById(R.id.tv_money_current));
        validDaysText = ((TextView) hasViews.internalFindViewById(R.id.tv_valid_time));
        balanceText = ((TextView) hasViews.internalFindViewById(R.id.tv_tip));
        discountText = ((TextView) hasViews.internalFindViewById(R.id.tv_discount));
        specialPriceLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_orginal));
        // The pay listener is attached only if the btn_buy view exists in the current layout; a
        // layout without it leaves the button unwired and throws nothing.
        TextView buyButton = this.titleText;
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MemberCardActivity_.this.onPayClick();
                }
            });
        }
        // Runs last so the subclass logic finds every field above already assigned.
        checkLoginState();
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

}
