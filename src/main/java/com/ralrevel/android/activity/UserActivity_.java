/*
 * Binds the profile screen's views and tap handlers once its layout is set, as a subclass of
 * UserActivity. onCreate makes this instance's OnViewChangedNotifier current while init_ registers
 * the activity as its listener. It then puts the previous notifier back and inflates
 * activity_user. Each setContentView overload calls notifyViewChanged, which reaches
 * onViewChanged. That method stores the found views in the inherited fields, sends taps on
 * fourteen views to onViewClicked, and ends with checkLoginState.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyachi.stepview.HorizontalStepView;
import com.ralrevel.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserActivity_
  extends UserActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Notifier owned by this instance; it holds this activity as a listener only because init_ runs
   * while it is the current notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Registers with whatever notifier is current, so it has to run between the two replaceNotifier
   * calls in onCreate; run at any other time, the activity would join a different notifier and
   * would not get onViewChanged for its own layout.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Casts to whatever type the caller asks for without a check, so a wrong type fails at the
   * caller's assignment; an id not in the layout gives null.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T)(findViewById(id)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, and it is restored below so later
    // registrations elsewhere do not land on this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating after the restore still binds the views, because the setContentView overrides call
    // notifyViewChanged on the instance field, not on the current static notifier.
    setContentView(R.layout.activity_user);
  }

  /**
   * Runs after each setContentView; any id missing from the inflated layout yields null, which is
   * why every listener is attached behind a null check.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    headImage = ((ImageView) hasViews.internalFindViewById(R.id.headImg));
    userNameText = ((TextView) hasViews.internalFindViewById(R.id.tv_name));
    stepView = ((HorizontalStepView) hasViews.internalFindViewById(R.id.step_view));
    unauthLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_goAuth));
    authLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_loged));
    contentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.ll_myOrder));
    loginStatusText = ((TextView) hasViews.internalFindViewById(R.id.tv_login_or_not));
    rideNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_ride_num));
    balanceText = ((TextView) hasViews.internalFindViewById(R.id.tv_balance_num));
    // These views are needed only as click targets, so they stay local instead of being kept in
    // fields.
    View view_creditScore = hasViews.internalFindViewById(R.id.ll_creditScore);
    View view_onlineKefu = hasViews.internalFindViewById(R.id.ll_online_kefu);
    View view_activity = hasViews.internalFindViewById(R.id.item_activity);
    View view_cardStore = hasViews.internalFindViewById(R.id.item_card_store);
    View view_ccOperation = hasViews.internalFindViewById(R.id.item_ccoperation);
    View view_invite = hasViews.internalFindViewById(R.id.item_invite);
    View view_kefu = hasViews.internalFindViewById(R.id.item_kefu);
    View view_laws = hasViews.internalFindViewById(R.id.item_laws);
    View view_message = hasViews.internalFindViewById(R.id.item_message);
    View view_setting = hasViews.internalFindViewById(R.id.item_setting);
    View view_wallet = hasViews.internalFindViewById(R.id.item_wallet);
    // Every listener hands the tapped View itself to the one shared onViewClicked handler, which
    // is how it learns which item was pressed.
    if (view_creditScore!= null) {
      view_creditScore.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    // contentLayout is both kept in a field and made clickable.
    if (contentLayout!= null) {
      contentLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (unauthLayout!= null) {
      unauthLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (headImage!= null) {
      headImage.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_onlineKefu!= null) {
      view_onlineKefu.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_activity!= null) {
      view_activity.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_cardStore!= null) {
      view_cardStore.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_ccOperation!= null) {
      view_ccOperation.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_invite!= null) {
      view_invite.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_kefu!= null) {
      view_kefu.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_laws!= null) {
      view_laws.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_message!= null) {
      view_message.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_setting!= null) {
      view_setting.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    if (view_wallet!= null) {
      view_wallet.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          UserActivity_.this.onViewClicked(view);
        }

      }
      );
    }
    // Called last so the login check sees every field already bound; it runs again on each later
    // setContentView call.
    checkLoginState();
  }

  /**
   * Each overload notifies only after the superclass has set the content, so the views exist when
   * onViewChanged looks them up.
   */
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

}
