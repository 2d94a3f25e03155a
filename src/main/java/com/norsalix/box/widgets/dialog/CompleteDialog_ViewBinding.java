/*
 * Wires CompleteDialog to its inflated layout. The constructor fills the ten view fields from the
 * source view, checking each against its expected type. It also attaches debounced click listeners
 * to the receive text and the double button, and both forward to onViewClicked. unbind clears the
 * fields and detaches those two listeners. Binding must happen after the layout is inflated, and
 * unbind may run only once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CompleteDialog_ViewBinding implements Unbinder {

  private CompleteDialog target;
  private View receiveView;
  private View doubleView;

  @UiThread
  public CompleteDialog_ViewBinding(CompleteDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // and it quotes the description string in the message.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    target.mTvCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_coin_count, "field 'mTvCoinCount'", TextView.class);
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvCoinCountDouble = Utils
        .findRequiredViewAsType(source, R.id.tv_coin_count_double, "field 'mTvCoinCountDouble'", TextView.class);
    // Views that are both a field and a click target are fetched once as plain views and then
    // cast, so the listener goes on the same instance the field holds.
    View tv_receive = Utils.findRequiredView(source, R.id.tv_receive, "field 'mTvReceive' and method 'onViewClicked'");
    target.mTvReceive = Utils.castView(tv_receive, R.id.tv_receive, "field 'mTvReceive'", TextView.class);
    receiveView = tv_receive;
    // Debouncing drops a second click that arrives before the first has been processed, so repeat
    // taps cannot reach the dialog twice.
    receiveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mGroupDouble = Utils.findRequiredViewAsType(source, R.id.group_double, "field 'mGroupDouble'", Group.class);
    View btn_double = Utils.findRequiredView(source, R.id.btn_double, "field 'mBtnDouble' and method 'onViewClicked'");
    target.mBtnDouble = Utils.castView(btn_double, R.id.btn_double, "field 'mBtnDouble'", ShineButton.class);
    doubleView = btn_double;
    doubleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These last three fields are bound for the dialog but get no listener.
    target.mTvDouble = Utils.findRequiredViewAsType(source, R.id.tv_double, "field 'mTvDouble'", TextView.class);
    target.mLlTextContainer = Utils
        .findRequiredViewAsType(source, R.id.ll_text_cotainer, "field 'mLlTextContainer'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CompleteDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first means any later unbind call hits the check above and throws.
    this.target = null;

    target.mClRoot = null;
    target.mTvCoinCount = null;
    target.mIvStar = null;
    target.mTvCoinCountDouble = null;
    target.mTvReceive = null;
    target.mGroupDouble = null;
    target.mBtnDouble = null;
    target.mTvDouble = null;
    target.mLlTextContainer = null;
    target.mProgressBar = null;

    // Removing the listeners drops the dialog reference that each anonymous listener holds through
    // target.
    receiveView.setOnClickListener(null);
    receiveView = null;
    doubleView.setOnClickListener(null);
    doubleView = null;
  }
}
