/*
 * Connects a StarDialog to its layout. The constructor stores the background, cancel icon and
 * rating bar on the dialog and routes the cancel and submit views to onViewClicked through
 * debouncing listeners. The submit button gets a listener but no field. It is kept together with
 * the cancel view so that unbind can clear both listeners after nulling the fields; a second
 * unbind throws.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class StarDialog_ViewBinding implements Unbinder {
  private StarDialog target;

  private View cancelView;

  private View submitView;

  public StarDialog_ViewBinding(StarDialog target, View source) {
    this.target = target;

    View view;
    target.mClBg = Utils.findRequiredView(source, R.id.cl_bg, "field 'mClBg'");
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(view, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'mRatingBar'", AppCompatRatingBar.class);
    // Only the click is bound for the submit id, so the dialog holds no reference to that button.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    StarDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClBg = null;
    target.mIvCancel = null;
    target.mRatingBar = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
