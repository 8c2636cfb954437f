/*
 * Subclass that wires up the annotated NaviActivity: it reads the intent extra into chargeInfo,
 * binds views by id, attaches the navigation click and calls checkLoginState once the layout is
 * set. onCreate registers this object on its own notifier before super.onCreate, restores the
 * previous notifier, then sets the layout. Each setContentView variant notifies, which leads to
 * onViewChanged. IntentBuilder_ builds the starting intent, storing the station under the same key
 * the extras loader reads.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ChrgInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NaviActivity_ extends NaviActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; the static registration in init_ lands on it because onCreate swaps
     * it in first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes registration target it; the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means NaviActivity.onCreate has stored
        // savedState before onViewChanged calls checkLoginState.
        setContentView(R.layout.activity_navi);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras makes chargeInfo follow a replaced intent.
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The key "order" matches withChargeInfo; without it, chargeInfo keeps its previous
            // value.
            if (extras_.containsKey("order")) {
                chargeInfo = ((ChrgInfo) extras_.getParcelable("order"));
            }
        }
    }

    public static NaviActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new NaviActivity_.IntentBuilder_(context);
    }

    /**
     * Binds fields by id, wires the navigation click, then runs checkLoginState, so that method
     * sees bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        naviImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_navi));
        mapView = ((MapView) hasViews.internalFindViewById(R.id.mMapView));
        this.distanceView = ((TextView) hasViews.internalFindViewById(R.id.tv_dis));
        this.timeView = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        // Skips the click wiring when the layout has no iv_navi view.
        if (naviImage != null) {
            naviImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NaviActivity_.this.onParkingClick();
                }

            });
        }
        checkLoginState();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's expected type decides T.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NaviActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NaviActivity_.class);
        }

        public NaviActivity_.IntentBuilder_ withChargeInfo(ChrgInfo chrgInfo) {
            return super.extra("order", chrgInfo);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers a fragment, then an Activity started for a result, and falls back to a plain
            // start when the context is neither, where no result comes back.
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
