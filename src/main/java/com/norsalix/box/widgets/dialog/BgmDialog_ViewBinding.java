/*
 * Connects BgmDialog to its inflated layout. The constructor looks up the required views by id,
 * stores them in the dialog's fields and hooks both clickable views to onViewClicked, and unbind
 * reverses every step. The two click views are kept here so unbind can detach their listeners.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class BgmDialog_ViewBinding implements Unbinder {

  private BgmDialog target;
  private View cancelView;
  private View enableView;

  @UiThread
  public BgmDialog_ViewBinding(BgmDialog target, View source) {
    this.target = target;

    // findRequiredView throws if the layout lacks this id, and the exception message names the
    // field.
    target.mClBg = Utils.findRequiredView(source, R.id.cl_bg, "field 'mClBg'");
    // Fetched once as a plain View so the same instance can back the field and receive the
    // listener.
    View iv_cancel = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(iv_cancel, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    cancelView = iv_cancel;
    // The debouncing listener drops a repeat click fired before the previous one has been handled,
    // so a double tap cannot run the handler twice.
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View tv_enable_bgm = Utils.findRequiredView(source, R.id.tv_enable_bgm, "method 'onViewClicked'");
    enableView = tv_enable_bgm;
    enableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    BgmDialog target = this.target;
    // A second unbind fails here because target was already cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mClBg = null;
    target.mIvCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    enableView.setOnClickListener(null);
    enableView = null;
  }
}
