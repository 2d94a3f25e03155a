/*
 * A button-like layout that paints its own background drawable and sweeps a shine bitmap across
 * it, clipped to the background's pixels. An infinite ValueAnimator, rebuilt on every size change,
 * moves the bitmap's destination rectangle and invalidates the view. onDraw composites the
 * background and bitmap inside an offscreen layer. setEnabled swaps between the enabled and
 * disabled backgrounds, and the shine is skipped while the view is disabled or after
 * setShine(false).
 */
package com.norsalix.box.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ShineButton extends RelativeLayout {

    private Paint paint;
    private Bitmap shineBitmap;
    private PorterDuffXfermode xfermode;
    private Rect srcRect;
    private Rect dstRect;
    private ValueAnimator shineAnimator;
    private Drawable background;
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private boolean shining;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, so without this line neither the background nor the
        // shine would be painted.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShineButton);
        enabledBackground = typedArray.getDrawable(R.styleable.ShineButton_sbBackground);
        disabledBackground = typedArray.getDrawable(R.styleable.ShineButton_sbDisabledBackground);
        shining = typedArray.getBoolean(R.styleable.ShineButton_sbShining, true);
        background = enabledBackground;
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP keeps the alpha already in the layer, so the shine appears only where the
        // background has pixels and stays invisible over transparent corners.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        shineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_shine);
        srcRect = new Rect(0, 0, shineBitmap.getWidth(), shineBitmap.getHeight());
        dstRect = new Rect();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the infinite sweep from invalidating a detached view. A new animator is
        // created only by the next onSizeChanged.
        if (shineAnimator != null && shineAnimator.isRunning()) {
            shineAnimator.cancel();
            shineAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer holds only what is drawn after saveLayer, so SRC_ATOP blends the
        // shine with the background alone and not with anything drawn beneath. restoreToCount then
        // composites the layer back.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        // The background is drawn first so the shine has pixels to land on. There is none without
        // sbBackground until setBg is called.
        if (background != null) {
            background.draw(canvas);
        }
        if (isEnabled() && shining) {
            // The xfermode is reset right after the bitmap draw because the same paint is passed
            // to saveLayer on the next frame.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(shineBitmap, srcRect, dstRect, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
        }
        // The sweep runs from just off the left edge to 6× the width, so the bitmap is off-screen
        // for most of the cycle. With w=200 and a 100px bitmap, the shine is visible for offsets
        // -100..200, 300 of 1300 units, about 0.7s of each 3s. The sweep of an earlier size stops.
        if (shineAnimator != null) {
            shineAnimator.cancel();
        }
        shineAnimator = ValueAnimator.ofInt(-shineBitmap.getWidth(), w * 6);
        shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                // dstRect spans the full view height, so the bitmap is stretched vertically while
                // keeping its own width.
                dstRect.set(offset, 0, offset + shineBitmap.getWidth(), getHeight());
                invalidate();
            }
        });
        // The sweep repeats until cancelled.
        shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shineAnimator.setDuration(3000);
        shineAnimator.start();
    }

    /**
     * The drawable must be non-null, because setBounds is called on it. Called before layout it
     * gets 0×0 bounds until the next onSizeChanged. Nothing is invalidated here; the change
     * appears on the next redraw, which the running sweep requests every frame.
     */
    public void setBg(Drawable drawable) {
        background = drawable;
        background.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // The identity check skips redundant swaps. A state with no drawable configured leaves
            // the current background in place.
            if (enabledBackground != null && background != enabledBackground) {
                setBg(enabledBackground);
            }
        } else {
            if (disabledBackground != null && background != disabledBackground) {
                setBg(disabledBackground);
            }
        }
    }

    /**
     * Only the flag is stored; the change takes effect at the next onDraw.
     */
    public void setShine(boolean shining) {
        this.shining = shining;
    }
}
