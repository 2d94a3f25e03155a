/*
 * Shows an offer whose background, icon and texts are picked by an integer type, with buttons to
 * subscribe, buy with coins, or close. The constructor compares the coin balance with the cost
 * once to set enoughCoins. While the dialog is attached to a window, coin-update events from
 * EventBus recompute that flag and show or hide the "need more coins" text and the ad marker.
 * onCreate fills the views through bindContent. setLoading and showAdLoadFailed switch the button
 * area between its normal, loading and failed looks, and subscribe and buy clicks go to the
 * listener inherited from BaseDialog.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.widgets.ShineButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class RewardDialog extends BaseDialog {

    @BindView(R.id.cl_bg)
    ConstraintLayout mClBg;

    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;

    @BindView(R.id.iv_icon)
    ImageView mIvIcon;

    @BindView(R.id.group_button)
    Group mGroupButton;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    @BindView(R.id.tv_subscribe)
    TextView mTvSubscribe;

    @BindView(R.id.tv_for_free)
    TextView mTvForFree;

    @BindView(R.id.rl_subscribe_button)
    RelativeLayout mRlSubscribeButton;

    @BindView(R.id.iv_star)
    ImageView mIvStar;

    @BindView(R.id.tv_coin_cost)
    TextView mTvCoinCost;

    @BindView(R.id.tv_buy)
    TextView mTvBuy;

    @BindView(R.id.sb_buy_button)
    ShineButton mSbBuyButton;

    @BindView(R.id.tv_need_more_coin)
    TextView mTvNeedMoreCoin;

    @BindView(R.id.group_loading)
    Group mGroupLoading;
    @BindView(R.id.iv_ad)
    View mIvAd;

    /**
     * The cost is shown on the buy button and is the threshold for enoughCoins.
     */
    private int coinCost;
    /**
     * Only values 0 to 5 pick content in bindContent.
     */
    private int type;

    /**
     * True when the balance is at least the cost; for example 120 coins against a cost of 100
     * gives true, which hides the hint and the ad marker.
     */
    private boolean enoughCoins;

    /**
     * Resource ids chosen by bindContent, where 0 means none; setLoading reuses buyRes to put back
     * the buy text.
     */
    private int buyRes;
    private int backgroundRes;
    private int iconRes;
    private int titleRes;
    private int contentRes;
    private int subscribeRes;
    private int freeRes;

    public RewardDialog(Context context, int type, int coinCost) {
        super(context);
        this.type = type;
        this.coinCost = coinCost;

        int coins = CoinManager.getInstance().getCoins();
        // This is only a snapshot; onCoinUpdateEvent keeps the flag current after the dialog is
        // attached.
        enoughCoins = coins >= coinCost;
    }

    private void bindContent() {
        // Background, icon and texts depend on the dialog type
        switch (type) {
            // Type 0 has no icon, title or "for free" line, and its buy text is a plain string.
            case 0:
                backgroundRes = R.mipmap.bg_unlock_dialog;
                iconRes = 0;
                titleRes = 0;
                contentRes = R.string.rewarded_ad_des;
                subscribeRes = R.string.import_dialog_btn_text1;
                freeRes = 0;
                buyRes = R.string.unlock_dialog_unlock_btn_text;
                break;
            case 1:
                backgroundRes = R.mipmap.bg_import_dialog;
                iconRes = R.mipmap.ic_import_dialog;
                titleRes = R.string.import_dialog_text1;
                contentRes = R.string.import_dialog_text2;
                subscribeRes = R.string.import_dialog_btn_text1;
                freeRes = R.string.import_dialog_btn_sub_text1;
                buyRes = R.string.import_dialog_text1;
                break;
            // Types 2 to 5 share every text and differ only in background and icon.
            case 2:
                backgroundRes = R.mipmap.bg_tools_dialog_smart_coloring;
                iconRes = R.mipmap.ic_tools_dialog_smart_coloring;
                titleRes = R.string.tools_dialog_text1;
                contentRes = R.string.import_dialog_text2;
                subscribeRes = R.string.tools_dialog_text3;
                freeRes = 0;
                buyRes = R.string.tools_dialog_buy_btn_text;
                break;
            case 3:
                backgroundRes = R.mipmap.bg_tools_dialog_find_color;
                iconRes = R.mipmap.ic_tools_dialog_find_color;
                titleRes = R.string.tools_dialog_text1;
                contentRes = R.string.import_dialog_text2;
                subscribeRes = R.string.tools_dialog_text3;
                freeRes = 0;
                buyRes = R.string.tools_dialog_buy_btn_text;
                break;
            case 4:
                backgroundRes = R.mipmap.bg_tools_dialog_protected_coloring;
                iconRes = R.mipmap.ic_tools_dialog_protected_coloring;
                titleRes = R.string.tools_dialog_text1;
                contentRes = R.string.import_dialog_text2;
                subscribeRes = R.string.tools_dialog_text3;
                freeRes = 0;
                buyRes = R.string.tools_dialog_buy_btn_text;
                break;
            case 5:
                backgroundRes = R.mipmap.bg_tools_dialog_quick_coloring;
                iconRes = R.mipmap.ic_tools_dialog_quick_coloring;
                titleRes = R.string.tools_dialog_text1;
                contentRes = R.string.import_dialog_text2;
                subscribeRes = R.string.tools_dialog_text3;
                freeRes = 0;
                buyRes = R.string.tools_dialog_buy_btn_text;
                break;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the background at full resolution.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), backgroundRes, options);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        mClBg.setBackground(bitmapDrawable);

        mIvIcon.setImageResource(iconRes);
        // A title id of 0, as type 0 has, leaves the title empty.
        if (titleRes != 0) {
            mTvTitle.setText(titleRes);
        }
        mTvContent.setText(contentRes);
        mTvSubscribe.setText(subscribeRes);
        // With freeRes at 0, as for every type but 1, the line is removed from the layout.
        if (freeRes != 0) {
            mTvForFree.setText(freeRes);
        } else {
            mTvForFree.setVisibility(View.GONE);
        }
        // Appending "" makes the cost a string; passing the int to setText would read it as a
        // resource id.
        mTvCoinCost.setText(coinCost + "");
        // Types 0 and 1 use buyRes as it is; the tool types format it with "3" as its first
        // argument.
        if (type == 0 || type == 1) {
            mTvBuy.setText(buyRes);
        } else {
            String buy = getContext().getString(buyRes, "3");
            mTvBuy.setText(buy);
        }
        // INVISIBLE keeps the hint's space in the layout, so the buttons do not move when it
        // toggles.
        mTvNeedMoreCoin.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);
        mIvAd.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);

        // The font is loaded from assets each time content is bound.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        mTvCoinCost.setTypeface(typeface);
    }

    /**
     * Loading swaps the buttons for the loading group. Ending it restores the green buy button,
     * star, cost and buy text, undoing showAdLoadFailed.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            mGroupButton.setVisibility(View.INVISIBLE);
            mTvNeedMoreCoin.setVisibility(View.INVISIBLE);
            mGroupLoading.setVisibility(View.VISIBLE);
        } else {
            mGroupButton.setVisibility(View.VISIBLE);
            // The hint's visibility comes from the current enoughCoins, not from its state before
            // loading.
            mTvNeedMoreCoin.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);
            mGroupLoading.setVisibility(View.GONE);
            // Putting back the green background, star and cost is what undoes the red failed look.
            mSbBuyButton.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_green));
            mIvStar.setVisibility(View.VISIBLE);
            mTvCoinCost.setVisibility(View.VISIBLE);
            if (type == 0 || type == 1) {
                mTvBuy.setText(buyRes);
            } else {
                String buy = getContext().getString(buyRes, "3");
                mTvBuy.setText(buy);
            }
        }
    }

    @Override
    public void showAdLoadFailed() {
        super.showAdLoadFailed();
        mGroupButton.setVisibility(View.VISIBLE);
        mTvNeedMoreCoin.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);
        mGroupLoading.setVisibility(View.GONE);
        mSbBuyButton.setBg(getContext().getResources().getDrawable(R.drawable.bg_dialog_btn_red));
        mIvStar.setVisibility(View.GONE);
        mTvCoinCost.setVisibility(View.GONE);
        mTvBuy.setText(R.string.import_dialog_btn_sub_text2_failed);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means events reach the dialog only while it
        // is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinUpdateEvent(ProgressState state) {
        // Reads state.getMax() as the new balance; for example a max of 80 against a cost of 100
        // gives false and shows the hint and ad marker. ThreadMode.MAIN delivers this on the main
        // thread, so the views can be changed directly.
        enoughCoins = state.getMax() >= coinCost;
        mIvAd.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);
        mTvNeedMoreCoin.setVisibility(enoughCoins ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindContent uses the bound views, so it must follow super.onCreate.
        bindContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reward;
    }

    @OnClick({R.id.iv_cancel, R.id.rl_subscribe_button, R.id.sb_buy_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // cancel rather than dismiss, so a cancel listener on the dialog also runs.
                cancel();
                break;
            case R.id.rl_subscribe_button:
                // With no listener set, subscribe and buy clicks do nothing.
                if (listener != null) {
                    listener.onSubscribeClick();
                }
                break;
            case R.id.sb_buy_button:
                if (listener != null) {
                    listener.onBuyClick();
                }
                break;
        }
    }
}
