/*
 * ButterKnife binder that finds the splash image and ad container in the inflated layout and
 * writes them straight into the activity's package-private fields. unbind clears both fields.
 */
package com.solvalor.videoback;

import android.view.View;

import butterknife.ButterKnife;

public class AppSplashActivity$$ViewBinder<T extends AppSplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, so both views must exist in
    // activity_splash_1.
    view = finder.findRequiredView(source, R.id.splash_image, "field 'mSplashImage'");
    target.mSplashImage = finder.castView(view, R.id.splash_image, "field 'mSplashImage'");
    view = finder.findRequiredView(source, R.id.splash_container, "field 'adLayout'");
    target.adLayout = finder.castView(view, R.id.splash_container, "field 'adLayout'");
  }

  @Override public void unbind(T target) {
    target.mSplashImage = null;
    target.adLayout = null;
  }
}
