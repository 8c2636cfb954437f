/*
 * Adds view binding and click wiring to MonthCardDetailActivity. onCreate registers this instance
 * with its own OnViewChangedNotifier, then sets the detail layout. Each setContentView override
 * fires onViewChanged, which copies the six views into the inherited fields and routes pay_click
 * to showPurchaseDialog. It then calls checkLoginState last, so intent parsing and bindCardInfo
 * always find the views assigned.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MonthCardDetailActivity_
    extends MonthCardDetailActivity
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
        // Making notifier_ current before registering ties this listener to it; restoring the
        // previous notifier after super.onCreate leaves the shared current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_month_card_detail);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        monthImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_month));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        tipTitleText = ((TextView) hasViews.internalFindViewById(R.id.tip_title));
        tipText = ((TextView) hasViews.internalFindViewById(R.id.tip));
        priceText = ((TextView) hasViews.internalFindViewById(R.id.price));
        oldPriceText = ((TextView) hasViews.internalFindViewById(R.id.price_old));
        // pay_click is looked up as a plain View, so any clickable view type can carry that id; if
        // it is absent, no purchase dialog can be opened.
        View view_payClick = hasViews.internalFindViewById(R.id.pay_click);
        if (view_payClick!= null) {
            view_payClick.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MonthCardDetailActivity_.this.showPurchaseDialog();
                }
            });
        }
        // Calling this after every setContentView means a new layout also re-reads the intent and
        // rebinds the card.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads notifies, so views get bound whichever way the layout is
        // set.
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
