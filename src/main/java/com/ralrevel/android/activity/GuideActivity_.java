/*
 * Subclass of GuideActivity that binds its views, click handler and intent extras, and offers an
 * intent builder for launching it. In onCreate it installs its own notifier, registers itself and
 * reads the extras, then inflates the layout. Each setContentView fires onViewChanged, which looks
 * up the views, attaches the start button listener and then runs checkLoginState. Because extras
 * are read before the views are set up, showButton is already settled when checkLoginState uses
 * it.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrevel.android.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is installed only around init_ and super.onCreate, so the
        // registration in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged through the overridden setContentView below.
        setContentView(R.layout.activity_guide_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras_(getIntent().getExtras());
    }

    private void loadExtras_(Bundle extras_) {
        // Without extras, or without the "ishowBtn" key, showButton keeps its default of true.
        if (extras_!= null) {
            if (extras_.containsKey("ishowBtn")) {
                showButton = extras_.getBoolean("ishowBtn");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so showButton follows the new intent; views that are already set up
        // are not rebuilt here.
        loadExtras_(getIntent().getExtras());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        startButton = hasViews.internalFindViewById(R.id.startBtn);
        pointLayout = hasViews.internalFindViewById(R.id.pointLayout);
        guideLayout = hasViews.internalFindViewById(R.id.guide_layout);
        // A layout without a startBtn view skips the listener rather than failing.
        if (startButton!= null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuideActivity_.this.onStartClicked();
                }
            }
            );
        }
        // Runs only after all fields are bound, because checkLoginState uses viewPager,
        // startButton and pointLayout.
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GuideActivityIntentBuilder intentBuilder(Context context) {
        return new GuideActivityIntentBuilder(context);
    }

    public static class GuideActivityIntentBuilder
        extends ActivityIntentBuilder<GuideActivityIntentBuilder>
    {

        private Fragment fragment_;

        public GuideActivityIntentBuilder(Context context) {
            super(context, GuideActivity_.class);
        }

        public GuideActivityIntentBuilder showButton(boolean showButton) {
            // Writes the flag under the same "ishowBtn" key that loadExtras_ reads.
            return super.extra("ishowBtn", showButton);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                // A non-Activity context cannot receive a result, so it falls back to a plain
                // start and the request code is dropped.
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
