/*
 * Binds only the toolbar title of SettingFragment through ButterKnife, failing if tool_title_tv is
 * missing, and unbind clears it again; the fragment finds the settings rows itself.
 */
package com.solvalor.videoback.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvalor.videoback.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tool_title_tv, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
  }
}
