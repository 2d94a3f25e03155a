/*
 * Assigns the six view fields of CoinView from its children by id and clears them again.
 * ButterKnife.bind in the CoinView constructor creates an instance with the CoinView as both
 * target and source. unbind succeeds only once.
 */
package com.norsalix.box.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CoinView_ViewBinding implements Unbinder {
  private CoinView target;

  public CoinView_ViewBinding(CoinView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted field name is used in that error message.
    target.mIvStar = Utils.findRequiredViewAsType(source, R.id.iv_star, "field 'mIvStar'", ImageView.class);
    target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTvCoin'", TextView.class);
    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
    // The loading container is stored as a plain View, so no type check applies to it.
    target.mLlLoadingContainer = Utils.findRequiredView(source, R.id.ll_loading_container, "field 'mLlLoadingContainer'");
    target.mLlFloat = Utils.findRequiredViewAsType(source, R.id.ll_float, "field 'mLlFloat'", LinearLayout.class);
    target.mTvFloat = Utils.findRequiredViewAsType(source, R.id.tv_float, "field 'mTvFloat'", TextView.class);
  }

  @Override
  public void unbind() {
    CoinView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvStar = null;
    target.mTvCoin = null;
    target.mIvAdd = null;
    target.mLlLoadingContainer = null;
    target.mLlFloat = null;
    target.mTvFloat = null;
  }
}
