/*
 * Binds CorrectActivity's four view fields and its click handlers whenever a layout is set.
 * onCreate installs its own OnViewChangedNotifier around init_ and the parent onCreate, restores
 * the previous notifier and sets activity_correct, which triggers onViewChanged. That method
 * assigns the fields, sends clicks on ll_picture and tv_button to onViewClicked and ends with
 * checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CorrectActivity_
    extends CorrectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ makes the static registration land on this
        // instance's notifier instead of on a shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_correct);
    }

    @Override
    public void setContentView(int layoutResID) {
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
    public void onViewChanged(HasViews hasViews) {
        bikeImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_correct_bike));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_head_title));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.tv_head_message));
        buttonView = ((TextView) hasViews.internalFindViewById(R.id.tv_button));
        View view_ll_picture = hasViews.internalFindViewById(R.id.ll_picture);
        if (view_ll_picture!= null) {
            view_ll_picture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }

            });
        }
        // tv_button is already held in buttonView, so its handler is attached through that field
        // rather than through a second lookup.
        TextView view_tv_button = buttonView;
        if (view_tv_button!= null) {
            view_tv_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onViewClicked(view);
                }

            });
        }
        // CorrectActivity.checkLoginState rotates bikeImage, so this call must follow the field
        // assignments above.
        checkLoginState();
    }

}
