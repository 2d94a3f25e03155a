/*
 * Extends LinearLayoutCompat to draw one foreground drawable above its children. The drawable and
 * gravity come from XML attributes or setters. The setters keep the drawable's callback, its state
 * and the view's willNotDraw flag consistent, then request layout. onSizeChanged and onLayout set
 * boundsChanged, and draw consumes the flag to place the drawable once per change.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Draws an optional foreground drawable over the layout, placed by foreground gravity and
 * recomputed only after a size or layout change.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Set by size or layout changes and cleared only by a draw that has a foreground. Without a
     * foreground it stays true until one is drawn.
     */
    boolean boundsChanged;
    private Drawable foreground;
    /**
     * Gravity bits for Gravity.apply. It starts as FILL, which stretches the drawable over the
     * whole area.
     */
    private int foregroundGravity;
    /**
     * When false, draw insets the area by the four padding values.
     */
    protected boolean foregroundInsidePadding;
    /**
     * Reused rects, so draw allocates nothing: overlayBounds holds the placed drawable and
     * selfBounds the area it is placed in.
     */
    private final Rect overlayBounds;
    private final Rect selfBounds;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        // These defaults are set before the attributes are read and act as the fallbacks when an
        // attribute is absent.
        this.foregroundGravity = Gravity.FILL;
        this.foregroundInsidePadding = true;
        this.boundsChanged = false;
        // The foreground attributes are read here and the array is recycled once all three values
        // have been taken.
        TypedArray array = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        this.foregroundGravity = array.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable drawable = array.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            // Going through setForeground attaches the callback and enables drawing, the same as a
            // later call would.
            setForeground(drawable);
        }
        // With no attribute set, the foreground area defaults to the whole view, as draw() uses
        // the full size when this flag is true.
        this.foregroundInsidePadding = array.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        array.recycle();
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override
    public void setForegroundGravity(int gravity) {
        // Only a real change triggers a relayout; passing the current gravity does nothing.
        if (this.foregroundGravity != gravity) {
            // Default to start/top when no horizontal or vertical gravity is given
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                // Example: Gravity.CENTER_VERTICAL has no horizontal bits, so START is added.
                // Gravity.CENTER already has both and is kept as it is.
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.foregroundGravity = gravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }
            requestLayout();
        }
    }

    @Override
    public Drawable getForeground() {
        return this.foreground;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again is a no-op, so callbacks and state are not reset.
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                // The old drawable is detached so it can no longer invalidate or schedule work on
                // this view.
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = drawable;
            if (drawable != null) {
                // Without this the view may skip draw() and the foreground would never appear.
                setWillNotDraw(false);
                // With the callback set, the drawable's invalidations reach this view, and
                // verifyDrawable accepts them.
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // A new drawable starts in the view's current state, not its default one.
                    drawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                // With no foreground left, drawing can be skipped again.
                setWillNotDraw(true);
            }
            requestLayout();
            // Redraws so that the new foreground, or its removal, shows.
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The foreground must be accepted here or its invalidations and animations are ignored.
        return super.verifyDrawable(who) || who == this.foreground;
    }

    /**
     * Ends any state transition of the foreground at once, together with the layout's own
     * drawables.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    /**
     * Keeps the foreground's state, such as pressed or focused, in step with the view's.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    /**
     * Passes the touch point on so a hotspot-aware foreground reacts where the touch happened. The
     * method is marked as API 21 code.
     */
    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }
    }

    /**
     * A new size always forces the bounds to be recomputed on the next draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.boundsChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a pending flag from onSizeChanged set even when this layout pass reports no
        // change.
        this.boundsChanged |= changed;
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first so the foreground lands on top of them.
        super.draw(canvas);
        Drawable foregroundDrawable = this.foreground;
        if (foregroundDrawable != null) {
            // Bounds are recomputed lazily, only on the first draw after a size or layout change.
            if (this.boundsChanged) {
                this.boundsChanged = false;
                Rect selfRect = this.selfBounds;
                Rect overlayRect = this.overlayBounds;
                // The width and height are local, so the area starts at 0,0 in the view's own
                // coordinates.
                int width = getRight() - getLeft();
                int height = getBottom() - getTop();
                if (this.foregroundInsidePadding) {
                    selfRect.set(0, 0, width, height);
                } else {
                    // Example: a 200x100 view with padding 10 on every side gives the area 10,10
                    // to 190,90.
                    selfRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }
                int gravity = this.foregroundGravity;
                // The drawable's intrinsic size is placed inside the area by gravity, and the
                // result is written to overlayRect.
                Gravity.apply(gravity, foregroundDrawable.getIntrinsicWidth(), foregroundDrawable.getIntrinsicHeight(), selfRect, overlayRect);
                // Example: with FILL the drawable covers the whole area whatever its size. With
                // CENTER, a 40x40 drawable in 0,0,200,100 gets 80,30,120,70.
                foregroundDrawable.setBounds(overlayRect);
            }
            // Drawn on every frame with the last bounds set, even when nothing changed.
            foregroundDrawable.draw(canvas);
        }
    }
}
