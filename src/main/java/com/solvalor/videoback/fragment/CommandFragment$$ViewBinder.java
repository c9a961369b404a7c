/*
 * Binds the eight view fields of CommandFragment through ButterKnife. bind finds each id in the
 * source view, casts it to the field's type and stores it on the target; unbind clears the same
 * fields. Every lookup uses findRequiredView, so binding fails if the layout lacks any of these
 * ids, and the quoted field name labels that failure.
 */
package com.solvalor.videoback.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvalor.videoback.R;

public class CommandFragment$$ViewBinder<T extends CommandFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tool_title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.commmand_et, "field 'commandET'");
    target.commandET = finder.castView(view, R.id.commmand_et, "field 'commandET'");
    view = finder.findRequiredView(source, R.id.run_btn, "field 'runBtn'");
    target.runBtn = finder.castView(view, R.id.run_btn, "field 'runBtn'");
    view = finder.findRequiredView(source, R.id.result_tv, "field 'resultTv'");
    target.resultTv = finder.castView(view, R.id.result_tv, "field 'resultTv'");
    // clear_btn is stored in a TextView field, so the layout may use any TextView subclass for it.
    view = finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn'");
    target.clearBtn = finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
    // result_sc must be a ScrollView; CommandFragment scrolls it to the bottom after each result.
    view = finder.findRequiredView(source, R.id.result_sc, "field 'resultSC'");
    target.resultSC = finder.castView(view, R.id.result_sc, "field 'resultSC'");
    view = finder.findRequiredView(source, R.id.info_tv1, "field 'infoTv1'");
    target.infoTv1 = finder.castView(view, R.id.info_tv1, "field 'infoTv1'");
    view = finder.findRequiredView(source, R.id.info_tv2, "field 'infoTv2'");
    target.infoTv2 = finder.castView(view, R.id.info_tv2, "field 'infoTv2'");
  }

  /**
   * Nulls every field that bind set, so the fragment holds no views after unbinding; this list
   * must match the fields in bind.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.commandET = null;
    target.runBtn = null;
    target.resultTv = null;
    target.clearBtn = null;
    target.resultSC = null;
    target.infoTv1 = null;
    target.infoTv2 = null;
  }
}
