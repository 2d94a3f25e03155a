/*
 * Keeps an image view square by copying one axis's offered size to the other as an EXACTLY spec
 * before normal measuring. squareByWidth is read once from XML, defaults to true, and chooses
 * whether width or height drives.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SquareImageView extends AppCompatImageView {

    private final boolean squareByWidth;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        squareByWidth = typedArray.getBoolean(R.styleable.SquareImageView_squareByWidth, true);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareByWidth) {
            // Only the size is copied, not the mode, so an AT_MOST width of 300 still produces an
            // exact height of 300.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
