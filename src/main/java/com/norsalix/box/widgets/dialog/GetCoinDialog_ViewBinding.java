/*
 * Fills a GetCoinDialog's view fields from its layout and sends clicks on the cancel image and the
 * receive button to the dialog's onViewClicked(View). The constructor looks up each id in the
 * source view and casts it to the field's type; a missing id or a view of the wrong type fails at
 * once. The two clickable views are also held here, so unbind can remove their listeners after the
 * target's fields are nulled. unbind may run only once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GetCoinDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private GetCoinDialog target;

  /**
   * Held apart from target.mIvCancel because unbind nulls that field before it detaches the
   * listener.
   */
  private View viewIvCancel;

  private View viewBtnReceive;

  public GetCoinDialog_ViewBinding(GetCoinDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(view, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    viewIvCancel = view;
    // The listener is a debouncing one, so a rapid second tap is not passed on; the clicked view
    // is forwarded so onViewClicked can tell cancel from receive.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvReward = Utils.findRequiredViewAsType(source, R.id.tv_reward, "field 'mTvReward'", TextView.class);
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvRewardCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_reward_coin_count, "field 'mTvRewardCoinCount'", TextView.class);
    target.mIvTool = Utils.findRequiredViewAsType(source, R.id.iv_tool, "field 'mIvTool'", ImageView.class);
    target.mTvRewardToolCount = Utils.findRequiredViewAsType(source, R.id.tv_reward_tool_count, "field 'mTvRewardToolCount'", TextView.class);
    target.mIvPlayVideo = Utils.findRequiredViewAsType(source, R.id.iv_play_video, "field 'mIvPlayVideo'", ImageView.class);
    target.mTvReceive = Utils.findRequiredViewAsType(source, R.id.tv_receive, "field 'mTvReceive'", TextView.class);
    target.mLlTextCotainer = Utils.findRequiredViewAsType(source, R.id.ll_text_cotainer, "field 'mLlTextCotainer'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // This description names both the field and the click method, so an error message shows each
    // use of btn_receive.
    view = Utils.findRequiredView(source, R.id.btn_receive, "field 'mBtnReceive' and method 'onViewClicked'");
    target.mBtnReceive = Utils.castView(view, R.id.btn_receive, "field 'mBtnReceive'", ShineButton.class);
    viewBtnReceive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    GetCoinDialog target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCancel = null;
    target.mTvReward = null;
    target.mIvStar = null;
    target.mTvRewardCoinCount = null;
    target.mIvTool = null;
    target.mTvRewardToolCount = null;
    target.mIvPlayVideo = null;
    target.mTvReceive = null;
    target.mLlTextCotainer = null;
    target.mProgressBar = null;
    target.mBtnReceive = null;

    // Listeners are removed through the views held here, because the target's fields are already
    // null.
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewBtnReceive.setOnClickListener(null);
    viewBtnReceive = null;
  }
}
