/*
 * Subclass that does the view binding and click wiring that ErrorUploadActivity's annotations ask
 * for. onCreate installs this instance's notifier while super.onCreate runs, then restores the
 * previous notifier and sets the layout. Each setContentView override fires notifyViewChanged,
 * which calls onViewChanged to look up every view by id, attach the submit and picture click
 * handlers, and run checkLoginState last.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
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

public final class ErrorUploadActivity_ extends ErrorUploadActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Delegates to findViewById; the type T is chosen by the caller's cast.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was active, which is put back once
        // super.onCreate returns, so only listeners registered during that call use this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below triggers onViewChanged.
        setContentView(R.layout.activity_error_upload);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editTextImei = (EditText) hasViews.internalFindViewById(R.id.edit_text_imei);
        editTextRemark = (EditText) hasViews.internalFindViewById(R.id.edit_text_beizhu);
        choosePicImage = (ImageView) hasViews.internalFindViewById(R.id.choosePic);
        uploadButton = (Button) hasViews.internalFindViewById(R.id.upload_error);
        qrCodeCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.ewm_error);
        batteryCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.yb_error);
        electricCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.dq_error);
        bodyCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.wg_error);
        powerSystemCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.dyxt_error);
        throttleCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.kbls_error);
        screenCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.sc_error);
        mainboardCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.zb_error);
        otherCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.other_error);
        // mainLayout is looked up under R.id.mlayout.
        mainLayout = (LinearLayout) hasViews.internalFindViewById(R.id.mlayout);
        // The null checks mean a layout without a given id leaves that click unwired instead of
        // throwing.
        if (uploadButton != null) {
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ErrorUploadActivity_.this.onSubmitClick();
                }
            });
        }
        if (choosePicImage != null) {
            choosePicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ErrorUploadActivity_.this.onChoosePicClick();
                }
            });
        }
        // Called last, so every field above is assigned before checkLoginState and setBarTitle
        // run.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all fields and listeners against the new views.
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
