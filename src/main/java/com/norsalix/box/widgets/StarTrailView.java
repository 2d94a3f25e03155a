/*
 * Flies a row of star images along one curved path, and each star grows as it travels.
 * setStarCount must come first: it allocates one rectangle per star, which the animators write and
 * onDraw reads. animateStars builds a quadratic curve from the coin point to the breakpoint. It
 * then starts one linear animator per star, staggered by the delay, which moves that star along
 * the curve and scales it. The listener hears when the first and the last star finish. The star
 * bitmap is decoded with the view and recycled when the view leaves the window, after which
 * nothing is drawn.
 */
package com.norsalix.box.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class StarTrailView extends View {

  public interface StarAnimListener {

    void onFirstStarDone();

    void onLastStarDone();
  }

  /**
   * Both in ms: how long each star takes to fly, and the gap between the start times of
   * consecutive stars.
   */
  private long duration = 500;
  private long delay = 100;
  private int starCount;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path path;
  private Rect srcRect;
  /**
   * Decoded during construction; the constructor reads its size to build srcRect, which covers the
   * whole bitmap.
   */
  private Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_star);
  private PathMeasure pathMeasure = new PathMeasure();
  private RectF[] starRects;
  private StarAnimListener listener;

  public StarTrailView(Context context) {
    this(context, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (starBitmap != null) {
      starBitmap.recycle();
      starBitmap = null;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (starBitmap == null || starBitmap.isRecycled()) {
      return;
    }

    for (int i = 0; i < starCount; i++) {
      // A rectangle stays empty at the origin until its animator first updates, so that star draws
      // nothing. After the run ends, each rectangle keeps its last value, so the stars stay at the
      // end of the path.
      if (starRects[i] != null) {
        canvas.drawBitmap(starBitmap, srcRect, starRects[i], paint);
      }
    }
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setOnGetCoinAnimListener(StarAnimListener listener) {
    this.listener = listener;
  }

  public void setStarCount(int starCount) {
    this.starCount = starCount;
    // Replaces any earlier rectangles, dropping their positions.
    starRects = new RectF[starCount];
    for (int i = 0; i < starRects.length; i++) {
      starRects[i] = new RectF();
    }
  }

  public StarTrailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    srcRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
  }

  public void animateStars(
      float coinX, float coinY, float coinWidth,
      float breakpointX, float breakpointY, float scoreWidth) {
    path = new Path();
    path.moveTo(coinX, coinY);
    // The control point (breakpointX, coinY) makes the curve leave the coin horizontally and reach
    // the breakpoint moving vertically.
    path.quadTo(breakpointX, coinY, breakpointX, breakpointY);
    pathMeasure.setPath(path, false);

    for (int i = 0; i < starCount; i++) {
      final int index = i;
      // The animated value is a distance in px along the curve; with the linear interpolator it
      // equals fraction times length.
      ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = animation.getAnimatedFraction();
          float distance = (float) animation.getAnimatedValue();
          float[] pos = new float[2];
          float[] tan = new float[2];
          pathMeasure.getPosTan(distance, pos, tan);
          // Star size grows linearly from the coin size to the score size
          float width = coinWidth + (scoreWidth - coinWidth) * progress;
          // The path position becomes the star's top-left corner, so the star extends right and
          // down from the curve.
          starRects[index].set(pos[0], pos[1], pos[0] + width, pos[1] + width);
          invalidate();
        }
      });
      // When starCount is 1, this animator gets both listeners, and the first-star callback runs
      // before the last-star one.
      if (i == 0) {
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (listener != null) {
              listener.onFirstStarDone();
            }
          }
        });
      }

      if (i == starCount - 1) {
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (listener != null) {
              listener.onLastStarDone();
            }

            invalidate();
          }
        });
      }

      animator.setDuration(duration);
      // With the default 500 ms duration and 100 ms delay, three stars start at 0, 100 and 200 ms,
      // and the last one finishes at 700 ms.
      animator.setStartDelay(delay * i);
      animator.setInterpolator(new LinearInterpolator());
      animator.start();
    }
  }
}
