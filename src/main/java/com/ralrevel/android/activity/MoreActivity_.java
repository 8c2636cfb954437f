/*
 * Wires the views of the activity_more_layout screen to MoreActivity's click handler. onCreate
 * installs this instance's OnViewChangedNotifier while the superclass initialises, so listeners
 * registered in that window attach here; it then restores the previous notifier and sets the
 * layout. Every setContentView overload notifies after the content is set, which runs
 * onViewChanged. onViewChanged looks up the row and button views, sends all their clicks to
 * onViewClicked, and finally calls checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreActivity_ extends MoreActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Holds the listeners registered while it was the current notifier. It belongs to this instance,
   * so it still fires on later setContentView calls after the static notifier has been restored.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, and it is put back once
    // super.onCreate has run. Without the restore, listeners registered later elsewhere would land
    // on this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Registration must happen before the layout is set. Otherwise the notifyViewChanged fired
    // from setContentView would find no listener, and no click would be wired.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This is set last, after the notifier is restored, and it is what triggers onViewChanged, so
    // the views exist before any lookup.
    setContentView(R.layout.activity_more_layout);
  }

  private void init_(Bundle savedInstanceState) {
    // Registers this activity on whichever notifier is current, which at this point is
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after the superclass has set the content, so internalFindViewById can find the
    // new views; the two overloads below keep the same order.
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
  public void onViewChanged(HasViews hasViews) {
    View useGuide = hasViews.internalFindViewById(R.id.ll_use_guide);
    View errorUpload = hasViews.internalFindViewById(R.id.ll_error_upload);
    View refund = hasViews.internalFindViewById(R.id.ll_refund);
    View oftenProblem = hasViews.internalFindViewById(R.id.ll_often_problem);
    View huancheProblem = hasViews.internalFindViewById(R.id.ll_huanche_problem);
    View protocalView = hasViews.internalFindViewById(R.id.ll_protocal_problem);
    View creditView = hasViews.internalFindViewById(R.id.ll_credit_problem);
    View feedbackProblem = hasViews.internalFindViewById(R.id.ll_feedback_problem);
    View companyProblem = hasViews.internalFindViewById(R.id.ll_company_problem);
    View submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
    View submitPhoneBtn = hasViews.internalFindViewById(R.id.submitPhoneBtn);
    View callcenterLayout = hasViews.internalFindViewById(R.id.ll_calculate);
    View kefuLayout = hasViews.internalFindViewById(R.id.ll_online_kefu);
    View applyLayout = hasViews.internalFindViewById(R.id.ll_apply);
    if (useGuide!= null) {
      useGuide.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (errorUpload!= null) {
      errorUpload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (refund!= null) {
      refund.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (oftenProblem!= null) {
      oftenProblem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (huancheProblem!= null) {
      huancheProblem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (protocalView!= null) {
      protocalView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (creditView!= null) {
      creditView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (feedbackProblem!= null) {
      feedbackProblem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (companyProblem!= null) {
      companyProblem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (submitBtn!= null) {
      submitBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (submitPhoneBtn!= null) {
      submitPhoneBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (callcenterLayout!= null) {
      callcenterLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (kefuLayout!= null) {
      kefuLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    if (applyLayout!= null) {
      applyLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MoreActivity_.this.onViewClicked(view);
        }
      });
    }
    // Called after every listener is attached, so the login check sees a fully wired screen; it
    // runs again on each later setContentView.
    checkLoginState();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }
}
