/*
 * Subclass of AuthCardIdActivity that binds its views and clicks and builds intents to start it.
 * During onCreate it temporarily installs its own notifier so that init_ registers this activity
 * as the view-changed listener, then restores the previous notifier. Each setContentView overload
 * then notifies that listener. onViewChanged looks up the five views by id, attaches the protocol
 * and submit click handlers, and calls checkLoginState. IntentBuilder starts the activity from a
 * fragment, an Activity or a plain Context, optionally asking for a result.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthCardIdActivity_
    extends AuthCardIdActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier around init_ and super.onCreate makes
        // registerOnViewChangedListener attach to it; restoring the previous notifier leaves any
        // outer one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, so view binding and checkLoginState run once
        // the base setup is done.
        setContentView(com.ralrevel.android.R.layout.activity_auth_card_id_layout);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change runs onViewChanged again, which rebinds the fields and calls
        // checkLoginState once more.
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout ids differ from the field names (xyCk, readTv, nameEt, idcareEt, submitBtn),
        // so a layout change must keep these ids.
        agreeCheckBox = ((CheckBox) hasViews.internalFindViewById(com.ralrevel.android.R.id.xyCk));
        protocolText = ((TextView) hasViews.internalFindViewById(com.ralrevel.android.R.id.readTv));
        nameEdit = ((EditText) hasViews.internalFindViewById(com.ralrevel.android.R.id.nameEt));
        idNoEdit = ((EditText) hasViews.internalFindViewById(com.ralrevel.android.R.id.idcareEt));
        submitButton = ((Button) hasViews.internalFindViewById(com.ralrevel.android.R.id.submitBtn));
        // A handler is attached only when the view exists in the current layout.
        if (protocolText != null) {
            protocolText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthCardIdActivity_.this.onProtocolClick();
                }

            });
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthCardIdActivity_.this.onSubmitClick();
                }

            });
        }
        // Called last so that it sees every bound view and click handler.
        checkLoginState();
    }

    public static AuthCardIdActivity_.IntentBuilder intent(Context context) {
        return new AuthCardIdActivity_.IntentBuilder(context);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller's target type decides T, so a mismatched id fails with
        // a ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<AuthCardIdActivity_.IntentBuilder>
    {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, AuthCardIdActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity for its own result, and an Activity context uses
            // ActivityCompat with the stored options. Any other Context can only start the
            // activity, so requestCode is dropped and no result comes back.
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
