/*
 * Draws a ring-shaped progress indicator with the whole-number percentage centered inside it. The
 * constructor reads colors and sizes from XML attributes and builds the paints once. onSizeChanged
 * sizes the ring's bounding oval. setProgress stores the values and requests a redraw, after which
 * onDraw paints the full track, then the progress arc and the label. The oval is created only in
 * onSizeChanged, so drawing depends on the view having been laid out first.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.box.util.DensityUtils;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * 圆形进度条，中间显示百分比
 */
public class CircleProgressView extends View {
    private Paint arcPaint;
    private Paint textPaint;
    private float progress;
    private float max;
    private int progressColor;
    private int trackColor;
    private int textColor;
    private int textSize;
    private float strokeWidth;
    /**
     * Bounding box of the ring, inset by half the stroke width on every side, so the stroke's
     * outer edge touches the view edge instead of being clipped.
     */
    private RectF oval;
    private Rect textBounds;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to a default when it is absent: gray track, a fixed progress
        // color, black text, 3dp stroke and 14dp text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        trackColor = ta.getColor(R.styleable.CircleProgressView_cpvTrackColor, Color.GRAY);
        progressColor = ta.getColor(R.styleable.CircleProgressView_cpvProgressColor, Color.parseColor("#FFFF4081"));
        textColor = ta.getColor(R.styleable.CircleProgressView_cpvTextColor, Color.BLACK);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.CircleProgressView_cpvStrokeWidth, DensityUtils.dpToPx(3.0F));
        textSize = ta.getDimensionPixelSize(R.styleable.CircleProgressView_cpvTextSize, DensityUtils.dpToPx(14.0F));
        // Returns the TypedArray to the framework; the values already read stay in the fields.
        ta.recycle();

        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw track
        arcPaint.setColor(trackColor);
        // A start angle of -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360, false, arcPaint);

        // draw progress
        if (max > 0) {
            // When max is zero or less, the arc and label are skipped, so there is no division by
            // zero and only the track shows.
            arcPaint.setColor(progressColor);
            // Example: progress 30 with max 120 sweeps 90 degrees and labels "25%". The int cast
            // truncates, so 99.9% shows as "99%".
            canvas.drawArc(oval, -90, progress / max * 360, false, arcPaint);
            // draw text
            String percent = (int) (progress / max * 100) + "%";
            float textWidth = textPaint.measureText(percent);
            textPaint.getTextBounds(percent, 0, percent.length(), textBounds);
            float textHeight = textBounds.height();
            // The advance width centers the text horizontally. The baseline sits half the
            // glyph-box height below the vertical center, so the glyphs land roughly in the
            // middle.
            canvas.drawText(percent, (getWidth() - textWidth) / 2, (getHeight() + textHeight) / 2, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        oval = new RectF(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
    }

    /**
     * postInvalidate may be called from any thread, so progress can be reported from a worker.
     */
    public void setProgress(float progress, float max) {
        this.progress = progress;
        this.max = max;
        postInvalidate();
    }

    /**
     * Only stores max; the new value appears at the next redraw, for example after setProgress or
     * a layout pass.
     */
    public void setMax(float max) {
        this.max = max;
    }
}
