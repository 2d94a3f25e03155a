/*
 * Puts PopupDialog's root, title and content views into its fields. It attaches no click handlers,
 * and unbind clears the three fields once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class PopupDialog_ViewBinding implements Unbinder {
  private PopupDialog target;

  public PopupDialog_ViewBinding(PopupDialog target, View source) {
    this.target = target;

    // The root field is a plain View, so no cast is checked for it.
    target.mLlRoot = Utils.findRequiredView(source, R.id.ll_root, "field 'mLlRoot'");
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    PopupDialog target = this.target;
    // A second unbind call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlRoot = null;
    target.mTvTitle = null;
    target.mTvContent = null;
  }
}
