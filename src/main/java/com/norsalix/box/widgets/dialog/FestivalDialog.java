/*
 * Presents a festival picture that the user can unlock through a reward button or a subscription.
 * onCreate calls setupViews, which draws the backdrop, shows the subscribe view matching the
 * promotion flag, loads the picture and shows a coin cost read from preferences. After that, the
 * visible views switch between the idle state, the loading state entered by setLoading(true) when
 * the reward button is tapped, and the failure state set by showAdLoadFailed. The inherited
 * listener receives buy and subscribe requests.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.ShineButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class FestivalDialog extends BaseDialog {

  @BindView(R.id.cl_bg)
  View mClBg;
  @BindView(R.id.iv_cancel)
  ImageView mIvCancel;
  @BindView(R.id.iv_picture)
  ImageView mIvPicture;
  @BindView(R.id.tv_des)
  TextView mTvDes;
  @BindView(R.id.tv_subscribe)
  TextView mTvSubscribe;
  @BindView(R.id.rl_subscribe_promotion)
  RelativeLayout mRlSubscribePromotion;
  @BindView(R.id.btn_reward)
  ShineButton mBtnReward;
  @BindView(R.id.iv_star)
  ImageView mIvStar;
  @BindView(R.id.tv_coin_cost)
  TextView mTvCoinCost;
  @BindView(R.id.tv_buy)
  TextView mTvBuy;
  @BindView(R.id.group_loading)
  Group mGroupLoading;

  /**
   * Resource id of the picture loaded into mIvPicture.
   */
  private int pictureId;
  /**
   * Chooses which subscribe view is used: the promotion layout when true, and the plain text
   * otherwise.
   */
  private boolean promotion;

  public FestivalDialog(Context context, int pictureId, boolean promotion) {
    super(context, R.style.DialogStyle);
    this.pictureId = pictureId;
    this.promotion = promotion;
  }

  private void setupViews(Context context, int pictureId) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Decodes at full size, using the same backdrop mipmap as the music dialog.
    options.inSampleSize = 1;
    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_bgm_dialog, options);
    BitmapDrawable drawable = new BitmapDrawable(bitmap);
    mClBg.setBackground(drawable);

    // Exactly one of the two subscribe views is shown, chosen by promotion. setLoading and
    // showAdLoadFailed follow the same rule.
    if (promotion) {
      mRlSubscribePromotion.setVisibility(View.VISIBLE);
    } else {
      mTvSubscribe.setVisibility(View.VISIBLE);
    }
    // Both the disk and memory caches are skipped, so the picture is decoded afresh each time the
    // dialog is created.
    GlideHelper.getRequestManager(context).load(pictureId)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(mIvPicture);
    // The cost is read once at creation, so a later change to the stored value does not show while
    // the dialog is open.
    mTvCoinCost.setText(PrefsStore.getInt("FESTIVAL_COIN_COST") + "");
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
    mTvCoinCost.setTypeface(typeface);
  }

  @Override
  public void showAdLoadFailed() {
    super.showAdLoadFailed();

    // Brings back the views that setLoading(true) hid, but keeps the star and coin cost hidden and
    // turns the button red with the failure text. A later setLoading(false) shows the star and
    // cost again but leaves this text and background in place.
    mTvDes.setVisibility(View.VISIBLE);
    if (promotion) {
      mRlSubscribePromotion.setVisibility(View.VISIBLE);
    } else {
      mTvSubscribe.setVisibility(View.VISIBLE);
    }
    mBtnReward.setVisibility(View.VISIBLE);
    mIvStar.setVisibility(View.GONE);
    mTvCoinCost.setVisibility(View.GONE);
    mTvBuy.setText(R.string.rewarded_ad_load_failed);
    mBtnReward.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_red));
    mGroupLoading.setVisibility(View.GONE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupViews(getContext(), pictureId);
  }

  @OnClick({R.id.iv_cancel, R.id.btn_reward, R.id.rl_subscribe_promotion, R.id.tv_subscribe})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_cancel:
        cancel();
        break;
      case R.id.btn_reward:
        // Loading is shown before the listener is called, and it is shown even when no listener is
        // set.
        setLoading(true);
        if (listener != null) {
          listener.onBuyClick();
        }
        break;
      case R.id.rl_subscribe_promotion:
      // Both subscribe views lead to the same request, and only the one matching promotion is ever
      // made visible in this class.
      case R.id.tv_subscribe:
        if (listener != null) {
          listener.onSubscribeClick();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void setLoading(boolean show) {
    super.setLoading(show);

    if (show) {
      // While loading, the description, subscribe view and reward button give way to the loading
      // group. The star and coin cost keep their current visibility.
      mTvDes.setVisibility(View.GONE);
      if (promotion) {
        mRlSubscribePromotion.setVisibility(View.GONE);
      } else {
        mTvSubscribe.setVisibility(View.GONE);
      }
      mBtnReward.setVisibility(View.GONE);
      mGroupLoading.setVisibility(View.VISIBLE);
    } else {
      mTvDes.setVisibility(View.VISIBLE);
      if (promotion) {
        mRlSubscribePromotion.setVisibility(View.VISIBLE);
      } else {
        mTvSubscribe.setVisibility(View.VISIBLE);
      }
      mIvStar.setVisibility(View.VISIBLE);
      mTvCoinCost.setVisibility(View.VISIBLE);
      mBtnReward.setVisibility(View.VISIBLE);
      mGroupLoading.setVisibility(View.GONE);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_festival;
  }
}
