/*
 * Fills its whole bounds with one color set through setColor; until then the paint keeps Paint's
 * default opaque black.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View {
    private Paint paint;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * invalidate requests the redraw immediately, so this must be called on the UI thread.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
