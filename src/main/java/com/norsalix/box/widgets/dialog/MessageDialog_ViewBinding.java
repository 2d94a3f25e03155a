/*
 * Puts tv_msg into MessageDialog's field and sends clicks on tv_ok to its onViewClicked(). The
 * dialog keeps no field for tv_ok, so that view is held only here, for unbind to detach its
 * listener.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  private View viewTvOk;

  public MessageDialog_ViewBinding(final MessageDialog target, View source) {
    this.target = target;

    View view;
    target.mTvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTvMsg'", TextView.class);
    // Only the click method uses tv_ok, so the error description names no field.
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
    viewTvOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MessageDialog target = this.target;
    // Once cleared, a second unbind call throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMsg = null;

    // The saved view is the only link to tv_ok, so its listener can be removed here.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
  }
}
