/*
 * Finds every view RewardDialog uses, sixteen in all, and stores each in its field. It attaches a
 * listener to the cancel image, the subscribe layout and the buy button, and each listener passes
 * the clicked view to onViewClicked(View), where its id selects the action. Each lookup fails if
 * the id is missing or the view has another type, so the layout must contain all sixteen. The
 * three clickable views are also held here, so unbind can remove their listeners after nulling the
 * dialog's fields; unbind may run once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class RewardDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also marks the bindings as cleared.
   */
  private RewardDialog target;

  /**
   * These three views are held here because unbind nulls the matching target fields before it
   * detaches the listeners.
   */
  private View viewIvCancel;

  private View viewRlSubscribeButton;

  private View viewSbBuyButton;

  public RewardDialog_ViewBinding(final RewardDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(view, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    viewIvCancel = view;
    // All three listeners call the same method; only the view passed in tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mGroupButton = Utils.findRequiredViewAsType(source, R.id.group_button, "field 'mGroupButton'", Group.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, "field 'mTvSubscribe'", TextView.class);
    target.mTvForFree = Utils.findRequiredViewAsType(source, R.id.tv_for_free, "field 'mTvForFree'", TextView.class);
    // The description names both the field and the click method, so a missing view reports both
    // uses.
    view = Utils.findRequiredView(source, R.id.rl_subscribe_button, "field 'mRlSubscribeButton' and method 'onViewClicked'");
    target.mRlSubscribeButton = Utils.castView(view, R.id.rl_subscribe_button, "field 'mRlSubscribeButton'", RelativeLayout.class);
    viewRlSubscribeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvCoinCost = Utils.findRequiredViewAsType(source, R.id.tv_coin_cost, "field 'mTvCoinCost'", TextView.class);
    target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sb_buy_button, "field 'mSbBuyButton' and method 'onViewClicked'");
    target.mSbBuyButton = Utils.castView(view, R.id.sb_buy_button, "field 'mSbBuyButton'", ShineButton.class);
    viewSbBuyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // mIvAd is a plain View, so no type check is made for it.
    target.mIvAd = Utils.findRequiredView(source, R.id.iv_ad, "field 'mIvAd'");
    target.mTvNeedMoreCoin = Utils.findRequiredViewAsType(source, R.id.tv_need_more_coin, "field 'mTvNeedMoreCoin'", TextView.class);
    target.mGroupLoading = Utils.findRequiredViewAsType(source, R.id.group_loading, "field 'mGroupLoading'", Group.class);
    target.mClBg = Utils.findRequiredViewAsType(source, R.id.cl_bg, "field 'mClBg'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    RewardDialog target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCancel = null;
    target.mIvIcon = null;
    target.mGroupButton = null;
    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvSubscribe = null;
    target.mTvForFree = null;
    target.mRlSubscribeButton = null;
    target.mIvStar = null;
    target.mTvCoinCost = null;
    target.mTvBuy = null;
    target.mSbBuyButton = null;
    target.mIvAd = null;
    target.mTvNeedMoreCoin = null;
    target.mGroupLoading = null;
    target.mClBg = null;

    // Listeners are removed through the views held here, as the dialog's fields are already null.
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewRlSubscribeButton.setOnClickListener(null);
    viewRlSubscribeButton = null;
    viewSbBuyButton.setOnClickListener(null);
    viewSbBuyButton = null;
  }
}
