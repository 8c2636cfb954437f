/*
 * Binds the views and clicks of RefundMoneyActivity and provides an intent builder for starting
 * it. onCreate puts this instance's OnViewChangedNotifier in place only while the superclass
 * onCreate runs, registers itself as the listener, then inflates the layout. Each setContentView
 * overload fires notifyViewChanged, which calls onViewChanged. There the text and button fields
 * are filled, submitBtn and submitCancel are routed to onRefundClick and onCancelClick, and
 * checkLoginState runs once the views exist.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefundMoneyActivity_
    extends RefundMoneyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier_);
        init_(savedInstanceState);
        // Restoring the previous notifier right after the superclass call means later listener
        // registrations do not land on this instance's notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_refund_money_layout);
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

    /**
     * Returns a builder targeting this class, so callers start the screen with
     * RefundMoneyActivity_.intent(context) followed by start or startForResult.
     */
    public static RefundMoneyActivity_.RefundMoneyIntentBuilder intent(Context context) {
        return new RefundMoneyActivity_.RefundMoneyIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        moneyText = ((TextView) hasViews.internalFindViewById(R.id.showMoenyTv));
        submitButton = ((Button) hasViews.internalFindViewById(R.id.submitBtn));
        // submitCancel has no field. Only its click is wired here.
        View child_view = hasViews.internalFindViewById(R.id.submitCancel);
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RefundMoneyActivity_.this.onRefundClick();
                }

            }
            );
        }
        if (child_view!= null) {
            child_view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RefundMoneyActivity_.this.onCancelClick();
                }

            }
            );
        }
        // Runs after all lookups, so the @AfterViews logic in the parent sees non-null fields
        // whenever the ids exist in the layout.
        checkLoginState();
    }

    public static class RefundMoneyIntentBuilder
        extends ActivityIntentBuilder<RefundMoneyActivity_.RefundMoneyIntentBuilder>
    {

        /**
         * When set, results are delivered through this fragment instead of the context.
         */
        private Fragment fragment_;

        public RefundMoneyIntentBuilder(Context context) {
            super(context, RefundMoneyActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start path is chosen in order: the fragment first, then an Activity context
            // (passing lastOptions), and otherwise a plain startActivity. In the last case
            // requestCode is dropped, because a non-Activity context cannot receive a result.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returns an object tied to the same context so callers can keep chaining after the
            // start.
            return new PostActivityStarter(context);
        }

    }

}
