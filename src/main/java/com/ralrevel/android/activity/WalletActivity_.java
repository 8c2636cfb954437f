/*
 * Subclass of WalletActivity that sets its layout, fills its view fields and attaches its click
 * handlers through the AndroidAnnotations view notifier. onCreate registers this activity with a
 * private notifier, runs the parent's onCreate, then sets the layout. Each setContentView overload
 * then notifies, which calls onViewChanged with this activity as the view source. onViewChanged
 * looks up each view by id, links eight clickable views to parent methods and finally calls
 * checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.HorizontalStepView;
import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WalletActivity_ extends WalletActivity implements HasViews, OnViewChangedListener {

    /**
     * Only listeners registered while this is the current notifier receive its notifications; in
     * the shown code that is this activity alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes the private notifier current so the registration in init_ lands on
        // it; the returned notifier is kept to be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs before the layout is set, so the view fields are still null
        // throughout it.
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere later from attaching
        // to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the fields and click handlers exist
        // only after this call.
        setContentView(R.layout.activity_mine_wallet);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content changes, so setting new content looks the
        // views up again, re-attaches the listeners and calls checkLoginState once more.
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

    /**
     * hasViews is this activity, so each lookup is findViewById; a missing id leaves the field
     * null, and a view of another class fails with ClassCastException at its cast.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvWallet = ((TextView) hasViews.internalFindViewById(R.id.tv_wallet));
        longRentCard = ((CardView) hasViews.internalFindViewById(R.id.rideCard));
        stepView = ((HorizontalStepView) hasViews.internalFindViewById(R.id.step_view));
        btnChongzhi = ((Button) hasViews.internalFindViewById(R.id.btn_chongZhi));
        tvYaJin = ((TextView) hasViews.internalFindViewById(R.id.tv_deposit));
        llYaJin = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_yajin));
        red_number = ((TextView) hasViews.internalFindViewById(R.id.red_number));
        card_number = ((TextView) hasViews.internalFindViewById(R.id.card_number));
        tv_goAuth = ((TextView) hasViews.internalFindViewById(R.id.tv_goAuth));
        monthCardTipText = ((TextView) hasViews.internalFindViewById(R.id.cardTip));
        buy_card = ((TextView) hasViews.internalFindViewById(R.id.tv_buy_card));
        ivManageRenZhen = ((ImageView) hasViews.internalFindViewById(R.id.iv_manage_flag));
        manage_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_manage_icon));
        ride_card = ((ImageView) hasViews.internalFindViewById(R.id.iv_card_icon));
        rideCardFlag = ((ImageView) hasViews.internalFindViewById(R.id.iv_card_flag));
        manageCard = ((TextView) hasViews.internalFindViewById(R.id.tv_manage_card));
        chongAndhuan = ((TextView) hasViews.internalFindViewById(R.id.tv_chong_wallet));
        // These views are needed only to hang click handlers on, so they stay local instead of
        // becoming fields.
        View view_yue = hasViews.internalFindViewById(R.id.ll_yue);
        View view_gift_balance = hasViews.internalFindViewById(R.id.ll_gift_balance);
        View view_myCard = hasViews.internalFindViewById(R.id.ll_myCard);
        View view_card = hasViews.internalFindViewById(R.id.ll_month_card);
        View view_manage = hasViews.internalFindViewById(R.id.ll_manage_layout);
        View view_goAuth = hasViews.internalFindViewById(R.id.ll_goAuth);
        // Each handler is attached only when its view exists in the current layout, so a layout
        // without one of these ids just loses that click.
        if (view_yue!= null) {
            view_yue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.onChongAndHuaClick();
                }
            });
        }
        if (view_gift_balance!= null) {
            view_gift_balance.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.openGiftBalance();
                }
            });
        }
        if (view_myCard!= null) {
            view_myCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.openCardAndQuan();
                }
            });
        }
        if (view_card!= null) {
            view_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.onRideCardClick();
                }
            });
        }
        // btnChongzhi and llYaJin are fields of the parent, so they get handlers from the same
        // lookups that filled them above.
        if (btnChongzhi!= null) {
            btnChongzhi.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.onUseCardClick();
                }
            });
        }
        if (view_manage!= null) {
            view_manage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.openAuthOrLiuCheng();
                }
            });
        }
        if (llYaJin!= null) {
            llYaJin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.openRefund();
                }
            });
        }
        if (view_goAuth!= null) {
            view_goAuth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WalletActivity_.this.onRechargeClick();
                }
            });
        }
        // Runs last, after every field and handler is in place, and again each time content is
        // set.
        checkLoginState();
    }

}
