/*
 * Starts a web page screen from url and title extras. onCreate makes this instance's notifier the
 * current one, registers itself and reads the extras, then runs the superclass onCreate and
 * restores the previous notifier. Setting the content view fires the notifier, and onViewChanged
 * then binds webView and calls setupWebView. IntentBuilder_ is the way callers build the matching
 * intent.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevel.android.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the page's url and title from the intent, binds webView and runs setupWebView once the
 * content view is set.
 */
public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; each setContentView overload fires it once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in means registrations made during init_ and super.onCreate land
        // on this instance's notifier. Restoring the previous one afterwards keeps them out of any
        // other activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so url and title are already set when the superclass starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the restore; the overridden setContentView fires onViewChanged, so webView
        // stays null until this line.
        setContentView(R.layout.activity_webview_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras_(getIntent().getExtras());
    }

    private void loadExtras_(Bundle extras_) {
        // Null extras leave both fields at their defaults, and a missing key leaves that field
        // unchanged.
        if (extras_!= null) {
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads url and title from the new intent; nothing here reloads the page already shown.
        loadExtras_(getIntent().getExtras());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(R.id.webView);
        setupWebView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T shows up as a ClassCastException in the caller.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        public IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

        public IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public IntentBuilder_ showShare(boolean showShare) {
            return super.extra("showShare", showShare);
        }

        public IntentBuilder_ showTitle(boolean showTitle) {
            return super.extra("showTitle", showTitle);
        }

        public IntentBuilder_ showProgress(boolean showProgress) {
            return super.extra("showProgress", showProgress);
        }

        public IntentBuilder_ option(boolean option) {
            return super.extra("option", option);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context the intent is started for a result, with lastOptions. Any
            // other context gets a plain startActivity, so requestCode is ignored and no result
            // comes back.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
