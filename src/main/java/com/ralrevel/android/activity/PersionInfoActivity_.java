/*
 * Binds the views and click handlers of PersionInfoActivity once its content view is in place.
 * onCreate installs this instance's own notifier while init_ and the superclass onCreate run, so
 * this activity registers as a listener on that notifier. It then restores the previous notifier
 * and sets the layout. Each setContentView overload fires the notifier, which calls onViewChanged.
 * onViewChanged fills the fields declared in PersionInfoActivity, attaches four click handlers and
 * finally calls checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.view.RoundImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersionInfoActivity_ extends PersionInfoActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; the only listener it receives is this activity, registered in init_.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be restored once
        // registration during init_ and super.onCreate has gone to viewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the overridden setContentView, so onViewChanged runs here; the bound
        // fields are null until this call.
        setContentView(R.layout.activity_persion_info_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying only after super.setContentView lets findViewById see the freshly set views.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when its id is absent from the current content view.
        nickNameEdit = ((EditText) hasViews.internalFindViewById(R.id.nikeNameEt));
        mobileNoEdit = ((EditText) hasViews.internalFindViewById(R.id.mobileNoEt));
        authFlagText = ((TextView) hasViews.internalFindViewById(R.id.authFlagTv));
        headImage = ((RoundImageView) hasViews.internalFindViewById(R.id.headImg));
        mLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mlayout));
        View headLayoutView = hasViews.internalFindViewById(R.id.headLayout);
        View changeNickView = hasViews.internalFindViewById(R.id.changeNikeImg);
        View phoneView = hasViews.internalFindViewById(R.id.phoneImg);
        View authLayoutView = hasViews.internalFindViewById(R.id.authLayout);
        // Each listener is attached only when its view exists, so a layout without that id simply
        // has no handler.
        if (headLayoutView != null) {
            headLayoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersionInfoActivity_.this.chooseHead();
                }
            });
        }
        if (changeNickView != null) {
            changeNickView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersionInfoActivity_.this.changeNickName();
                }
            });
        }
        if (phoneView != null) {
            phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersionInfoActivity_.this.changePhone();
                }
            });
        }
        if (authLayoutView != null) {
            authLayoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersionInfoActivity_.this.openAuth();
                }
            });
        }
        // This runs after every setContentView call, once the fields and listeners are in place.
        checkLoginState();
    }

}
