/*
 * Shows a small colored square next to a count of unfinished cells, both inflated from a layout
 * and bound with ButterKnife. setColor and setUnfinishedNum update the two children, and pulse
 * briefly scales the square up and back down.
 */
package com.norsalix.box.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ColorStateView extends LinearLayout {
    private AnimatorSet pulseAnimator;
    @BindView(R.id.tv_unfinished_num)
    TextView mTvColorLeftNum;
    @BindView(R.id.dot_view)
    DotView mDotView;

    public ColorStateView(Context context) {
        this(context, null);
    }

    public ColorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_color_state, this);
        ButterKnife.bind(this);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf");
        mTvColorLeftNum.setTypeface(typeface);
    }

    public void pulse() {
        // The animator is built on the first pulse and reused afterwards.
        if (pulseAnimator == null) {
            // Scale runs 1 → 1.3 → 1 on both axes together over 500 ms, so the square ends at its
            // normal size.
            ObjectAnimator animX = ObjectAnimator.ofFloat(mDotView, "scaleX", 1f, 1.3f, 1f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(mDotView, "scaleY", 1f, 1.3f, 1f);
            pulseAnimator = new AnimatorSet();
            pulseAnimator.setDuration(500);
            pulseAnimator.playTogether(animX, animY);
        }
        // A call made while a pulse is running is ignored rather than restarting it, so rapid
        // calls don't make the square jump.
        if (!pulseAnimator.isRunning()) {
            pulseAnimator.start();
        }
    }

    public void setColor(int color) {
        mDotView.setColor(color);
    }

    public void setUnfinishedNum(int num) {
        // Concatenating with an empty string produces the decimal text; setText(int) would instead
        // treat the number as a string resource id.
        mTvColorLeftNum.setText(num + "");
    }
}
