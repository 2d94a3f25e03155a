/*
 * Binds BillingActivity's progress bar and its back, notice and restore views from the inflated
 * layout, and sends their clicks to onViewClicked through ButterKnife's debouncing listeners,
 * which ignore rapid repeat taps. The constructor looks up each required view, failing if one is
 * absent, and keeps the clickable views so unbind can detach them.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class BillingActivity_ViewBinding implements Unbinder {
  private BillingActivity target;

  private View backView;

  private View purchaseNoticeView;

  private View restoreView;

  public BillingActivity_ViewBinding(final BillingActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_purchase_notice, "method 'onViewClicked'");
    purchaseNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restore, "method 'onViewClicked'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BillingActivity target = this.target;
    // unbind can run only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;

    // Clearing each listener drops the reference back to the activity held by its anonymous click
    // handler.
    backView.setOnClickListener(null);
    backView = null;
    purchaseNoticeView.setOnClickListener(null);
    purchaseNoticeView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
  }
}
