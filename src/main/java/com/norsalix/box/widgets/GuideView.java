/*
 * Overlay that dims everything except a circle around a chosen target view, and draws a white
 * arrow and hint text pointing at that circle. setView records the target and, once the target is
 * laid out, computes the circle from its screen position; onDraw then paints the overlay. Every
 * touch is consumed, and a single tap tells the listener whether it landed on the circle or on the
 * hint text. The arrow bitmap is recycled on detach and rebuilt on reattach.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norsalix.box.util.DensityUtils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GuideView extends View {
    private Paint paint;
    private BlurMaskFilter blurFilter;
    private PorterDuffXfermode srcOutMode;
    /**
     * Square around the target's center whose side equals the target's shorter dimension, in
     * screen coordinates.
     */
    private RectF targetRect;
    private RectF layerRect = new RectF();
    /**
     * Holds the measured text size at first. After each draw it holds the text's drawn box, which
     * onSingleTapUp uses for hit testing.
     */
    private Rect textBounds;
    private View targetView;
    private String hintText;
    private Bitmap arrowBitmap;
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning false here does not suppress onSingleTapUp, which GestureDetector decides
            // from the up event.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (clickListener != null) {
                // A tap inside either the circle's bounding square or the text box counts as on
                // target.
                boolean onTarget = false;
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (targetRect != null && targetRect.contains(x, y)) {
                    onTarget = true;
                }
                if (textBounds != null && textBounds.contains(x, y)) {
                    onTarget = true;
                }
                clickListener.onGuideClick(onTarget);
            }
            // The tap is consumed even when no listener is set.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    });
    private OnGuideViewClickListener clickListener;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The arrow recycled at a detach is made again when the view is attached again.
        if (arrowBitmap == null) {
            // initViews rebuilds the paint, filters and text bounds as well as the arrow.
            initViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The arrow is freed here, and onAttachedToWindow recreates it.
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the task posted by setView has computed targetRect.
        if (targetView == null || targetRect == null) {
            return;
        }
        // draw background
        layerRect.set(0, 0, getWidth(), getHeight());
        // An offscreen layer makes SRC_OUT combine the dark rectangle only with the circle drawn
        // just before it, not with the content underneath.
        int saved = canvas.saveLayer(layerRect, paint, Canvas.ALL_SAVE_FLAG);
        // The circle is drawn first, with the paint's current color (white after the first draw).
        // Under SRC_OUT the dark rectangle then survives only where the layer is empty, leaving a
        // hole over the target.
        canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), targetRect.width() / 2, paint);
        paint.setXfermode(srcOutMode);
        // The INNER blur softens the hole's edge.
        paint.setMaskFilter(blurFilter);
        paint.setColor(0xb2000000);
        canvas.drawRect(layerRect, paint);
        // Both are reset before restoring so the arrow and text draw normally.
        paint.setXfermode(null);
        paint.setMaskFilter(null);
        canvas.restoreToCount(saved);

        // draw arrow
        paint.setColor(Color.WHITE);
        // The arrow sits left of the target with an 8dp gap, and its bottom is 8dp below the
        // target's center line.
        float left = targetRect.left - arrowBitmap.getWidth() - DensityUtils.dpToPx(8.0F);
        float top = targetRect.top + targetRect.height() / 2 - arrowBitmap.getHeight() + DensityUtils.dpToPx(8.0F);
        canvas.drawBitmap(arrowBitmap, left, top, paint);

        // draw text
        paint.setMaskFilter(null);
        float textHeight = textBounds.height();
        float textWidth = textBounds.width();
        // The text is centered horizontally on the arrow's left edge, with its baseline 10dp above
        // the arrow's top.
        float textX = left - textWidth / 2f;
        float textY = top - DensityUtils.dpToPx(10.0F);
        // Rewriting the box keeps its width and height, so the next draw reads the same size while
        // the position serves tap hit testing.
        textBounds.left = (int) textX;
        textBounds.top = (int) (textY - textHeight);
        textBounds.right = (int) (textX + textWidth);
        textBounds.bottom = (int) textY;
        canvas.drawText(hintText, textX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so views under the overlay receive none.
        return true;
    }

    public void setOnGuideViewClickListener(OnGuideViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setView(View targetView) {
        this.targetView = targetView;
        // Posting to the target's queue runs the task after the target has been laid out and has a
        // size.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                // get targetView location on screen
                int[] location = new int[2];
                GuideView.this.targetView.getLocationOnScreen(location);
                // Example: a 200 × 120 target at screen (100, 300) gives radius 60, center (200,
                // 360) and rect (140, 300)–(260, 420).
                float radius = .5f * Math.min(GuideView.this.targetView.getWidth(), GuideView.this.targetView.getHeight());
                int cx = location[0] + GuideView.this.targetView.getWidth() / 2;
                int cy = location[1] + GuideView.this.targetView.getHeight() / 2;
                targetRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                invalidate();
            }
        });
    }

    private void initViews() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(DensityUtils.dpToPx(16.0F));
        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        textBounds = new Rect();
        hintText = getContext().getString(R.string.click_to_take_picture);
        paint.getTextBounds(hintText, 0, hintText.length(), textBounds);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.import_arrow);
        // Decoded bitmaps may be immutable; setPixel needs a mutable copy.
        arrowBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_4444, true);
        for (int i = 0; i < arrowBitmap.getWidth(); i++) {
            for (int j = 0; j < arrowBitmap.getHeight(); j++) {
                // Every pixel with any nonzero ARGB value becomes opaque white, and fully
                // transparent pixels stay as they are, so the arrow keeps its shape.
                if (arrowBitmap.getPixel(i, j) != 0) {
                    arrowBitmap.setPixel(i, j, Color.WHITE);
                }
            }
        }
    }

    public interface OnGuideViewClickListener {
        void onGuideClick(boolean onTarget);
    }
}
