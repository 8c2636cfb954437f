/*
 * Fills the main activity's view fields from its layout on construction and clears them again on
 * unbind. Each lookup goes through ButterKnife's Finder, which fails when a required id is absent
 * or the view is not of the given class, and uses the quoted field text in its message. Field
 * names do not always follow the ids, for example ib_use goes into ibRiding, so a layout change
 * must be matched by id. The constructor and unbind must cover the same fields.
 */
package com.ralrevel.android.activity;

import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.amap.api.maps.MapView;
import com.ralrevel.android.R;

public class MainActivityBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * The lookups can only find views that already exist in source when this runs, so the layout
   * must be in place first.
   */
  public MainActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ibRiding = finder.findRequiredViewAsType(source, R.id.ib_use, "field 'ibRiding'", ImageView.class);
    target.ivSaoma = finder.findRequiredViewAsType(source, R.id.iv_saoma, "field 'ivSaoma'", ImageView.class);
    target.fabFresh = finder.findRequiredViewAsType(source, R.id.fab_refresh, "field 'fabFresh'", ImageView.class);
    target.fbShare = finder.findRequiredViewAsType(source, R.id.fb_share, "field 'fbShare'", ImageView.class);
    target.headImg = finder.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", ImageView.class);
    target.mMapView = finder.findRequiredViewAsType(source, R.id.mMapView, "field 'mMapView'", MapView.class);
    target.mLayout = finder.findRequiredViewAsType(source, R.id.main_activity, "field 'mLayout'", RelativeLayout.class);
    // The class passed must match the layout element, not the id: ib_saoyisao is a TextView.
    target.tvScan = finder.findRequiredViewAsType(source, R.id.ib_saoyisao, "field 'tvScan'", TextView.class);
    target.fab_Auto = finder.findRequiredViewAsType(source, R.id.fab_autoAi, "field 'fab_Auto'", ImageView.class);
    target.ll_notice = finder.findRequiredViewAsType(source, R.id.ll_notice, "field 'll_notice'", LinearLayout.class);
    target.mViewFlipper = finder.findRequiredViewAsType(source, R.id.viewFlipper, "field 'mViewFlipper'", ViewFlipper.class);
    target.mMessageIv = finder.findRequiredViewAsType(source, R.id.iv_message, "field 'mMessageIv'", ImageView.class);
    target.tv_count = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    target.message_frameLayout = finder.findRequiredViewAsType(source, R.id.fl_message, "field 'message_frameLayout'", FrameLayout.class);
    target.tvGo = finder.findRequiredViewAsType(source, R.id.tv_go, "field 'tvGo'", TextView.class);
    target.tvText = finder.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.tooBar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'tooBar'", Toolbar.class);
    target.ivCard = finder.findRequiredViewAsType(source, R.id.iv_card, "field 'ivCard'", ImageView.class);
    target.tvAll = finder.findRequiredViewAsType(source, R.id.tv_all, "field 'tvAll'", TextView.class);
    target.tvBike = finder.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tvPark = finder.findRequiredViewAsType(source, R.id.tv_park, "field 'tvPark'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling this.target last means a second call finds null and
    // throws instead of clearing twice.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here so the activity keeps no reference to its
    // views after unbinding; a field added above needs a matching line here.
    target.ibRiding = null;
    target.ivSaoma = null;
    target.fabFresh = null;
    target.fbShare = null;
    target.headImg = null;
    target.mMapView = null;
    target.mLayout = null;
    target.tvScan = null;
    target.fab_Auto = null;
    target.ll_notice = null;
    target.mViewFlipper = null;
    target.mMessageIv = null;
    target.tv_count = null;
    target.message_frameLayout = null;
    target.tvGo = null;
    target.tvText = null;
    target.tooBar = null;
    target.ivCard = null;
    target.tvAll = null;
    target.tvBike = null;
    target.tvPark = null;

    this.target = null;
  }
}
