/*
 * Binds OrderDetailActivity to its layout. It reads the "order" extra, sets the layout, finds the
 * text views by id, hooks the path image and the evaluation button to the parent's click handlers,
 * and then calls checkLoginState. The order of steps in onCreate matters: extras are loaded before
 * super.onCreate, and setContentView runs last so that its override can report the new views to
 * viewChangedNotifier_, which calls onViewChanged. IntentBuilder builds an intent that carries the
 * order under the same key that loadExtras reads.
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
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDetailActivity_ extends OrderDetailActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Holds this activity as its listener after init_. Every setContentView override notifies it,
	 * so the views are bound again whenever the content changes.
	 */
	private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this instance's notifier while init_ registers, so the registration lands on
		// viewChangedNotifier_. The previous notifier is restored right after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(viewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_order_detail_layout);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadExtras();
	}

	private void loadExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("order")) {
				this.order = ((ConsumeOrder) extras_.getParcelable("order"));
			}
		}
	}

	/**
	 * A newly set intent re-reads the "order" extra, so order always matches the current intent.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		loadExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewChangedNotifier_.notifyViewChanged(this);
	}

	public static OrderDetailActivity_.IntentBuilder intent(Context context) {
		return new OrderDetailActivity_.IntentBuilder(context);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		orderIdView = ((TextView) hasViews.internalFindViewById(R.id.orderIdTv));
		consumeView = ((TextView) hasViews.internalFindViewById(R.id.consumeTv));
		startTimeView = ((TextView) hasViews.internalFindViewById(R.id.startTimeTv));
		endTimeView = ((TextView) hasViews.internalFindViewById(R.id.endTimeTv));
		runTimeView = ((TextView) hasViews.internalFindViewById(R.id.runTimeTv));
		carTypeView = ((TextView) hasViews.internalFindViewById(R.id.carTypeTv));
		priceView = ((TextView) hasViews.internalFindViewById(R.id.priceTv));
		consumeTipView = ((TextView) hasViews.internalFindViewById(R.id.consumeTvTip));
		// The path image and the evaluate button are optional: when the layout lacks one of them,
		// no listener is attached.
		View view_pathImg = hasViews.internalFindViewById(R.id.pathImg);
		if (view_pathImg != null) {
			view_pathImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openRunPath();
				}
			});
		}
		View view_evaluateBtn = hasViews.internalFindViewById(R.id.evaluateBtn);
		if (view_evaluateBtn != null) {
			view_evaluateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openEvaluation();
				}
			});
		}
		// Runs last, after every view field is assigned, because loadOrderDetail's callback writes
		// into those views.
		checkLoginState();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	public static class IntentBuilder
			extends ActivityIntentBuilder<OrderDetailActivity_.IntentBuilder> {

		private Fragment fragment;

		public IntentBuilder(Context context) {
			super(context, OrderDetailActivity_.class);
		}

		/**
		 * Stores the order under "order", the key that loadExtras reads back.
		 */
		public OrderDetailActivity_.IntentBuilder setOrder(ConsumeOrder order) {
			return super.extra("order", order);
		}

		/**
		 * With no fragment and an Activity context, the screen starts for a result through
		 * ActivityCompat with lastOptions. Any other context cannot receive a result, so it starts
		 * normally and requestCode is dropped.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
