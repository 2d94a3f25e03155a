/*
 * Connects a SignInDialog to its inflated layout. The constructor looks up each required view by
 * id, casts it to the field's type and stores it on the dialog. It also routes clicks on the
 * cancel, receive and double views to onViewClicked. Those three views are kept here so that
 * unbind can remove their listeners. unbind clears every field it set and may run only once; a
 * second call throws.
 */
package com.norsalix.box.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.ShineButton;
import com.norsalix.box.widgets.SignInView;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SignInDialog_ViewBinding implements Unbinder {
  private SignInDialog target;

  /**
   * Kept only so that unbind can detach this view's click listener; receiveView and doubleView are
   * held for the same reason.
   */
  private View cancelView;

  private View receiveView;

  private View doubleView;

  /**
   * Utils.findRequiredView throws when an id is absent from source, and the quoted description
   * goes into its message. A layout missing any of these ids therefore fails here, not later when
   * the field is used.
   */
  public SignInDialog_ViewBinding(SignInDialog target, View source) {
    this.target = target;

    View view;
    target.mClBg = Utils.findRequiredView(source, R.id.cl_bg, "field 'mClBg'");
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(view, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    cancelView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap does not call onViewClicked twice for the same claim.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSivDay1 = Utils.findRequiredViewAsType(source, R.id.siv_day_1, "field 'mSivDay1'", SignInView.class);
    target.mSivDay2 = Utils.findRequiredViewAsType(source, R.id.siv_day_2, "field 'mSivDay2'", SignInView.class);
    target.mSivDay3 = Utils.findRequiredViewAsType(source, R.id.siv_day_3, "field 'mSivDay3'", SignInView.class);
    target.mSivDay4 = Utils.findRequiredViewAsType(source, R.id.siv_day_4, "field 'mSivDay4'", SignInView.class);
    target.mSivDay5 = Utils.findRequiredViewAsType(source, R.id.siv_day_5, "field 'mSivDay5'", SignInView.class);
    target.mSivDay6 = Utils.findRequiredViewAsType(source, R.id.siv_day_6, "field 'mSivDay6'", SignInView.class);
    target.mSivDay7 = Utils.findRequiredViewAsType(source, R.id.siv_day_7, "field 'mSivDay7'", SignInView.class);
    view = Utils.findRequiredView(source, R.id.tv_receive, "field 'mTvReceive' and method 'onViewClicked'");
    target.mTvReceive = Utils.castView(view, R.id.tv_receive, "field 'mTvReceive'", TextView.class);
    receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_double, "field 'mBtnDouble' and method 'onViewClicked'");
    target.mBtnDouble = Utils.castView(view, R.id.btn_double, "field 'mBtnDouble'", ShineButton.class);
    doubleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLlTextContainer = Utils.findRequiredViewAsType(source, R.id.ll_text_cotainer, "field 'mLlTextContainer'", LinearLayout.class);
    target.mTvDouble = Utils.findRequiredViewAsType(source, R.id.tv_double, "field 'mTvDouble'", TextView.class);
    target.mLlLoadingContainer = Utils.findRequiredView(source, R.id.ll_loading_container, "field 'mLlLoadingContainer'");
  }

  @Override
  public void unbind() {
    SignInDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClBg = null;
    target.mIvCancel = null;
    target.mSivDay1 = null;
    target.mSivDay2 = null;
    target.mSivDay3 = null;
    target.mSivDay4 = null;
    target.mSivDay5 = null;
    target.mSivDay6 = null;
    target.mSivDay7 = null;
    target.mTvReceive = null;
    target.mBtnDouble = null;
    target.mLlTextContainer = null;
    target.mTvDouble = null;
    target.mLlLoadingContainer = null;

    // Removing the listeners ends the views' references to the dialog through the anonymous click
    // handlers.
    cancelView.setOnClickListener(null);
    cancelView = null;
    receiveView.setOnClickListener(null);
    receiveView = null;
    doubleView.setOnClickListener(null);
    doubleView = null;
  }
}
