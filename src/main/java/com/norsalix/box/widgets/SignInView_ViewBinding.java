/*
 * Fills SignInView's background, coin text and divider fields from a source view and clears them
 * on unbind. Because of this, both sign-in layouts must provide all three ids.
 */
package com.norsalix.box.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SignInView_ViewBinding implements Unbinder {
  private SignInView target;

  public SignInView_ViewBinding(SignInView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type, and it
    // names the field in the message.
    target.mClBg = Utils.findRequiredViewAsType(source, R.id.cl_bg, "field 'mClBg'", ConstraintLayout.class);
    target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTvCoin'", TextView.class);
    target.mIvDivider = Utils.findRequiredViewAsType(source, R.id.iv_divider, "field 'mIvDivider'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInView target = this.target;
    // A binding can be unbound only once; a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClBg = null;
    target.mTvCoin = null;
    target.mIvDivider = null;
  }
}
