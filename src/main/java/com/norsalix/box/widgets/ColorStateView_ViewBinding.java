/*
 * Assigns the count text and the DotView of ColorStateView from their ids and nulls both on
 * unbind; ButterKnife.bind in the ColorStateView constructor creates it.
 */
package com.norsalix.box.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ColorStateView_ViewBinding implements Unbinder {
  private ColorStateView target;

  public ColorStateView_ViewBinding(ColorStateView target, View source) {
    this.target = target;

    target.mTvColorLeftNum = Utils.findRequiredViewAsType(source, R.id.tv_unfinished_num, "field 'mTvColorLeftNum'", TextView.class);
    // Throws if the dot_view child is not a DotView.
    target.mDotView = Utils.findRequiredViewAsType(source, R.id.dot_view, "field 'mDotView'", DotView.class);
  }

  @Override
  public void unbind() {
    ColorStateView target = this.target;
    // Only the first unbind succeeds; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvColorLeftNum = null;
    target.mDotView = null;
  }
}
