/*
 * Subclass of PayActivity that fills its fields from the launching intent's extras, binds views
 * and click handlers once a layout is set, and offers a builder for starting it. onCreate makes
 * this instance's notifier current, registers itself on it and reads extras before super.onCreate
 * runs, then restores the previous notifier and sets the layout. Each setContentView overload
 * fires the notifier, so onViewChanged looks up views, attaches listeners and then calls initView.
 * setIntent rereads extras so a later intent updates the same fields.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PayActivity_ extends PayActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity as the listener registered in init_; every setContentView overload fires
     * it so views are rebound after any layout change.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier the static current one lets registerOnViewChangedListener in init_
        // attach to it; the previous notifier is put back afterwards so other instances keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // Runs before super.onCreate so PayActivity's onCreate already sees the fields read from
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override below triggers onViewChanged, so view fields are only bound here, after
        // super.onCreate has finished.
        setContentView(R.layout.activity_topup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras(getIntent().getExtras());
    }

    /**
     * A key is read only when present, so a missing key leaves the field at its current value, and
     * a null bundle leaves every field unchanged. Key names must match the builder's:
     * setMoney(12.5) stores "money", which this reads back as the double 12.5.
     */
    private void loadExtras(Bundle extras_) {
        if (extras_ != null) {
            if (extras_.containsKey("money")) {
                money = extras_.getDouble("money");
            }
            if (extras_.containsKey("yajin")) {
                yajin = extras_.getBoolean("yajin");
            }
            if (extras_.containsKey("chongZhi")) {
                chongZhi = extras_.getBoolean("chongZhi");
            }
            if (extras_.containsKey("order")) {
                // The extra must be a ConsumeOrder parcelable, otherwise this cast throws
                // ClassCastException.
                order = (ConsumeOrder) extras_.getParcelable("order");
            }
            if (extras_.containsKey("code")) {
                code = extras_.getString("code");
            }
            if (extras_.containsKey("cardPay")) {
                cardPay = extras_.getBoolean("cardPay");
            }
            if (extras_.containsKey("cardNumPay")) {
                cardNumPay = extras_.getBoolean("cardNumPay");
            }
            if (extras_.containsKey("memberCardPay")) {
                memberCardPay = extras_.getBoolean("memberCardPay");
            }
            if (extras_.containsKey("depositCard")) {
                depositCard = extras_.getBoolean("depositCard");
            }
            if (extras_.containsKey("rescuePay")) {
                rescuePay = extras_.getBoolean("rescuePay");
            }
            if (extras_.containsKey("forcePay")) {
                forcePay = extras_.getBoolean("forcePay");
            }
            if (extras_.containsKey("businessType")) {
                businessType = extras_.getInt("businessType");
            }
            if (extras_.containsKey("deviceId")) {
                deviceId = extras_.getString("deviceId");
            }
            if (extras_.containsKey("id")) {
                id = extras_.getInt("id");
            }
            if (extras_.containsKey("entityCardNo")) {
                entityCardNo = extras_.getString("entityCardNo");
            }
            if (extras_.containsKey("memberCardId")) {
                memberCardId = extras_.getString("memberCardId");
            }
            if (extras_.containsKey("depositCardId")) {
                depositCardId = extras_.getString("depositCardId");
            }
            if (extras_.containsKey("price")) {
                price = extras_.getString("price");
            }
            if (extras_.containsKey("longRentType")) {
                longRentType = extras_.getString("longRentType");
            }
        }
    }

    public static PayIntentBuilder createIntentBuilder(Context context) {
        return new PayIntentBuilder(context);
    }

    /**
     * Any lookup returns null if the current layout lacks that id; field views then stay null and
     * no listener is attached for them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        payBtn = ((Button) hasViews.internalFindViewById(R.id.payBtn));
        payHintTv = ((TextView) hasViews.internalFindViewById(R.id.payHintTv));
        startTimeTv = ((TextView) hasViews.internalFindViewById(R.id.startTimeTv));
        stopTimeTv = ((TextView) hasViews.internalFindViewById(R.id.stopTimeTv));
        sumTimeTv = ((TextView) hasViews.internalFindViewById(R.id.sumTimeTv));
        showMoenyTv = ((TextView) hasViews.internalFindViewById(R.id.showMoenyTv));
        // Kept as a plain View since it is only referenced, not cast to a widget type.
        timeLayout = hasViews.internalFindViewById(R.id.timeLayout);
        alipayCb = ((CheckBox) hasViews.internalFindViewById(R.id.alipayCb));
        weiXinCb = ((CheckBox) hasViews.internalFindViewById(R.id.weiXinCb));
        // These four views are needed only to attach click listeners, so they are held in locals
        // rather than fields.
        View view_ll_weixin = hasViews.internalFindViewById(R.id.ll_weixin);
        View view_ll_alipay = hasViews.internalFindViewById(R.id.ll_alipay);
        View view_btnZhima = hasViews.internalFindViewById(R.id.btnZhima);
        View view_btnStudent = hasViews.internalFindViewById(R.id.btnStudent);
        if (view_ll_weixin!= null) {
            view_ll_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWeixinClick();
                }
            });
        }
        if (view_ll_alipay!= null) {
            view_ll_alipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAlipayClick();
                }
            });
        }
        if (view_btnZhima!= null) {
            view_btnZhima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onZhimaClick();
                }
            });
        }
        if (view_btnStudent!= null) {
            view_btnStudent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStudentClick();
                }
            });
        }
        if ( payBtn!= null) {
             payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPayClick();
                }
            });
        }
        // Called last so initView can rely on every view field and listener above being in place.
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The cast is unchecked; a mismatch between the requested type and the actual view surfaces as
     * ClassCastException where the caller assigns the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras absent from the new intent keep the values loaded from the earlier one.
        loadExtras(getIntent().getExtras());
    }

    /**
     * Builds the intent for PayActivity_; each setter stores an extra under the exact key
     * loadExtras reads.
     */
    public static class PayIntentBuilder
        extends ActivityIntentBuilder<PayIntentBuilder>
    {

        private Fragment fragment_;

        public PayIntentBuilder(Context context) {
            super(context, PayActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Only chongZhi, money and yajin have setters here; the other fields loadExtras reads get
         * no value from this builder.
         */
        public PayIntentBuilder setChongZhi(boolean chongZhi_) {
            return super.extra("chongZhi", chongZhi_);
        }

        public PayIntentBuilder setMoney(double money_) {
            return super.extra("money", money_);
        }

        public PayIntentBuilder setYajin(boolean yajin_) {
            return super.extra("yajin", yajin_);
        }

    }

}
