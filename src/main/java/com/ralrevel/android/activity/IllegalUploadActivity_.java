/*
 * Binds the views of IllegalUploadActivity's layout to its fields and attaches click handlers once
 * a content view is set. onCreate makes this instance's notifier current, so that init_ registers
 * the activity with it, and restores the previous notifier after super.onCreate. The later
 * setContentView call then fires the notifier, which calls onViewChanged. That method looks up the
 * inputs, image, button, check boxes and container, hooks submit and picture selection, and
 * finally runs checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IllegalUploadActivity_ extends IllegalUploadActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * its view-changed callbacks.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate and registration does not leak past this activity's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the overridden setContentView still notifies this
        // instance's own notifier, which triggers onViewChanged.
        setContentView(R.layout.activity_illegal_upload);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the widget type in the layout, or a ClassCastException is thrown;
        // an ID absent from the layout leaves the field null.
        imeiInput = ((EditText) hasViews.internalFindViewById(R.id.edit_text_imei));
        remarkInput = ((EditText) hasViews.internalFindViewById(R.id.edit_text_beizhu));
        pictureView = ((ImageView) hasViews.internalFindViewById(R.id.choosePic));
        uploadErrorButton = ((Button) hasViews.internalFindViewById(R.id.upload_error));
        qrCodeErrorCheck = ((CheckBox) hasViews.internalFindViewById(R.id.ewm_error));
        batteryErrorCheck = ((CheckBox) hasViews.internalFindViewById(R.id.yb_error));
        chargerErrorCheck = ((CheckBox) hasViews.internalFindViewById(R.id.dq_error));
        exteriorErrorCheck = ((CheckBox) hasViews.internalFindViewById(R.id.wg_error));
        powerSystemErrorCheck = ((CheckBox) hasViews.internalFindViewById(R.id.dyxt_error));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.mlayout));
        // A missing button is skipped rather than dereferenced; the same applies to the picture
        // view below.
        if (uploadErrorButton != null) {
            uploadErrorButton.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    onSubmitClicked();
                }

            }
            );
        }
        if (pictureView != null) {
            pictureView.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    onChoosePicClicked();
                }

            }
            );
        }
        // Called last so that every field and listener is in place before the screen logic runs.
        checkLoginState();
    }

    /**
     * Notifies only after super has inflated the layout, so the lookups in onViewChanged find the
     * new views; each overload does the same.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
