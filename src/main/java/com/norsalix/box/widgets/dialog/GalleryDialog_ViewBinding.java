/*
 * Attaches click handling to GalleryDialog's four icons (share, delete, clean and close), and each
 * forwards to onViewClicked. No view fields are set on the dialog. The views are kept only so
 * unbind can detach their listeners. The source view's layout must contain all four ids, and
 * unbind may be called only once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GalleryDialog_ViewBinding implements Unbinder {

  private GalleryDialog target;
  private View  shareView;
  private View  deleteView;
  private View  cleanView;
  private View  cancelView;

  @UiThread
  public GalleryDialog_ViewBinding(GalleryDialog target, View source) {
    this.target = target;

    // Throws if the id is absent, and the description names the method that needed it.
    View iv_share = Utils.findRequiredView(source, R.id.iv_share, "method 'onViewClicked'");
    shareView = iv_share;
    // Debouncing drops a repeat click that arrives before the previous one has been handled, so
    // one tap cannot trigger two actions.
    shareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View iv_delete = Utils.findRequiredView(source, R.id.iv_delete, "method 'onViewClicked'");
    deleteView = iv_delete;
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View iv_clean = Utils.findRequiredView(source, R.id.iv_clean, "method 'onViewClicked'");
    cleanView = iv_clean;
    cleanView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View iv_cancel = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onViewClicked'");
    cancelView = iv_cancel;
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    GalleryDialog target = this.target;
    if (target == null) {
      // Reached on a second unbind, because target is set to null on the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Only listeners are cleared here, since no dialog fields were assigned.
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cleanView.setOnClickListener(null);
    cleanView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
