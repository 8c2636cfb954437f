/*
 * Builds and returns a MainActivityBinding for the target, passing it the finder and source so it
 * can perform the view lookups.
 */
package com.ralrevel.android.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override
  public Unbinder bind(Finder finder, final MainActivity target, Object source) {
    return new MainActivityBinding<>(target, finder, source);
  }
}
