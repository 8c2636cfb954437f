/*
 * Gives ButterKnife a binder for ScanBikeActivity that wraps it in a ScanBikeActivityBinding built
 * from the finder and source.
 */
package com.ralrevel.android.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * <p>Bind views</p>
 *
 */
public final class ScanBikeActivity_ViewBinder implements ViewBinder<ScanBikeActivity> {
  @Override
  public Unbinder bind(Finder finder, ScanBikeActivity target, Object source) {
    return new ScanBikeActivityBinding<>(target, finder, source);
  }
}
