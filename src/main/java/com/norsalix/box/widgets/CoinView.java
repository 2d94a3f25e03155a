/*
 * Coin counter inflated from a layout that shows either a star, the count and an add icon, or a
 * loading container in their place. setCoinCount sets the value directly. addCoins animates the
 * number from the old total to the new one and then fades in a floating label with the amount
 * added. A count of -1 means no value has been set yet, and addCoins does nothing until
 * setCoinCount has supplied one. Both text views use a pixel font loaded from assets.
 */
package com.norsalix.box.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CoinView extends FrameLayout {
    /**
     * -1 marks "not set yet"; only setCoinCount replaces it.
     */
    private int coinCount = -1;
    private boolean loading;
    @BindView(R.id.iv_star)
    ImageView mIvStar;
    @BindView(R.id.tv_coin)
    TextView mTvCoin;
    @BindView(R.id.iv_add)
    ImageView mIvAdd;
    @BindView(R.id.ll_loading_container)
    View mLlLoadingContainer;
    @BindView(R.id.ll_float)
    LinearLayout mLlFloat;
    @BindView(R.id.tv_float)
    TextView mTvFloat;

    public CoinView(Context context) {
        this(context, null);
    }

    public CoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_coin, this);
        // Binding must follow inflation, because ButterKnife looks up the annotated fields among
        // the children just added.
        ButterKnife.bind(this);
        applyFont();
    }

    private void applyFont() {
        // A new Typeface is created from the asset file on every construction of this view.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        mTvCoin.setTypeface(typeface);
        mTvFloat.setTypeface(typeface);
    }

    public void addCoins(final int count) {
        if (coinCount == -1) return;
        // Example: with coinCount 40 and count 10, the text steps through 40, 41 … 50 over 500 ms.
        // A negative count animates downward.
        ValueAnimator anim = ValueAnimator.ofInt(coinCount, coinCount + count);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                mTvCoin.setText(value + "");
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The floating label is filled only after the number has reached its final value.
                mTvFloat.setText(count + "");
                // Fades the label from transparent to opaque over one second. The end listener
                // then sets alpha to 0, so the label vanishes at once instead of fading out.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mLlFloat, "alpha", 0, 1).setDuration(1000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLlFloat.setAlpha(0f);
                    }
                });
                animator.start();
            }
        });
        anim.setDuration(500);
        anim.start();
        // The field changes immediately, not when the animation ends. getCoinCount and a second
        // addCoins during the animation already see the new total, and the second animation starts
        // from it.
        coinCount = coinCount + count;
    }

    public int getCoinCount() {
        return coinCount;
    }

    /**
     * Screen coordinates of the star's top-left corner, x first, then y.
     */
    public int[] getStarLocation() {
        int[] outLocation = new int[2];
        mIvStar.getLocationOnScreen(outLocation);
        return outLocation;
    }

    public int getStarWidth() {
        return mIvStar.getWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCoinCount(int count) {
        coinCount = count;
        mTvCoin.setText(count + "");
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Exactly one of the two groups is visible. true hides the star, count and add icon and shows
     * the loading container; false reverses this.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        mIvStar.setVisibility(loading ? GONE : VISIBLE);
        mTvCoin.setVisibility(loading ? GONE : VISIBLE);
        mIvAdd.setVisibility(loading ? GONE : VISIBLE);
        mLlLoadingContainer.setVisibility(loading ? VISIBLE : GONE);
    }
}
