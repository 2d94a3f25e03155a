/*
 * Wires FestivalActivity to its layout at construction and undoes it in unbind. Each lookup throws
 * IllegalStateException if its id is missing or of the wrong type. The two clickable views are
 * kept so their listeners can be removed later.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.CoinView;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Binds FestivalActivity's views from its layout. iv_back and the coin view get click listeners.
 */
public class FestivalActivity_ViewBinding implements Unbinder {
  private FestivalActivity target;

  private View viewBack;

  private View viewCoin;

  public FestivalActivity_ViewBinding(final FestivalActivity target, View source) {
    this.target = target;

    View view;
    target.mRvFestival = Utils.findRequiredViewAsType(source, R.id.rv_festival, "field 'mRvFestival'", RecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_coin, "field 'mCoinView' and method 'onViewClicked'");
    target.mCoinView = Utils.castView(view, R.id.view_coin, "field 'mCoinView'", CoinView.class);
    viewCoin = view;
    // The debouncing listener ignores further clicks until the main thread runs its next queued
    // task, so a rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FestivalActivity target = this.target;
    // A second unbind throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvFestival = null;
    target.mTvTitle = null;
    target.mCoinView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCoin.setOnClickListener(null);
    viewCoin = null;
  }
}
