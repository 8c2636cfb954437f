/*
 * Binds ChongZhiActivity's views and click handlers once a layout is set. onCreate installs this
 * instance's OnViewChangedNotifier, registers the activity as its listener, runs the parent
 * onCreate, restores the previous notifier and then sets activity_chong_zhi. That setContentView
 * fires onViewChanged, which assigns the four amount rows, the tip text and the payment
 * checkboxes, attaches one click handler per tappable view and finally calls checkLoginState.
 * Every setContentView overload triggers the same rebinding, so the fields follow whichever layout
 * is current.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChongZhiActivity_ extends ChongZhiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the installed notifier receive
     * this activity's notifyViewChanged calls.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registration goes to whichever notifier is installed at the moment, which is why onCreate
     * swaps viewChangedNotifier_ in before calling this.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Lookup used by onViewChanged; the cast here is unchecked, so a view whose id has the wrong
     * type fails later at the explicit casts in onViewChanged with a ClassCastException.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier and keeps the previous one so it can be put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps registrations made by other objects off this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate has run, so no view field is bound yet
        // while the parent's onCreate executes.
        setContentView(R.layout.activity_chong_zhi);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload calls super first so that the new views exist before notifyViewChanged
        // looks them up.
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

    /**
     * Runs after each content change; an id missing from the layout leaves its field null, and the
     * null checks below then skip that view's listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        levelOneRadio = ((TextView) hasViews.internalFindViewById(R.id.rb_10));
        levelOneTip = ((TextView) hasViews.internalFindViewById(R.id.tv_10));
        levelOneLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_10));
        levelTwoRadio = ((TextView) hasViews.internalFindViewById(R.id.rb_20));
        levelTwoTip = ((TextView) hasViews.internalFindViewById(R.id.tv_20));
        levelTwoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_20));
        levelThreeRadio = ((TextView) hasViews.internalFindViewById(R.id.rb_50));
        levelThreeTip = ((TextView) hasViews.internalFindViewById(R.id.tv_50));
        levelThreeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_50));
        levelFourRadio = ((TextView) hasViews.internalFindViewById(R.id.rb_100));
        levelFourTip = ((TextView) hasViews.internalFindViewById(R.id.tv_100));
        levelFourLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_100));
        monthCardLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_month_card));
        tipText = ((TextView) hasViews.internalFindViewById(R.id.tv_chong_zhi_tip));
        alipayBox = ((CheckBox) hasViews.internalFindViewById(R.id.alipayCb));
        wxBox = ((CheckBox) hasViews.internalFindViewById(R.id.weiXinCb));
        // These five views are looked up only to attach click handlers and are not kept as fields.
        View tv_balance = hasViews.internalFindViewById(R.id.tv_balance);
        View btn_cz = hasViews.internalFindViewById(R.id.btn_cz);
        View tv_czxy = hasViews.internalFindViewById(R.id.tv_czxy);
        View ll_weixin = hasViews.internalFindViewById(R.id.ll_weixin);
        View ll_alipay = hasViews.internalFindViewById(R.id.ll_alipay);
        if (tv_balance!= null) {
            tv_balance.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    payArrears();
                }

            });
        }
        if (levelOneLayout!= null) {
            levelOneLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectLevelOne();
                }

            });
        }
        if (levelTwoLayout!= null) {
            levelTwoLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectLevelTwo();
                }

            });
        }
        if (levelThreeLayout!= null) {
            levelThreeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectLevelThree();
                }

            });
        }
        if (levelFourLayout!= null) {
            levelFourLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectLevelFour();
                }

            });
        }
        // The pay button goes to startPayment, while the amount rows and the two payment-method
        // rows above each call their own select method.
        if (btn_cz!= null) {
            btn_cz.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startPayment();
                }

            });
        }
        if (tv_czxy!= null) {
            tv_czxy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showAgreement();
                }

            });
        }
        if (ll_weixin!= null) {
            ll_weixin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectWechat();
                }

            });
        }
        if (ll_alipay!= null) {
            ll_alipay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectAlipay();
                }

            });
        }
        // Called last so the parent's login check runs with every field and handler already in
        // place.
        checkLoginState();
    }

}
