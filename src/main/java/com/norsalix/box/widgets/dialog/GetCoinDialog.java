/*
 * Offers a coin and tool reward that the user claims with a receive button, which also serves as a
 * retry after a failed ad load. The constructor keeps the amounts and the tool type, and onCreate
 * fills the counters in the pixel font and picks the tool icon. A receive tap notifies the
 * inherited listener and disables the button. setLoading and showAdLoadFailed then switch between
 * progress and text and set the button's colour, label and enabled state.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GetCoinDialog extends BaseDialog {

  @BindView(R.id.tv_reward)
  TextView mTvReward;
  @BindView(R.id.iv_cancel)
  ImageView mIvCancel;
  @BindView(R.id.btn_receive)
  ShineButton mBtnReceive;
  @BindView(R.id.iv_star)
  ImageView mIvStar;
  @BindView(R.id.tv_reward_coin_count)
  TextView mTvRewardCoinCount;
  @BindView(R.id.tv_reward_tool_count)
  TextView mTvRewardToolCount;
  @BindView(R.id.iv_tool)
  ImageView mIvTool;
  @BindView(R.id.tv_receive)
  TextView mTvReceive;
  @BindView(R.id.ll_text_cotainer)
  LinearLayout mLlTextCotainer;
  @BindView(R.id.progress_bar)
  ProgressBar mProgressBar;
  @BindView(R.id.iv_play_video)
  ImageView mIvPlayVideo;

  private int coinCount;
  /**
   * Expected to match one of the four keys in setupRewardViews. It must not be null, because
   * switching on a null String throws NullPointerException.
   */
  private String toolType;
  private int toolCount;

  public GetCoinDialog(@NonNull Context context, int coinCount, String toolType, int toolCount) {
    super(context);
    this.coinCount = coinCount;
    this.toolType = toolType;
    this.toolCount = toolCount;
  }

  private void setupRewardViews() {
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
    mTvRewardCoinCount.setTypeface(typeface);
    mTvRewardToolCount.setTypeface(typeface);

    mTvRewardCoinCount.setText(coinCount + "");
    mTvRewardToolCount.setText(toolCount + "");

    // An unknown type matches no case and leaves iv_tool with whatever image the layout gives it.
    switch (toolType) {
      case "SMART_COLORING_COUNT":
        mIvTool.setImageResource(R.mipmap.ic_smart_coloring_selected);
        break;
      case "QUICK_COLORING":
        mIvTool.setImageResource(R.mipmap.ic_quick_coloring_selected);
        break;
      case "FIND_COLOR_COUNT":
        mIvTool.setImageResource(R.mipmap.ic_sign_in_find_color);
        break;
      case "PROTECTED_COLORING_COUNT":
        mIvTool.setImageResource(R.mipmap.ic_protected_coloring_selected);
        break;
      default:
        break;
    }
  }

  @Override
  public void setLoading(boolean show) {
    super.setLoading(show);
    if (show) {
      // While loading, the label container gives way to the progress bar, and the button's enabled
      // state stays as the click handler left it.
      mLlTextCotainer.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.VISIBLE);
    } else {
      mLlTextCotainer.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      // Ending the load re-enables the button and resets it to green with the receive label,
      // undoing the red retry look.
      mBtnReceive.setEnabled(true);
      mBtnReceive.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_green_small));
      mTvReceive.setText(R.string.get_coin_dialog_receive);
    }
  }

  @Override
  public void showAdLoadFailed() {
    super.showAdLoadFailed();

    mLlTextCotainer.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);

    // After a failure, the button turns red, shows the retry label and is enabled again, so a tap
    // calls onBuyClick once more.
    mBtnReceive.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_red_small));
    mTvReceive.setText(R.string.get_coin_dialog_retry);
    mBtnReceive.setEnabled(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupRewardViews();
  }

  @OnClick({R.id.iv_cancel, R.id.btn_receive})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_cancel:
        cancel();
        break;
      case R.id.btn_receive:
        if (listener != null) {
          listener.onBuyClick();
          // Disabling the button after the callback blocks repeat claims until setLoading(false)
          // or showAdLoadFailed enables it again. With no listener, the button stays enabled.
          mBtnReceive.setEnabled(false);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_get_coin;
  }
}
