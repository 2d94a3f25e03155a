/*
 * Plays a confetti burst: 210 triangle bitmaps are thrown out from three points around a given
 * spot, fall under a constant downward acceleration, spin and fade out. burst builds all particles
 * up front. A single ValueAnimator then records raw play time and interpolated fraction on each
 * frame and triggers onDraw, which places each particle from its own start time and lifetime. When
 * the animator ends, the listener is told and the particle list is cleared. Bitmaps are decoded on
 * the first burst, reused afterwards, and recycled when the view leaves the window.
 */
package com.norsalix.box.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.norsalix.box.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ConfettiView extends View {

  public interface OnCompleteAnimListener {
    void onAnimationFinished();
  }

  /**
   * Launch state of one piece: times in ms, positions in px, velocities in px per second,
   * accelerations in px per second squared.
   */
  public class Particle {

    public float startTime;
    public float lifetime;
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float ax;
    public float ay;
    public float scale;
    /**
     * Whole turns over the full animator run; onDraw multiplies it by progress.
     */
    public float spin;
    public int bitmapIndex;
  }

  /**
   * Interpolated fraction, so under the DecelerateInterpolator the spin slows toward the end.
   */
  private float progress;
  /**
   * Raw play time in ms, not interpolated, so particle motion follows real time.
   */
  private long elapsed;
  private ValueAnimator animator;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private List<Particle> particles = new ArrayList<>();
  private List<Bitmap> bitmaps;
  private OnCompleteAnimListener listener;

  public ConfettiView(Context context) {
    this(context, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // A running burst ends here (its end clears the particles), so none is drawn with the
    // bitmaps recycled below.
    if (animator != null) {
      animator.cancel();
    }

    if (bitmaps != null) {
      for (int i = 0; i < bitmaps.size(); i++) {
        if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
          bitmaps.get(i).recycle();
        }
      }
      // Set to null so the next burst decodes fresh bitmaps rather than reusing recycled ones.
      bitmaps = null;
    }
  }

  /**
   * Created in burst before any particle is added; onDraw reaches it only when the particle list
   * is non-empty.
   */
  private Matrix matrix;

  @Override
  protected void onDraw(Canvas canvas) {
    if (particles.size() <= 0) {
      return;
    }
    for (int i = 0; i < particles.size(); i++) {
      Particle particle = particles.get(i);
      // Time since this particle's group started; particles whose group has not started yet, or
      // whose life is over, are skipped.
      float playTime = elapsed - particle.startTime;
      if (playTime <= 0 || playTime >= particle.lifetime) {
        continue;
      }
      // Fade out during the last 10% of the particle's lifetime
      if (playTime >= particle.lifetime * 0.9f) {
        // With a lifetime of 1000 ms the fade starts at 900; at playTime 950 the alpha is (1 -
        // 50/100) * 255, about 127.
        paint.setAlpha(
            (int) ((1 - (playTime - particle.lifetime * 0.9f) / (particle.lifetime * 0.1f)) * 255));
      } else {
        paint.setAlpha(255);
      }
      // Position under constant acceleration
      float t = playTime / 1000f;
      float x = particle.x + particle.vx * t + 0.5f * particle.ax * t * t;
      float y = particle.y + particle.vy * t + 0.5f * particle.ay * t * t;
      // setRotate replaces the matrix, so nothing carries over from the previous particle; the
      // bitmap turns about its own centre, is then scaled, and is finally moved so its corner
      // lands on x, y.
      matrix.setRotate(particle.spin * progress * 360f,
          bitmaps.get(particle.bitmapIndex).getWidth() / 2,
          bitmaps.get(particle.bitmapIndex).getHeight() / 2);
      matrix.postScale(particle.scale, particle.scale);
      matrix.postTranslate(x, y);
      canvas.drawBitmap(bitmaps.get(particle.bitmapIndex), matrix, paint);
    }
  }

  public void setOnCompleteAnimListener(OnCompleteAnimListener listener) {
    this.listener = listener;
  }

  public ConfettiView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void burst(float coinX, float coinY) {
    // A call during a running burst is ignored, and the particles already in flight stay as they
    // are.
    if (animator != null && animator.isRunning()) {
      return;
    }

    animator = ValueAnimator.ofFloat(0f, 1f);
    matrix = new Matrix();
    Random r = new Random();

    if (bitmaps == null) {
      bitmaps = new ArrayList<>();
      Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_yellow);
      Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_red);
      Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_purple);
      Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_green);
      Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_blue);

      bitmaps.add(bitmap1);
      bitmaps.add(bitmap2);
      bitmaps.add(bitmap3);
      bitmaps.add(bitmap4);
      bitmaps.add(bitmap5);
    }

    // 210 particles in three groups of 70 (i / 70 gives 0, 1, 2), with the bitmap index cycling
    // through the five colours.
    for (int i = 0; i < 210; i++) {
      Particle particle = new Particle();
      particle.bitmapIndex = i % bitmaps.size();
      int partIndex = i / 70;

      switch (partIndex) {
        case 0:
          // Each origin gets a jitter of -5 to 4 dp on both axes.
          particle.x = coinX + DensityUtils.dpToPx(r.nextInt(10) - 5);
          particle.y = coinY + DensityUtils.dpToPx(r.nextInt(10) - 5);
          break;
        case 1:
          // Group 1 starts 70 dp left of and 50 dp below the given point; the default case places
          // group 2 at 70 dp right and 50 dp below.
          particle.x = coinX - DensityUtils.dpToPx(70) + DensityUtils.dpToPx(r.nextInt(10) - 5);
          particle.y = coinY + DensityUtils.dpToPx(50) + DensityUtils.dpToPx(r.nextInt(10) - 5);
          break;
        default:
          particle.x = coinX + DensityUtils.dpToPx(70) + DensityUtils.dpToPx(r.nextInt(10) - 5);
          particle.y = coinY + DensityUtils.dpToPx(50) + DensityUtils.dpToPx(r.nextInt(10) - 5);
          break;
      }

      // Angle in whole degrees; vy is negated below, so 90 points up the screen. Angles 46 to 134
      // get 60 to 179 dp/s, the rest of 1 to 179 gets 60 to 289, and 0 or 180 to 359 gets 60 to
      // 319.
      float angle = r.nextInt(360);
      float speed;
      if (angle > 45 && angle < 135) {
        speed = DensityUtils.dpToPx(r.nextInt(120) + 60);
      } else if (angle > 0 && angle < 180) {
        speed = DensityUtils.dpToPx(r.nextInt(230) + 60);
      } else {
        speed = DensityUtils.dpToPx(r.nextInt(260) + 60);
      }

      particle.vx = (float) (speed * Math.cos(angle / 180f * Math.PI));
      particle.vy = -(float) (speed * Math.sin(angle / 180f * Math.PI));

      particle.ax = 0;
      // Constant downward pull of 150 dp per second squared.
      particle.ay = DensityUtils.dpToPx(150);

      // Scale ranges from 1 to 2 and spin from 0.5 to 1 turn.
      particle.scale = r.nextFloat() + 1;

      particle.spin = (r.nextFloat() * 0.5f + 0.5f);

      // Lifetime ranges from 960 to 1199 ms.
      particle.lifetime = 1200 - 240 + r.nextInt(240);
      // Groups start at 0, 900 and 1800 ms, so the last particle ends by 2999 ms, within the 3600
      // ms run.
      particle.startTime = partIndex * 900;
      particles.add(particle);
    }

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        elapsed = valueAnimator.getCurrentPlayTime();
        progress = valueAnimator.getAnimatedFraction();
        ConfettiView.this.invalidate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The listener is called before the particles are cleared and the view is redrawn empty.
        if (listener != null) {
          listener.onAnimationFinished();
        }
        particles.clear();
        ConfettiView.this.invalidate();
      }
    });
    animator.setDuration(2400 + 1200);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.start();
  }
}
