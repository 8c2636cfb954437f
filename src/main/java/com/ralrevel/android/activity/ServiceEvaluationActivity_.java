/*
 * Concrete subclass of ServiceEvaluationActivity that binds the annotated fields and the click
 * handler to real views, reads the "order" extra, and offers a builder for starting the screen.
 * onCreate registers this object for view-change notices and reads the extra before the base
 * onCreate runs, then sets the layout. Every setContentView variant fires onViewChanged, which
 * looks up the views, attaches the submit click and finally calls checkLoginState. Callers start
 * the screen through createIntentBuilder and setOrder, so the extra lands under the key that
 * readOrderExtra expects.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.view.MyRadioGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceEvaluationActivity_
    extends ServiceEvaluationActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ runs, so
        // registerOnViewChangedListener attaches to onViewChangedNotifier_. The previous notifier
        // is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so field binding happens only after
        // super.onCreate has finished.
        setContentView(R.layout.activity_evaluation_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readOrderExtra();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // These casts throw ClassCastException if the layout holds a view of another type under an
        // id, and yield null if the id is absent.
        otherReasonInput = (EditText) hasViews.internalFindViewById(R.id.contentEt);
        evaluationGroup = (MyRadioGroup) hasViews.internalFindViewById(R.id.rg_eva);
        failReasonGroup = (MyRadioGroup) hasViews.internalFindViewById(R.id.radioGroupFail);
        successReasonGroup = (MyRadioGroup) hasViews.internalFindViewById(R.id.radioGroupSuccess);
        View view_view = hasViews.internalFindViewById(R.id.submitBtn);
        // The submit click is wired only when the layout has the button; if the button is missing,
        // submit is unreachable and no error is raised.
        if (view_view != null) {
            view_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceEvaluationActivity_.this.onSubmitClicked();
                }
            });
        }
        // Called only after every field is assigned, since the overridden checkLoginState sets
        // listeners on those views.
        checkLoginState();
    }

    public static ServiceEvaluationActivityBuilder createIntentBuilder(Context context) {
        return new ServiceEvaluationActivityBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extra again means a new intent carrying a different order replaces
        // consumeOrder.
        readOrderExtra();
    }

    private void readOrderExtra() {
        Bundle extras_ = getIntent().getExtras();
        // consumeOrder is overwritten only when the key exists; a missing bundle or key leaves the
        // previous value, which is null on first start.
        if (extras_!= null) {
            if (extras_.containsKey("order")) {
                consumeOrder = ((ConsumeOrder) extras_.getParcelable("order"));
            }
        }
    }


    public static class ServiceEvaluationActivityBuilder
        extends ActivityIntentBuilder<ServiceEvaluationActivityBuilder>
    {

        private Fragment fragment_;

        public ServiceEvaluationActivityBuilder(Context context) {
            super(context, ServiceEvaluationActivity_.class);
        }

        public ServiceEvaluationActivityBuilder setOrder(ConsumeOrder order) {
            return super.extra("order", order);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment owner receives the result directly, and an Activity context goes through
            // ActivityCompat with any options set earlier. Any other context cannot return a
            // result, so the screen is started plainly and requestCode is dropped.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
