/*
 * Wraps an existing view so a "+score" label can fade in and out above it. setView puts this
 * layout in the target's place in its parent, using the same layout params and child index, and
 * holds the target full size inside it. It also adds a hidden horizontal label that is shifted up
 * by its own height. showScore sets the number and, after the given delay, runs an alpha animation
 * on that label; it does nothing until setView has been called.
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

public class ScorePopup extends FrameLayout {

  private LinearLayout container;
  private TextView scoreText;

  public ScorePopup(Context context) {
    this(context, null);
  }

  public void showScore(int score, long delay) {
    // container is null until setView builds it.
    if (container == null) {
      return;
    }

    scoreText.setText("" + score);
    // Keyframes are evenly spaced over the animator's fraction: the label fades in over the first
    // two fifths, stays fully visible for the next two, and fades out in the last fifth.
    ObjectAnimator animator = ObjectAnimator.ofFloat(container,
        "alpha", 0, .5f, 1, 1, 1, 0);
    animator.setDuration(1500 + 1000);
    animator.setStartDelay(delay);
    animator.start();
  }

  public void setView(final View targetView) {
    ViewGroup.LayoutParams targetViewParams = targetView.getLayoutParams();
    // The wrapper takes the target's own layout params (weight, margins, rules) so it fills the
    // same slot; the target fills the wrapper.
    this.setLayoutParams(targetViewParams);
    // The target must already sit in a ViewGroup; its index is read before it is removed so the
    // wrapper can take the same slot.
    final ViewGroup parent = (ViewGroup) targetView.getParent();

    int targetIndex = parent.indexOfChild(targetView);

    // Wrap the target view in this layout at its original position
    parent.removeView(targetView);
    addView(targetView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    parent.addView(this, targetIndex);

    // Parent clipping is turned off so the label, moved above this layout's top edge, is still
    // drawn.
    parent.setClipChildren(false);
    parent.setClipToPadding(false);

    container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_HORIZONTAL;
    container.setLayoutParams(lp);

    TextView plusText = new TextView(getContext());
    plusText.setText("+");
    plusText.setTextSize(14);
    plusText.setTextColor(Color.BLACK);
    container.addView(plusText);

    scoreText = new TextView(getContext());
    Typeface pixelTypeface =
        Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
    scoreText.setTypeface(pixelTypeface);
    scoreText.setTextSize(28);
    scoreText.setTextColor(Color.BLACK);
    container.addView(scoreText);

    // Zero specs mean UNSPECIFIED, which gives the label's natural height for the offset below.
    container.measure(0, 0);
    // Shifted up by its full height, so the label sits just above the wrapped view.
    container.setTranslationY(-container.getMeasuredHeight());
    container.setAlpha(0);
    addView(container);
  }

  public ScorePopup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

}
