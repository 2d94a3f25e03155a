/*
 * Connects an UnlockDialog to its layout. The constructor fills each view field from source by id
 * and routes the cancel, reward and subscribe views to onViewClicked through debouncing listeners.
 * The subscribe button is bound for clicks only, with no field on the dialog. unbind nulls every
 * field and detaches the three listeners, and it throws if the bindings were already cleared.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class UnlockDialog_ViewBinding implements Unbinder {
  private UnlockDialog target;

  private View subscribeView;

  private View cancelView;

  private View rewardView;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing or its view has a
   * different type, naming the field in the message, so a mismatch between layout and dialog shows
   * up at bind time.
   */
  public UnlockDialog_ViewBinding(UnlockDialog target, View source) {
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
    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
    target.mGroupBtn = Utils.findRequiredViewAsType(source, R.id.group_button, "field 'mGroupBtn'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_reward, "field 'mBtnReward' and method 'onViewClicked'");
    target.mBtnReward = Utils.castView(view, R.id.btn_reward, "field 'mBtnReward'", ShineButton.class);
    rewardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvCoinCost = Utils.findRequiredViewAsType(source, R.id.tv_coin_cost, "field 'mTvCoinCost'", TextView.class);
    target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
    target.mIvAd = Utils.findRequiredView(source, R.id.iv_ad, "field 'mIvAd'");
    target.mTvNeedMoreCoin = Utils.findRequiredViewAsType(source, R.id.tv_need_more_coin, "field 'mTvNeedMoreCoin'", TextView.class);
    target.mGroupLoading = Utils.findRequiredViewAsType(source, R.id.group_loading, "field 'mGroupLoading'", Group.class);
    // Bound last and kept only for unbind, because the dialog has no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "method 'onViewClicked'");
    subscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    UnlockDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClBg = null;
    target.mIvCancel = null;
    target.mIvPicture = null;
    target.mGroupBtn = null;
    target.mBtnReward = null;
    target.mIvStar = null;
    target.mTvCoinCost = null;
    target.mTvBuy = null;
    target.mIvAd = null;
    target.mTvNeedMoreCoin = null;
    target.mGroupLoading = null;

    // Detaching the listeners ends the views' references to the dialog through the click handlers.
    cancelView.setOnClickListener(null);
    cancelView = null;
    rewardView.setOnClickListener(null);
    rewardView = null;
    subscribeView.setOnClickListener(null);
    subscribeView = null;
  }
}
