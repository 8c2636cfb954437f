/*
 * Looks up the required view load_layout in source and stores it in the target's mLayout; unbind
 * nulls that field and its own target, so a second unbind throws IllegalStateException.
 */
package com.ralrevel.android.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ralrevel.android.R;

public class LoadingActivityBinding<T extends LoadingActivity> implements Unbinder {
  protected T target;

  public LoadingActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mLayout = finder.findRequiredView(source, R.id.load_layout, "field 'mLayout'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayout = null;

    this.target = null;
  }
}
