/*
 * Draws a white disc with a black check mark that is stroked a little more on each frame, so the
 * mark appears to be drawn in. onSizeChanged builds the check path from fractions of the view size
 * and wraps it in a PathMeasure. onDraw copies the leading part of that path, up to progress times
 * its length, into a scratch path and strokes it. startAnimation moves progress from 0 to 1 over
 * 600 ms and redraws on each frame; before it runs, progress is 0 and only the disc shows.
 */
package com.norsalix.box.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.box.util.DensityUtils;

public class CheckmarkView extends View {

  /**
   * Fraction of the check path to draw, from 0 to 1; written only by the animator in
   * startAnimation.
   */
  private float progress;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint strokePaint;
  private Path checkPath;
  /**
   * Rebuilt in onSizeChanged so its length always matches the check path for the current size.
   */
  private PathMeasure pathMeasure;
  private Path segmentPath;

  public CheckmarkView(Context context) {
    this(context, null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Radius is half the width minus one pixel, so the anti-aliased edge stays inside the view.
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 1, fillPaint);

    // Draw only the part of the check path reached by the animation progress
    segmentPath.reset();
    segmentPath.lineTo(0, 0);
    // For a 100x100 view the two strokes are about 21.2 and 35.4 px long, 56.6 in all; at progress
    // 0.3 the stop is about 17, so only part of the short stroke is drawn.
    float stop = pathMeasure.getLength() * progress;
    pathMeasure.getSegment(0, stop, segmentPath, true);
    canvas.drawPath(segmentPath, strokePaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    checkPath.reset();
    // The check runs from 30%/50% down to a corner at 45%/65%, then up to 70%/40% of width/height,
    // with each coordinate truncated to whole pixels.
    checkPath.moveTo((int) (w * 0.3f), (int) (h * 0.5f));
    checkPath.lineTo((int) (w * 0.45f), (int) (h * 0.65f));
    checkPath.lineTo((int) (w * 0.7f), (int) (h * 0.4f));
    pathMeasure = new PathMeasure(checkPath, false);
  }

  public CheckmarkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    fillPaint.setColor(Color.WHITE);
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(Color.BLACK);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(DensityUtils.dpToPx(3));
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    checkPath = new Path();
    segmentPath = new Path();
  }

  public void startAnimation() {
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        progress = (Float) valueAnimator.getAnimatedValue();
        CheckmarkView.this.invalidate();
      }
    });
    animator.setDuration(600);
    animator.start();
  }
}
