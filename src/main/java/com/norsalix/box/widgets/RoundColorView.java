/*
 * Draws a numbered colour swatch as a stepped pixel-art disc on an 11×11 grid of square cells. It
 * paints a white outline, fills the inside with the colour, and centres the number in black or
 * white depending on how dark the colour is. onSizeChanged derives the cell size from the width.
 * setNumberAndColor stores the text and colour, then requests a redraw.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.box.util.ColorUtils;
import com.norsalix.box.util.DensityUtils;

public class RoundColorView extends View {

    private String text = "";
    private int color;
    private int columns = 11;
    private int rows = 11;
    /**
     * Cell side in pixels, computed as w / columns with integer division. It stays 0 until the
     * first onSizeChanged, so every rectangle has zero size before that. With w=110 the cell is
     * 10. With w=115 it is still 10, and the 5 leftover pixels on the right stay unpainted.
     */
    private int cellSize;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds;

    public RoundColorView(Context context) {
        this(context, null);
    }

    public RoundColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DensityUtils.dpToPx(40F));
        textBounds = new Rect();
    }

    public void setNumberAndColor(int num, int color) {
        text = "" + num;
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = this.color;
        // Both sides come from the width-based cell size, not from the view's own height, so the
        // drawing stays square even inside a non-square view.
        int height = rows * cellSize;
        int width = columns * cellSize;

        // The four white rectangles overlap into a stepped outline: each step inward spans one
        // cell more along the other axis. With cellSize 10 and width 110, the leftmost column
        // covers y 30..80 and the top row covers x 30..80.
        fillPaint.setColor(Color.WHITE);
        // |
        canvas.drawRect(cellSize * 3,
                0,
                width - cellSize * 3,
                height, fillPaint);
        // |
        canvas.drawRect(cellSize * 2,
                cellSize,
                width - cellSize * 2,
                height - cellSize, fillPaint);
        // |
        canvas.drawRect(cellSize,
                cellSize * 2,
                width - cellSize,
                height - cellSize * 2, fillPaint);
        // -
        canvas.drawRect(0,
                cellSize * 3,
                width,
                height - cellSize * 3, fillPaint);


        // The coloured fill is the outline shrunk by one cell, which leaves a one-cell white
        // border. Two of the shrunk outline rectangles would coincide, so three draws cover it.
        fillPaint.setColor(color);
        canvas.drawRect(cellSize * 3,
                cellSize,
                width - cellSize * 3,
                height - cellSize, fillPaint);
        canvas.drawRect(cellSize * 2,
                cellSize * 2,
                width - cellSize * 2,
                height - cellSize * 2, fillPaint);
        canvas.drawRect(cellSize,
                cellSize * 3,
                width - cellSize,
                height - cellSize * 3, fillPaint);

        if (ColorUtils.isDark(color)) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        float textWidth = textPaint.measureText(text);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        // The x position centres the advance width from measureText. The baseline at (height +
        // boundsHeight) / 2 centres glyphs whose bounds end at the baseline. Example: height 110
        // and a text height of 28 put the baseline at 69.
        float textX = (width - textWidth) / 2F;
        float textY = (height + textHeight) / 2F;
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fillPaint.setStrokeWidth(w / 15f);
        cellSize = w / columns;
    }
}
