/*
 * Binds four required views, viewfinderView, surfaceView, inputImg and openledImg, into the
 * target's fields of the same names, each checked against its expected class by the Finder. unbind
 * nulls the four fields and the stored target, so calling it twice throws IllegalStateException.
 */
package com.ralrevel.android.activity;

import android.view.SurfaceView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ralrevel.android.R;
import com.ralrevel.android.code_scan.view.ViewfinderView;

public class ScanBikeActivityBinding<T extends ScanBikeActivity> implements Unbinder {
  protected T target;

  public ScanBikeActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // viewfinderView is cast to the app's own ViewfinderView class, so the layout element must be
    // that class or a subclass.
    target.viewfinderView = finder.findRequiredViewAsType(source, R.id.viewfinderView, "field 'viewfinderView'", ViewfinderView.class);
    target.surfaceView = finder.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
    target.inputImg = finder.findRequiredViewAsType(source, R.id.inputImg, "field 'inputImg'", ImageView.class);
    target.openledImg = finder.findRequiredViewAsType(source, R.id.openledImg, "field 'openledImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewfinderView = null;
    target.surfaceView = null;
    target.inputImg = null;
    target.openledImg = null;

    this.target = null;
  }
}
