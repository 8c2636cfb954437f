/*
 * Binds LoadingActivity's views by handing the target, finder and source to
 * LoadingActivityBinding.
 */
package com.ralrevel.android.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoadingActivity_ViewBinder implements ViewBinder<LoadingActivity> {
  @Override
  public Unbinder bind(Finder finder, LoadingActivity target, Object source) {
    return new LoadingActivityBinding<>(target, finder, source);
  }
}
