/*
 * Offers to unlock a picture, showing its cover and its coin cost. When the user cannot afford the
 * cost, it also shows an ad icon and a need-more-coins note. Affordability is first computed in
 * the constructor and then refreshed from ProgressState events on the main thread while the dialog
 * is attached to a window. Clicks are forwarded to a listener for subscribing or buying.
 * setLoading and showAdLoadFailed switch the buttons between their normal, loading and failed
 * styling.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.widgets.ShineButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class UnlockDialog extends BaseDialog {

    /**
     * The picture being unlocked. getRank() serves as its coin price and getName() as its image
     * key.
     */
    private Meta meta;
    /**
     * Compares the coin count with getRank(). For example, 80 coins against a rank of 100 gives
     * false, so the ad icon and the note are shown.
     */
    private boolean affordable;

    @BindView(R.id.cl_bg)
    View mClBg;
    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;
    @BindView(R.id.iv_picture)
    ImageView mIvPicture;
    @BindView(R.id.group_button)
    Group mGroupBtn;
    @BindView(R.id.btn_reward)
    ShineButton mBtnReward;
    @BindView(R.id.iv_star)
    ImageView mIvStar;
    @BindView(R.id.tv_coin_cost)
    TextView mTvCoinCost;
    @BindView(R.id.tv_buy)
    TextView mTvBuy;
    @BindView(R.id.iv_ad)
    View mIvAd;
    @BindView(R.id.group_loading)
    Group mGroupLoading;
    @BindView(R.id.tv_need_more_coin)
    TextView mTvNeedMoreCoin;

    public UnlockDialog(Context context, Meta meta) {
        super(context);
        this.meta = meta;
        this.affordable = CoinManager.getInstance().getCoins() >= meta.getRank(); // 硬币充足
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_unlock;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and unregistered on detach, so onCoinUpdateEvent reaches the dialog
        // only while it is attached and the bus does not keep a detached dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    private void setupContent() {
        // Picture
        CoverTransformation coverTransform = new CoverTransformation(getContext(), meta.getName(), "library");
        // The cover is loaded from the "library:" key without disk or memory caching, so each
        // opening redraws it through CoverTransformation.
        GlideHelper.getRequestManager(getContext())
                .load("library:" + meta.getName())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(coverTransform))
                .into(mIvPicture);

        // Background
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bg = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_unlock_dialog, options);
        BitmapDrawable drawable = new BitmapDrawable(bg);
        mClBg.setBackground(drawable);

        // Cost
        mTvCoinCost.setText(meta.getRank() + "");
        // The ad icon and the note are visible only when the cost is not affordable.
        mIvAd.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);
        mTvNeedMoreCoin.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);

        // The font from assets is applied only to the cost number.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        mTvCoinCost.setTypeface(typeface);
    }

    /**
     * Both purchase paths go through the inherited listener field. The X uses cancel(), so a
     * cancel listener fires.
     */
    @OnClick({R.id.iv_cancel, R.id.btn_subscribe, R.id.btn_reward})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                cancel();
                break;

            case R.id.btn_subscribe:
                // listener may be null; the click then does nothing.
                if (listener != null) {
                    listener.onSubscribeClick();
                }
                break;

            // No affordability check happens here; the listener is told about the press whether or
            // not the coins suffice.
            case R.id.btn_reward:
                if (listener != null) {
                    listener.onBuyClick();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinUpdateEvent(ProgressState state) {
        affordable = state.getMax() >= meta.getRank(); // 硬币充足
        mIvAd.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);
        mTvNeedMoreCoin.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        if (loading) {
            // Setting a Group's visibility applies it to every view that the group references in
            // the layout.
            mGroupBtn.setVisibility(View.INVISIBLE);

            mTvNeedMoreCoin.setVisibility(View.INVISIBLE);
            mGroupLoading.setVisibility(View.VISIBLE);
        } else {
            mGroupBtn.setVisibility(View.VISIBLE);

            mTvNeedMoreCoin.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);
            mGroupLoading.setVisibility(View.GONE);

            mBtnReward.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_green));
            mIvStar.setVisibility(View.VISIBLE);
            mTvCoinCost.setVisibility(View.VISIBLE);
            mTvBuy.setText(R.string.unlock_dialog_unlock_btn_text);
        }
    }

    @Override
    public void showAdLoadFailed() {
        super.showAdLoadFailed();

        mGroupBtn.setVisibility(View.VISIBLE);
        mTvNeedMoreCoin.setVisibility(affordable ? View.INVISIBLE : View.VISIBLE);
        mGroupLoading.setVisibility(View.GONE);

        mBtnReward.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_red));
        mIvStar.setVisibility(View.GONE);
        mTvCoinCost.setVisibility(View.GONE);
        mTvBuy.setText(R.string.import_dialog_btn_sub_text2_failed);
    }
}
