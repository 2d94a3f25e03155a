/*
 * Binds FestivalDialog's eleven view fields from its inflated layout and routes clicks on four of
 * them into onViewClicked: the close icon, the plain subscribe text, the promotion block and the
 * reward button. Each lookup throws an exception naming the field if the layout lacks the id or
 * holds the wrong view type. unbind undoes all of this and may run only once.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class FestivalDialog_ViewBinding implements Unbinder {

  private FestivalDialog target;
  /**
   * The four click targets are held so unbind can remove their listeners.
   */
  private View cancelView;
  private View subscribeView;
  private View promotionView;
  private View rewardView;

  @UiThread
  public FestivalDialog_ViewBinding(FestivalDialog target, View source) {
    this.target = target;

    // The background is needed only as a plain View, so no cast is made.
    target.mClBg = Utils.findRequiredView(source, R.id.cl_bg, "field 'mClBg'");
    View iv_cancel = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(iv_cancel, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    cancelView = iv_cancel;
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
    target.mTvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'mTvDes'", TextView.class);
    // Both subscribe views get listeners even though the dialog shows only one of them, so either
    // promotion setting works with the same handler.
    View tv_subscribe = Utils.findRequiredView(source, R.id.tv_subscribe, "field 'mTvSubscribe' and method 'onViewClicked'");
    target.mTvSubscribe = Utils.castView(tv_subscribe, R.id.tv_subscribe, "field 'mTvSubscribe'", TextView.class);
    subscribeView = tv_subscribe;
    subscribeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View rl_subscribe_promotion = Utils
        .findRequiredView(source, R.id.rl_subscribe_promotion, "field 'mRlSubscribePromotion' and method 'onViewClicked'");
    target.mRlSubscribePromotion = Utils
        .castView(rl_subscribe_promotion, R.id.rl_subscribe_promotion, "field 'mRlSubscribePromotion'", RelativeLayout.class);
    promotionView = rl_subscribe_promotion;
    promotionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    View btn_reward = Utils.findRequiredView(source, R.id.btn_reward, "field 'mBtnReward' and method 'onViewClicked'");
    target.mBtnReward = Utils.castView(btn_reward, R.id.btn_reward, "field 'mBtnReward'", ShineButton.class);
    rewardView = btn_reward;
    // Debounced so a rapid second tap on the reward button cannot reach onViewClicked twice before
    // the first click has been handled.
    rewardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvCoinCost = Utils.findRequiredViewAsType(source, R.id.tv_coin_cost, "field 'mTvCoinCost'", TextView.class);
    target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
    // Bound as a Group, whose visibility setting applies to every view it references.
    target.mGroupLoading = Utils
        .findRequiredViewAsType(source, R.id.group_loading, "field 'mGroupLoading'", Group.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FestivalDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so a repeated unbind throws instead of running on a
    // half-cleared dialog.
    this.target = null;

    target.mClBg = null;
    target.mIvCancel = null;
    target.mIvPicture = null;
    target.mTvDes = null;
    target.mTvSubscribe = null;
    target.mRlSubscribePromotion = null;
    target.mBtnReward = null;
    target.mIvStar = null;
    target.mTvCoinCost = null;
    target.mTvBuy = null;
    target.mGroupLoading = null;

    // Detaching the listeners drops the references the anonymous listener classes hold on the
    // dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
    subscribeView.setOnClickListener(null);
    subscribeView = null;
    promotionView.setOnClickListener(null);
    promotionView = null;
    rewardView.setOnClickListener(null);
    rewardView = null;
  }
}
