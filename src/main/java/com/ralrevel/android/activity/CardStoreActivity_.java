/*
 * Subclass of CardStoreActivity that wires it to its layout. onCreate registers the instance with
 * a view-change notifier and then sets the content view, and every setContentView variant triggers
 * onViewChanged. That callback looks up each card and text view by id, attaches click listeners
 * that forward to the parent's handlers, and finally calls checkLoginState, so that method runs
 * only after the view fields are bound.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardStoreActivity_ extends CardStoreActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * A notifier for each instance; onCreate makes it the current one, so the registration in
     * init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap surrounds both init_ and super.onCreate, so this instance registers with its
        // own notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the overridden setContentView then fires onViewChanged,
        // which binds the views and calls checkLoginState.
        setContentView(R.layout.activity_card_store);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change binds all view fields again to the new hierarchy
        // and calls checkLoginState again.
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
        // An id absent from the layout gives null here, and the blocks below then skip attaching a
        // listener to that view.
        rideCardView = ((CardView) hasViews.internalFindViewById(R.id.card_ride));
        memberCardView = ((CardView) hasViews.internalFindViewById(R.id.card_member));
        waimaiCardView = ((CardView) hasViews.internalFindViewById(R.id.card_wm));
        depositCardView = ((CardView) hasViews.internalFindViewById(R.id.card_deposit));
        waimaiGoText = ((TextView) hasViews.internalFindViewById(R.id.tv_go_wm));
        memberGoText = ((TextView) hasViews.internalFindViewById(R.id.tv_go_member));
        rideGoText = ((TextView) hasViews.internalFindViewById(R.id.tv_go_ride));
        rideTipText = ((TextView) hasViews.internalFindViewById(R.id.cardTip_ride));
        memberTipText = ((TextView) hasViews.internalFindViewById(R.id.cardTip_member));
        waimaiTipText = ((TextView) hasViews.internalFindViewById(R.id.cardTip_wm));
        depositGoText = ((TextView) hasViews.internalFindViewById(R.id.tv_go_deposit));
        depositTipText = ((TextView) hasViews.internalFindViewById(R.id.cardTip_deposit));
        {
            // The CardView is held through its FrameLayout supertype. A tap forwards to
            // onRideCardClick, which calls clickRide.
            FrameLayout view = rideCardView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.onRideCardClick();
                    }

                }
                );
            }
        }
        {
            FrameLayout view = memberCardView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.onMemberCardClick();
                    }

                }
                );
            }
        }
        {
            FrameLayout view = waimaiCardView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.onWaimaiCardClick();
                    }

                }
                );
            }
        }
        {
            FrameLayout view = depositCardView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.onDepositCardClick();
                    }

                }
                );
            }
        }
        {
            // Each go text reaches the same handler as its card, so every product has two tap
            // targets with identical behaviour.
            TextView view = memberGoText;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.clickMember();
                    }

                }
                );
            }
        }
        {
            TextView view = rideGoText;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.clickRide();
                    }

                }
                );
            }
        }
        {
            TextView view = waimaiGoText;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.clickWaimai();
                    }

                }
                );
            }
        }
        {
            TextView view = depositGoText;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardStoreActivity_.this.clickDeposit();
                    }

                }
                );
            }
        }
        // Called last so the parent's @AfterViews setup sees bound views and a working title bar.
        checkLoginState();
    }

}
