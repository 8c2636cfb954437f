/*
 * Subclass that wires LoginActivity to its layout through the AndroidAnnotations runtime. onCreate
 * installs this instance's OnViewChangedNotifier around super.onCreate, then sets the content
 * view. Every setContentView variant notifies that notifier, which calls onViewChanged.
 * onViewChanged binds the two fields and the two click listeners, then runs checkLoginState.
 * IntentBuilder_ starts this class, and intent(context) is how other code opens the login screen.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrevel.android.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate, so the registration
        // reaches only this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the base class's setup has run before the
        // views are bound.
        setContentView(R.layout.activity_login_layout);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An absent id leaves a field null; the buttons below are checked for null, the fields are
        // not.
        phoneEt = (EditText) hasViews.internalFindViewById(R.id.phoneEt);
        codeEt = (EditText) hasViews.internalFindViewById(R.id.codeEt);
        View getCodeBtn = hasViews.internalFindViewById(R.id.getCodeBtn);
        if (getCodeBtn != null) {
            getCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onGetCodeClick();
                }
            });
        }
        View loginBtn = hasViews.internalFindViewById(R.id.loginBtn);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onLoginClick();
                }
            });
        }
        // Runs last, once the fields and listeners are in place.
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After each content change, the fields and listeners are bound again.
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
            super(context, LoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A result can only come back to an activity; from any other context the screen opens
            // plainly and requestCode is not used.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
