/*
 * Subclasses RunPathActivity to read a ConsumeOrder from the launching intent and to bind its
 * views through the AndroidAnnotations notifier. onCreate makes this activity's notifier current
 * while the superclass creates, registering the listener and loading the order, then restores the
 * previous notifier and sets the layout. Each setContentView override fires onViewChanged, which
 * looks up the views and calls setupViews. RunPathIntentBuilder stores the order under the same
 * "order" key that loadOrderExtra reads.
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
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunPathActivity_
        extends RunPathActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public static RunPathActivity_.RunPathIntentBuilder intentBuilder(Context context) {
        return new RunPathActivity_.RunPathIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must bracket initialize and super.onCreate so that
        // registerOnViewChangedListener attaches this activity to its own notifier; restoring it
        // afterwards leaves the static current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This works after the restore because the overrides notify the instance field directly.
        setContentView(R.layout.activity_run_path_layout);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadOrderExtra();
    }

    private void loadOrderExtra() {
        // With no extras or no "order" key, order keeps its current value and nothing is reset.
        final Bundle args_ = getIntent().getExtras();
        if (args_ != null) {
            if (args_.containsKey("order")) {
                order = ((ConsumeOrder) args_.getParcelable("order"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        priceTextView = hasViews.internalFindViewById(R.id.priceTv);
        timeStartTextView = hasViews.internalFindViewById(R.id.timeStart);
        timeEndTextView = hasViews.internalFindViewById(R.id.timeEndTv);
        timeConsumeTextView = hasViews.internalFindViewById(R.id.timeConsume);
        mapView = hasViews.internalFindViewById(R.id.mMapView);
        // setupViews runs only after all five fields are assigned, though an id absent from the
        // layout leaves its field null.
        setupViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading keeps order in step with a replacement intent.
        loadOrderExtra();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static class RunPathIntentBuilder
            extends ActivityIntentBuilder<RunPathActivity_.RunPathIntentBuilder> {

        private android.support.v4.app.Fragment fragment;

        public RunPathIntentBuilder(Context context) {
            super(context, RunPathActivity_.class);
        }

        public RunPathActivity_.RunPathIntentBuilder withOrder(ConsumeOrder order) {
            return super.extra("order", order);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself; an Activity context passes any options
            // through ActivityCompat; any other context starts plainly, without the request code.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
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
