/*
 * Wires the views for LiuChengActivity. onCreate swaps in this instance's notifier so init_
 * registers the activity as a listener, restores the previous notifier, then calls setContentView.
 * Each setContentView overload notifies the listener, whose onViewChanged looks up every annotated
 * view by id, attaches the shared click handler to the four buttons and finally calls
 * checkLoginState. Because views bind inside setContentView, the parent's view fields are still
 * null during super.onCreate.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The layout and all view fields are bound here, not in LiuChengActivity.
 */
public final class LiuChengActivity_
    extends LiuChengActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current around init_ ties the listener registration to
        // it. The previous notifier is put back afterwards so other classes keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes after super.onCreate and triggers onViewChanged through the overridden
        // setContentView below.
        setContentView(R.layout.activity_liu_cheng);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up through internalFindViewById; a missing id leaves the field null, and the
        // click blocks below skip null views.
        btnWxScoreAuth = ((Button) hasViews.internalFindViewById(R.id.btn_wxscore_auth));
        btnStudentAuth = ((Button) hasViews.internalFindViewById(R.id.btn_student_auth));
        btnYajinAuth = ((Button) hasViews.internalFindViewById(R.id.btn_yajin_auth));
        btnScoreAuth = ((Button) hasViews.internalFindViewById(R.id.btn_score_auth));
        // These ids (scoreTip, studentTip, yajinTip, tv_score_tip, tv_yajin_tip) differ from the
        // field names they fill.
        scoreTipView = ((TextView) hasViews.internalFindViewById(R.id.scoreTip));
        studentTipView = ((TextView) hasViews.internalFindViewById(R.id.studentTip));
        yajinTipView = ((TextView) hasViews.internalFindViewById(R.id.yajinTip));
        requireScoreText = ((TextView) hasViews.internalFindViewById(R.id.tv_score_tip));
        requireDepositText = ((TextView) hasViews.internalFindViewById(R.id.tv_yajin_tip));
        yajinLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_yajin));
        scoreLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_score));
        wxScoreLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_wx_score));
        studentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_student));
        studentFlag = ((ImageView) hasViews.internalFindViewById(R.id.iv_student_flag));
        yajinFlag = ((ImageView) hasViews.internalFindViewById(R.id.iv_yajin_flag));
        scoreFlag = ((ImageView) hasViews.internalFindViewById(R.id.iv_score_flag));
        wxFlag = ((ImageView) hasViews.internalFindViewById(R.id.iv_wx_flag));
        {
            // All four buttons forward to the same onViewClicked, which tells them apart by view
            // id.
            View view = hasViews.internalFindViewById(R.id.btn_score_auth);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LiuChengActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        };
        {
            View view = hasViews.internalFindViewById(R.id.btn_yajin_auth);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LiuChengActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_student_auth);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LiuChengActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_wxscore_auth);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LiuChengActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        // Called last so that refreshAuthStatus sees every field assigned; it runs again after any
        // later setContentView call.
        checkLoginState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the view tree exists, so another setContentView rebinds
        // the fields and listeners.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; a view of the wrong class fails with
        // ClassCastException at the cast in onViewChanged.
        return ((T) findViewById(id));
    }

}
