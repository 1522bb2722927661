/*
 * Binds ApplockRootView's two views: the constructor looks up wallPaper and viewPager by id in
 * source and assigns them to the target, failing if either is missing or has the wrong type.
 * unbind() clears both fields and can succeed only once.
 */
package com.dorvevio.applock.features.applock.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.games.view.LockViewPager;

public class ApplockRootView_ViewBinding implements Unbinder {
  private ApplockRootView target;

  public ApplockRootView_ViewBinding(ApplockRootView target, View source) {
    this.target = target;

    target.wallPaper = Utils.findRequiredViewAsType(source, R.id.wallPaper, "field 'wallPaper'", AppLockCommWallpaperView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", LockViewPager.class);
  }

  @Override
  public void unbind() {
    ApplockRootView target = this.target;
    // A second unbind() finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wallPaper = null;
    target.viewPager = null;
  }
}
