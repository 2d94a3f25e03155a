/*
 * Puts a frame in place of an existing view and floats a "+score" label just above it that fades
 * in and back out. setView must run first, because it builds the label; until then showScore does
 * nothing.
 */
package com.norsalix.box.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScorePopupView extends FrameLayout {
    private LinearLayout container;
    private TextView scoreText;

    public ScorePopupView(Context context) {
        this(context, null);
    }


    public ScorePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keyframes 0, .5, 1, 1, 1, 0 are spread evenly over 2500 ms, five steps of 500 ms: a fade-in
     * over 1000 ms, a hold for 1000 ms, then a fade-out over 500 ms. Each call starts a new
     * animator after the given delay.
     */
    public void showScore(int score, long delay) {
        if (container != null) {
            scoreText.setText(score + "");
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 0, .5f, 1, 1, 1, 0);
            animator.setDuration(2500);
            animator.setStartDelay(delay);
            animator.start();
        }

    }

    /**
     * The view must already have a parent and layout params. The wrapper takes the view's slot, at
     * the same index and with the view's own params (weight, margins, rules); the view fills it.
     */
    public void setView(final View view) {
        ViewGroup.LayoutParams originParams = view.getLayoutParams();
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(originParams);
        ViewGroup parent = (ViewGroup) view.getParent();
        // The index is read before the view is removed, so the frame goes back into the same
        // position.
        final int index = parent.indexOfChild(view);
        parent.removeView(view);
        addView(view, params);
        parent.addView(this, index);
        // Turning off clipping in the parent lets the label, moved above the frame's top, be drawn
        // instead of cut off.
        parent.setClipChildren(false);
        parent.setClipToPadding(false);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(layoutParams);
        TextView addPoint = new TextView(getContext());
        addPoint.setText("+");
        addPoint.setTextSize(14);
        addPoint.setTextColor(Color.BLACK);
        container.addView(addPoint);

        scoreText = new TextView(getContext());
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        scoreText.setTypeface(typeface);
        scoreText.setTextSize(28);
        scoreText.setTextColor(Color.BLACK);
        container.addView(scoreText);
        // measure(0, 0) asks for an UNSPECIFIED size, giving the label's natural height before
        // layout; moving it up by that height puts it just above the wrapped view. It stays
        // invisible at alpha 0 until showScore.
        container.measure(0, 0);
        container.setTranslationY(-container.getMeasuredHeight());
        container.setAlpha(0);
        // Added after the wrapped view, so it draws on top of it.
        addView(container);
    }
}
