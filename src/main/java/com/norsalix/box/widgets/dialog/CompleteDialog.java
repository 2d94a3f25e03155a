/*
 * Shows the coins earned on completion, optionally with a doubled amount and a button to claim it.
 * The constructor stores the two amounts and the double flag and makes the dialog non-cancelable.
 * onCreate then runs setupContent, which narrows and rearranges the layout when doubling is off
 * and fills both counters in the pixel font. Taps on receive or double go to the
 * CompleteDialogListener, which must be set before the user taps for anything to happen.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CompleteDialog extends BaseDialog {

  @BindView(R.id.cl_root)
  ConstraintLayout mClRoot;
  @BindView(R.id.iv_star)
  ImageView mIvStar;
  @BindView(R.id.tv_coin_count)
  TextView mTvCoinCount;
  @BindView(R.id.tv_coin_count_double)
  TextView mTvCoinCountDouble;
  @BindView(R.id.btn_double)
  ShineButton mBtnDouble;
  @BindView(R.id.tv_receive)
  TextView mTvReceive;
  @BindView(R.id.group_double)
  Group mGroupDouble;
  @BindView(R.id.tv_double)
  TextView mTvDouble;
  @BindView(R.id.ll_text_cotainer)
  LinearLayout mLlTextContainer;
  @BindView(R.id.progress_bar)
  ProgressBar mProgressBar;

  private int coinCount;
  private int doubleCoinCount;
  private boolean showDouble;

  private CompleteDialogListener listener;

  public CompleteDialog(@NonNull Context context, int coinCount, int doubleCoinCount,
      boolean showDouble) {
    super(context);
    this.coinCount = coinCount;
    this.doubleCoinCount = doubleCoinCount;
    this.showDouble = showDouble;

    // Back presses and outside touches no longer close the dialog, so its buttons are the only way
    // forward from it.
    setCancelable(false);
  }

  private void setupContent() {
    if (!showDouble) {
      // Without the double option, the root is fixed at 280dp, converted to pixels for the current
      // density; for example, at a density of 2.0 this gives 560px.
      ViewGroup.LayoutParams params = mClRoot.getLayoutParams();
      params.width = DensityUtils.dpToPx(280.0F);
      mClRoot.setLayoutParams(params);

      ConstraintLayout.LayoutParams starParams = (ConstraintLayout.LayoutParams) mIvStar.getLayoutParams();
      // Anchors the star's right edge to the parent and clears its right-to-left constraint, so
      // only the parent anchor applies.
      starParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
      starParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
      mIvStar.setLayoutParams(starParams);

      // Hiding the Group hides every view it references in one call.
      mGroupDouble.setVisibility(View.GONE);
    }

    // Concatenating with an empty string turns the int into its decimal text, for example 25
    // becomes "25".
    mTvCoinCount.setText(coinCount + "");
    mTvCoinCountDouble.setText(doubleCoinCount + "");

    // The font is loaded from assets each time setupContent runs and is shared by both counters.
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
    mTvCoinCount.setTypeface(typeface);
    mTvCoinCountDouble.setTypeface(typeface);
  }

  public void setListener(CompleteDialogListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupContent uses the bound view fields, so the views must already be bound when it runs.
    setupContent();
  }

  @OnClick({R.id.tv_receive, R.id.btn_double})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_receive:
        if (listener != null) {
          listener.onReceive();
          // The button is disabled only after a listener has handled the tap. With no listener, it
          // stays enabled and nothing happens.
          mTvReceive.setEnabled(false);
        }
        break;
      case R.id.btn_double:
        if (listener != null) {
          listener.onDouble();
          // As with receive, nothing here dismisses the dialog.
          mBtnDouble.setEnabled(false);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_complete;
  }

  public interface CompleteDialogListener {

    void onReceive();

    void onDouble();
  }
}
