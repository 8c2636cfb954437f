/*
 * Concrete activity for the annotated credit screen. It looks up the layout's views, stores them
 * in the parent's fields, attaches the click handlers and finally calls checkLoginState. During
 * onCreate a per-instance OnViewChangedNotifier is installed as the current notifier, so
 * registering this object as a listener attaches it to that notifier; the previous notifier is
 * restored afterwards. Each setContentView overload then reports that views exist, which triggers
 * onViewChanged.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.view.CircleProgress;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditNumberActivity_ extends CreditNumberActivity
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
        // The swap must wrap init_ so the registration lands on this instance's notifier.
        // Restoring the previous notifier afterwards keeps later registrations off this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate is what binds the fields, so they are still null
        // while the parent's onCreate runs.
        setContentView(R.layout.activity_credit_number);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        creditUpdateTime = ((TextView) hasViews.internalFindViewById(R.id.credit_update_time));
        creditInfoRecent = ((TextView) hasViews.internalFindViewById(R.id.credit_info_recent));
        lookDetail = ((TextView) hasViews.internalFindViewById(R.id.lookDetail));
        circleProgress = ((CircleProgress) hasViews.internalFindViewById(R.id.circle_progress));
        View view_creditDetail = hasViews.internalFindViewById(R.id.creditDetail);
        View view_creditFumian = hasViews.internalFindViewById(R.id.creditFumian);
        // A view id missing from the layout yields null, and that click is then simply left
        // unhandled.
        if (lookDetail!= null) {
            lookDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onHistoryClick();
                }

            });
        }
        if (view_creditDetail!= null) {
            view_creditDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRuleClick();
                }

            });
        }
        if (view_creditFumian!= null) {
            view_creditFumian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onFumianClick();
                }

            });
        }
        // Called last, so the fields that checkLoginState and loadCredit use, such as
        // circleProgress, are already assigned.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the view tree is in place, so replacing the content
        // view rebinds every field and reruns checkLoginState.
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
