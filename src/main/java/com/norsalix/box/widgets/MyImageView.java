/*
 * Sizes an image view to a fixed 327:337 width-to-height ratio. One axis takes the size offered by
 * the parent, and the other is derived from it and forced to EXACTLY before normal measuring runs.
 * The XML flag ratioByWidth is read once, defaults to true, and picks which axis drives.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MyImageView extends AppCompatImageView {

    private final boolean ratioByWidth;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
        ratioByWidth = typedArray.getBoolean(R.styleable.MyImageView_ratioByWidth, true);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioByWidth) {
            // Example: an offered width of 654 gives 654 / 327 * 337 = 674. The int cast truncates
            // any fraction, and only the size of the width spec is used, not its mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / 327f * 337), MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) / 337f * 327), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
