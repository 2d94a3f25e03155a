/*
 * Renders and edits a paint-by-number pixel board as an Android view. setLevel must run first: it
 * takes the target grid (palette indices, -1 for empty cells) and the player's grid, sizes the
 * cells, builds both bitmaps and counts the unfinished cells per number. Until then onTouchEvent
 * ignores input and onDraw draws nothing. Touches pass through the gesture detectors and a delayed
 * handler message into paintAt, which picks a single cell, a flood fill or a brush patch;
 * applyColor alone writes cells and keeps the counts, overlay bitmap, history and listener in
 * step. One Matrix holds pan and zoom, and its scale decides which layers drawBoard shows and how
 * opaque they are.
 */
package com.norsalix.box.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Layout;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.ColorUtils;
import com.norsalix.box.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Board for coloring a numbered pixel map.
 */
public class ColoringBoard extends View {
    /**
     * Target picture rendered from the board by BitmapRenderer; drawn only at or below
     * bitmapThreshold, faded by bitmapAlpha.
     */
    private Bitmap baseBitmap;
    /**
     * Player's overlay with one cellSize square per cell: the full palette color when correct, the
     * light color when wrong, transparent when cleared; applyColor edits it in place.
     */
    private Bitmap fillBitmap;
    /**
     * Side of one cell in unscaled map pixels; on screen a cell measures cellSize * scale.
     */
    private int cellSize;

    private int[] palette;
    // pixel map
    private int[][] colorMap;
    /**
     * Player's current index per cell, with the same shape as colorMap; a cell is done when both
     * arrays hold the same value.
     */
    private int[][] userGrid;
    /**
     * Palette colors at half alpha, used for wrongly painted cells.
     */
    private int[] lightPalette;
    /**
     * For each palette index, how many cells still differ from the target; isComplete is true once
     * every entry is zero.
     */
    private int[] remainingCounts;
    /**
     * History of writes as {row, col, color}, appended by applyColor and handed out by getRecord.
     */
    private List<int[]> recordList;
    /**
     * Particle bursts still animating; drawBoard draws them last, so they sit on top of
     * everything.
     */
    private List<Layout> splashes = new ArrayList<>();

    private Paint bitmapPaint;
    private Paint pixelPaint;
    private Paint gridPaint;
    private Paint lightGridPaint;
    private Paint numberPaint;
    private Paint filledPaint;
    private Paint circlePaint;
    private Paint crosshairPaint;
    private Paint fillPaint;
    private Paint splashPaint;

    private Path clipPath;

    private Matrix transform;
    private float scale = 1;
    /**
     * Scratch copy of the transform's nine values, shared by most methods; each reader refills it
     * with getValues first, or relies on its caller having just done so.
     */
    private float[] matrixValues = new float[9];
    /**
     * Inclusive cell range drawn in the current pass.
     */
    private int visibleLeft, visibleTop, visibleRight, visibleBottom;
    /**
     * Cell range under the magnifier lens, set in onDraw and used by drawBoard when allDraw is
     * true.
     */
    private int drawLeft, drawTop, drawRight, drawBottom;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private float touchX, touchY;
    private float lastTouchX, lastTouchY;
    /**
     * Working ends of an outline segment inside drawBoard; lineStartX or lineStartY at -1 means no
     * segment is open.
     */
    private float lineStartX, lineEndX, lineStartY, lineEndY;
    private int numberText;
    private float textWidth, textHeight;
    private float[] numberWidths;
    private float[] numberHeights;
    /**
     * Posts message 0 on ACTION_DOWN, so a hold of 150 ms turns the touch into drag painting.
     */
    private LongPressHandler handler;
    private float downX, downY;

    /**
     * Opacity of the dark outlines and numbers: 0 at gridThreshold, rising to 255 at fadeMaxScale;
     * set in zoomAt.
     */
    private int gridAlpha;
    /**
     * Opacity of the gray highlight on current-number cells, reaching 255 at numberFadeEnd.
     */
    private int numberAlpha;
    /**
     * Opacity of the target bitmap: 255 at scale 1, falling to 0 at bitmapThreshold.
     */
    private int bitmapAlpha;
    /**
     * Upper zoom bound, the scale at which a cell measures 40 dp.
     */
    private float maxScale;
    /**
     * Scale that animateTo zooms to, where a cell measures 27 dp.
     */
    private float focusScale;
    /**
     * Above this scale the grid, outlines and numbers are drawn and move painting is allowed.
     */
    private float gridThreshold;
    private float fadeMaxScale;
    private float numberThreshold;
    private float numberFadeEnd;
    private float bitmapThreshold;
    private float initialOffsetX, initialOffsetY;

    private float viewWidth, viewHeight;
    /**
     * Palette index whose count last reached zero, kept for the deferred notice sent on ACTION_UP.
     */
    private int lastCompletedColor;
    private ColoringListener listener;
    private boolean magnifierEnabled = false;
    private boolean numbersEnabled = true;
    private boolean colorLockMode = false;
    private boolean bucketMode = false;
    private boolean wipeMode = false;
    /**
     * Palette index painted by taps; applyColor treats -1 as clearing a cell, and the bucket and
     * wipe setters store -2 and -3 here, which applyColor rejects.
     */
    private int currentColorIndex;
    /**
     * 0: a hold starts drag painting and one finger pans; 1: one finger paints on move, and
     * panning needs a second finger.
     */
    private int touchMode = 0;
    /**
     * Set when a second finger lands; it lets onScroll pan in touch mode 1.
     */
    private boolean scrollAllowed;
    private boolean ready;
    /**
     * True when every edge cell is -1; pan and zoom clamping then allows no margin past the map,
     * otherwise a one-cell margin.
     */
    private boolean borderEmpty;
    private boolean multiTouch;
    /**
     * Set by applyColor when a bucket or wipe tap changed at least one cell, and reset before each
     * such tap.
     */
    private boolean fillChanged;
    private boolean wipeChanged;
    /**
     * A count reached zero during drag painting, so its notice waits for ACTION_UP.
     */
    private boolean pendingComplete;
    /**
     * True from ACTION_DOWN until a second finger lands or, in touch mode 1, a cell changes; read
     * on ACTION_UP to count idle touches.
     */
    private boolean touchStarted;
    /**
     * True while drag painting, after the hold delay.
     */
    private boolean dragging;
    /**
     * Completion state last reported through onComplete, so the listener hears only changes.
     */
    private boolean completed;
    /**
     * Number of touch-mode-1 touches in a row that changed no cell.
     */
    private int holdCount;

    /**
     * Repeating pulse around the hint cell; any touch cancels it, and cancelling clears
     * hintActive.
     */
    private ValueAnimator pulseAnimator;
    private boolean hintActive;
    private int hintRow, hintCol;
    /**
     * Padding of the hint frame in cells, animated from 0 to 0.5.
     */
    private float hintPhase;
    /**
     * Cells already taken by the current flood fill, keyed row * columns + col; cleared before
     * each bucket tap.
     */
    private HashSet<Integer> floodVisited;
    /**
     * Canvas over fillBitmap, used by applyColor on SDK 18 and lower.
     */
    private Canvas bitmapCanvas;
    /**
     * Blocks a second resetZoom while one is still running.
     */
    private boolean resetting;

    public ColoringBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Map height on screen at the current zoom, e.g. 40 rows of 27 px at scale 2 give 2160; 0
     * before setLevel.
     */
    private float getPixelMapHeight() {
        if (colorMap == null || colorMap.length <= 0) {
            return 0;
        }

        return colorMap.length * cellSize * scale;
    }

    /**
     * Map width on screen; it reads only the first row, so all rows are taken to be the same
     * length.
     */
    private float getPixelMapWidth() {
        if (colorMap == null || colorMap[0].length <= 0) {
            return 0;
        }

        return colorMap[0].length * cellSize * scale;
    }

    /**
     * Wraps the board's own palette and target arrays, not copies of them.
     */
    public Board getContent() {
        Board board = new Board();
        board.cells = palette;
        board.grid = colorMap;
        return board;
    }

    public int getCurrentColorIndex() {
        return currentColorIndex;
    }

    public float getCurrentScaleFactor() {
        return scale;
    }

    /**
     * Hands out the live player grid and history list, so later painting also shows up in the
     * returned Backup.
     */
    public Backup getRecord() {
        Backup record = new Backup();
        record.grid = userGrid;
        record.rows = recordList;
        return record;
    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * Frees both bitmaps and stops the pulse; the nulled bitmaps make onDraw return early, and
     * clearing the handler stops a pending drag start from firing after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (fillBitmap != null && !fillBitmap.isRecycled()) {
            fillBitmap.recycle();
            fillBitmap = null;
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Draws the board through the transform. While drag painting with the magnifier on and the
     * zoom past gridThreshold, it also draws a round lens showing the area under the finger, moved
     * to a spot the finger does not cover.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (palette == null || colorMap == null || baseBitmap == null || fillBitmap == null) {
            return;
        }

        if (transform != null) {
            canvas.setMatrix(transform);
        }
        drawBoard(canvas, transform, false);
        // magnifier lens shown next to the finger while drag painting
        if (magnifierEnabled && dragging && scale > gridThreshold) {
            // drawBoard has just refilled matrixValues from transform, so these are the current
            // translation.
            float[] values = matrixValues;
            float originX = values[2];
            float originY = values[5];
            // Touch point in map coordinates, because the canvas matrix already scales and
            // translates.
            float centerX = (touchX - originX) / scale;
            float centerY = (touchY - originY) / scale;
            // Radius in map units; on screen it is a fifth of the view width, e.g. 216 px on a
            // 1080 px view.
            float lensRadius = getWidth() / 5f / scale;
            float shiftX = 0;
            float shiftY = 0;
            // The lens goes one radius above the finger when there is room above, otherwise one
            // radius to the left, otherwise to the right; canvas units times scale give the shift
            // on screen.
            if (touchY > lensRadius * scale) {
                shiftY = -lensRadius;
            } else if (touchX > scale * lensRadius) {
                shiftX = -lensRadius;
            } else {
                shiftX = lensRadius;
            }
            float localX = touchX - originX;
            float localY = touchY - originY;
            // Cells within one radius of the finger, clamped to the grid, so the lens pass draws
            // only what the clip can show.
            drawLeft = (int) Math.floor((localX - lensRadius * scale) / (cellSize * scale));
            drawTop = (int) Math.floor((localY - lensRadius * scale) / (cellSize * scale));
            drawRight = (int) Math.ceil((localX + lensRadius * scale) / (cellSize * scale));
            drawBottom = (int) Math.ceil((localY + lensRadius * scale) / (cellSize * scale));
            drawLeft = drawLeft <= 0 ? 0 : drawLeft;
            drawTop = drawTop <= 0 ? 0 : drawTop;
            drawRight = drawRight >= colorMap[0].length ? colorMap[0].length - 1 : drawRight;
            drawBottom = drawBottom >= colorMap.length ? colorMap.length - 1 : drawBottom;
            // The canvas is shifted first, then clipped to the circle around the touch point in
            // that shifted space, so the copy of the area under the finger appears beside it.
            canvas.translate(shiftX, shiftY);
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, lensRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            // A white fill hides the main pass inside the lens; with allDraw, drawBoard then skips
            // the target bitmap and uses opaque outline, highlight and number paints.
            canvas.drawColor(Color.WHITE);
            drawBoard(canvas, canvas.getMatrix(), true);
            canvas.drawCircle(centerX, centerY, lensRadius, circlePaint);
            float crosshairSize = lensRadius / 5;
            // Dividing by scale keeps the crosshair 1 dp wide on screen.
            crosshairPaint.setStrokeWidth(DensityUtils.dpToPx(1) / scale);
            canvas.drawLine(centerX - crosshairSize / 2, centerY, centerX + crosshairSize / 2, centerY, crosshairPaint);
            canvas.drawLine(centerX, centerY - crosshairSize / 2, centerX, centerY + crosshairSize / 2, crosshairPaint);
        }
    }

    /**
     * Feeds both detectors first, which handle taps, scrolls and pinches, then tracks drag
     * painting, completion notices and idle-touch counting; once ready, it returns true for every
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) return false;
        // Any touch stops a running hint pulse.
        if (pulseAnimator != null) pulseAnimator.cancel();
        touchX = event.getX();
        touchY = event.getY();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Drag painting is scheduled only in touch mode 0; in color lock mode, only when
                // the touched cell is on the grid and carries the current number, or the index is
                // -1.
                if (touchMode == 0) {
                    // a short hold starts drag painting
                    if (colorLockMode) {
                        transform.getValues(matrixValues);
                        int[] cell = cellAt(matrixValues, event.getX(), event.getY());
                        if (cell[0] >= 0 && cell[0] < userGrid.length && cell[1] >= 0 && cell[1] < userGrid[cell[0]].length
                                && (currentColorIndex == -1 || colorMap[cell[0]][cell[1]] == currentColorIndex)) {
                            // A copy of the event is posted because the system reuses the original
                            // after dispatch; the message fires after 150 ms unless a lift, a
                            // second finger or movement past touch slop removes it.
                            Message msg = handler.obtainMessage(0, MotionEvent.obtain(event));
                            handler.sendMessageDelayed(msg, 150L);
                        }
                    } else {
                        Message msg = handler.obtainMessage(0, MotionEvent.obtain(event));
                        handler.sendMessageDelayed(msg, 150L);
                    }
                }
                touchStarted = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Dropping the pending message keeps a quick tap from ever starting drag painting.
                handler.removeMessages(0);
                if (dragging) {
                    dragging = false;
                    invalidate();
                }
                scrollAllowed = false;
                multiTouch = false;
                // A pinch that left the map smaller than its base size springs back to scale 1.
                if (scale < 1) {
                    ValueAnimator animator = ValueAnimator.ofFloat(scale, 1);
                    animator.addUpdateListener(new ZoomUpdateListener());
                    animator.start();
                }
                // Delivers the completion notice that applyColor held back while dragging; with a
                // real current index, the next number that still has cells is suggested.
                if (pendingComplete) {
                    pendingComplete = false;
                    if (listener != null) {
                        if (currentColorIndex >= 0) {
                            listener.onColorSelected(
                                    lastCompletedColor,
                                    nextIncompleteColor(lastCompletedColor), true);
                        } else {
                            listener.onColorSelected(
                                    lastCompletedColor,
                                    currentColorIndex, true);
                        }
                    }
                }
                // Reports only when the whole board flips between complete and incomplete.
                if (completed != isComplete()) {
                    completed = !completed;
                    if (listener != null) {
                        listener.onComplete(completed);
                    }
                }
                // In touch mode 1, a touch that changed no cell and saw no second finger counts as
                // idle. From the third idle touch in a row onward, each one asks for a hint, and a
                // touch that painted resets the count.
                if (touchMode == 1) {
                    if (touchStarted) {
                        holdCount++;
                        if (holdCount >= 3 && listener != null) {
                            listener.onHintTriggered();
                        }
                    } else {
                        holdCount = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scrollAllowed = true;
                multiTouch = true;
                handler.removeMessages(0);
                touchStarted = false;
                holdCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past touch slop before the hold delay cancels drag painting, so the touch
                // becomes a pan; comparing squared lengths avoids a square root. E.g. with slop 8,
                // a move of 6 by 6 gives 72 > 64 and cancels.
                if (!dragging && handler.hasMessages(0)) {
                    int dx = (int) (touchX - downX);
                    int dy = (int) (touchY - downY);
                    int slop = ViewConfiguration.getTouchSlop();
                    if (dx * dx + dy * dy > slop * slop) {
                        handler.removeMessages(0);
                    }
                }
                // Paints the segment since the previous event only with one finger, in plain paint
                // mode, zoomed past gridThreshold; lastTouchX and lastTouchY are updated after the
                // switch, so here they still hold the previous point.
                if (!multiTouch && !bucketMode && !wipeMode && scale > gridThreshold && (dragging || touchMode == 1)) {
                    paintStroke(lastTouchX, lastTouchY, touchX, touchY);
                }
                break;
        }
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    public void setCurrentColorIndex(int color) {
        // Redraw needed because the gray highlight follows the current number.
        currentColorIndex = color;
        invalidate();
    }

    public void setOnColoringListener(ColoringListener listener) {
        this.listener = listener;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * True when no palette index has cells left; an empty palette counts as complete.
     */
    private boolean isComplete() {
        for (int i = 0; i < remainingCounts.length; i++) {
            if (remainingCounts[i] > 0) {
                return false;
            }
        }
        return true;
    }

    private void initViews() {
        // SDK 18 and lower draw this view in software; applyColor takes a matching path for its
        // bitmap updates.
        if (Build.VERSION.SDK_INT <= 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        handler = new LongPressHandler();
        initPaints();
        transform = new Matrix();
        clipPath = new Path();
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
        // Quick scale off, so a double tap followed by a drag is not read as a zoom.
        if (Build.VERSION.SDK_INT >= 19) {
            scaleDetector.setQuickScaleEnabled(false);
        }
        gestureDetector = new GestureDetector(getContext(), new TouchGestureListener());
        // Long presses are timed by LongPressHandler instead.
        gestureDetector.setIsLongpressEnabled(false);
        floodVisited = new HashSet<>();
    }

    /**
     * Paints reused by drawBoard on every frame; zoomAt later adjusts their alpha and stroke
     * width.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pixelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFF020202);
        lightGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightGridPaint.setStyle(Paint.Style.STROKE);
        lightGridPaint.setColor(0xFFEBEBEB);
        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        numberPaint.setTypeface(face);
        numberPaint.setColor(0xFF020202);
        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setColor(0xFFD9D9D9);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.BLACK);
        crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        splashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColorLockMode(boolean colorLockMode) {
        this.colorLockMode = colorLockMode;
    }

    public boolean isBucketMode() {
        return bucketMode;
    }

    /**
     * Animates back to scale 1 over 500 ms around the view center and calls onZoomReset at the
     * end; calls made while one runs are ignored.
     */
    public void resetZoom() {
        if (resetting) {
            return;
        }

        resetting = true;
        ValueAnimator animator = ValueAnimator.ofFloat(scale, 1);
        animator.addUpdateListener(new ZoomUpdateListener());
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetting = false;
                if (listener != null) {
                    listener.onZoomReset();
                }
            }
        });
        animator.start();
    }

    /**
     * Starts a burst of small squares from a cell's center: 2 to 4 while drag or move painting, 4
     * to 6 for a tap. Over 500 ms they fly out to two cells away as alpha falls from 1 to 0.
     */
    private void spawnSplash(int row, int col, final int color) {
        final Layout layout = new Layout();
        layout.color = color;
        layout.size = cellSize / 3f;
        Random random = new Random();
        int count = dragging || touchMode == 1
                ? random.nextInt(3) + 2 : random.nextInt(3) + 4;
        for (int i = 0; i < count; i++) {
            int value = random.nextInt(360);
            layout.angles.add(value);
        }
        layout.row = row;
        layout.col = col;
        splashes.add(layout);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2 * cellSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.distance = (float) animation.getAnimatedValue();
                layout.alpha = 1f - animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Every splash runs 500 ms and they start in order, so the one ending is the
                // oldest, at index 0.
                if (splashes.size() > 0) {
                    splashes.remove(0);
                    invalidate();
                }
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public boolean isWipeMode() {
        return wipeMode;
    }

    /**
     * Turning the mode on sets the index to -3, which hides the number highlight; turning it off
     * leaves the index as it is until setCurrentColorIndex is called.
     */
    public void setWipeMode(boolean wipeMode) {
        this.wipeMode = wipeMode;
        if (wipeMode) {
            currentColorIndex = -3;
        }
        invalidate();
    }

    /**
     * Searches forward from current, wrapping around and ending at current itself, for a number
     * with cells left; -100 means none was found or current was negative. E.g. counts {0,5,0,0}
     * and current 2: indices 3 and 0 have none, so 1 is returned.
     */
    private int nextIncompleteColor(int current) {
        if (current < 0) return -100;
        for (int i = 0; i < remainingCounts.length; i++) {
            int index = ++current % remainingCounts.length;
            if (remainingCounts[index] > 0) {
                return current % remainingCounts.length;
            }
        }
        return -100;
    }

    /**
     * Takes cells from x rightward while they carry color and are not yet visited, coloring each
     * one; returns how many were taken, 0 when x itself fails.
     */
    private int floodRight(int x, int y, int color) {
        int count = 0;
        while (x < colorMap[y].length
                && colorMap[y][x] == color && !floodVisited.contains(colorMap[0].length * y + x)) {
            floodVisited.add(colorMap[0].length * y + x);
            applyColor(y, x, color);
            count++;
            x++;
        }
        return count;
    }

    /**
     * Gives a rounded patch of cells their target colors: seven rows centered on the cell, 7 cells
     * wide for the middle three, 5 for the next two and 3 at the ends, 37 cells in all, skipping
     * any that fall off the grid.
     */
    private void paintBrush(int x, int y, int color) {
        for (int i = y - 3; i <= y + 3; i++) {
            int delta = i - y;
            int width = (Math.abs(delta) <= 1) ? 7 : (Math.abs(delta) <= 2 ? 5 : 3);
            for (int j = x - width / 2; j <= x + width / 2; j++) {
                if (i >= 0 && i < colorMap.length && j >= 0 && j < colorMap[i].length) {
                    applyColor(i, j, colorMap[i][j]);
                }
            }
        }
    }

    /**
     * Last column reaching the right view edge: ceil of (view width - tx) over the cell's screen
     * size, minus 1, capped at the last column. E.g. tx -100, 40 px cells, width 400: ceil(12.5) -
     * 1 = 12.
     */
    private int rightVisibleCol(float[] m) {
        int value = (int) Math.ceil((-m[2] + getWidth()) / (cellSize * scale)) - 1;
        return value >= colorMap[0].length ? colorMap[0].length - 1 : value;
    }

    public void setMagnifierEnabled(boolean state) {
        this.magnifierEnabled = state;
    }

    public boolean isColorLocked() {
        return colorLockMode;
    }

    /**
     * Mirror of floodRight going left from x; floodFill calls it one column left of the seed so
     * the seed cell is not counted twice.
     */
    private int floodLeft(int x, int y, int color) {
        int count = 0;
        while (x >= 0) {
            if (colorMap[y][x] != color) {
                break;
            }
            if (floodVisited.contains(colorMap[0].length * y + x)) {
                break;
            }
            floodVisited.add(colorMap[0].length * y + x);
            applyColor(y, x, color);
            x--;
            count++;
        }
        return count;
    }

    /**
     * Turning the mode on sets the index to -2, which hides the number highlight; turning it off
     * leaves the index until setCurrentColorIndex is called.
     */
    public void setBucketMode(boolean state) {
        bucketMode = state;
        if (state) {
            currentColorIndex = -2;
        }
        invalidate();
    }

    /**
     * Draws one pass in map units, in layers: light grid, faded target bitmap, gray marks on
     * unfinished cells of the current number, the overlay bitmap, dark outlines and numbers on
     * unfinished cells, the hint frame, then splashes. allDraw marks the magnifier pass, which
     * uses the lens cell range and skips the target bitmap.
     */
    private void drawBoard(Canvas canvas, Matrix transform, boolean allDraw) {
        transform.getValues(matrixValues);
        if (!allDraw) {
            visibleLeft = leftVisibleCol(matrixValues);
            visibleTop = topVisibleRow(matrixValues);
            visibleRight = rightVisibleCol(matrixValues);
            visibleBottom = bottomVisibleRow(matrixValues);
        } else {
            visibleLeft = drawLeft;
            visibleTop = drawTop;
            visibleRight = drawRight;
            visibleBottom = drawBottom;
        }
        // Lines one past the last visible row and column close the far edges of the range.
        if (scale > gridThreshold) {
            for (int i = visibleTop; i <= visibleBottom + 1; i++) {
                canvas.drawLine(
                        visibleLeft * cellSize, i * cellSize,
                        (visibleRight + 1) * cellSize, i * cellSize,
                        lightGridPaint
                );
            }
            for (int i = visibleLeft; i <= visibleRight + 1; i++) {
                canvas.drawLine(
                        i * cellSize, visibleTop * cellSize,
                        i * cellSize, (visibleBottom + 1) * cellSize,
                        lightGridPaint
                );
            }
        }
        if (!allDraw && scale <= bitmapThreshold) {
            canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
        }
        // Highlight only for a real number; the bucket (-2) and wipe (-3) indices skip it.
        if (numbersEnabled && scale > numberThreshold && currentColorIndex >= 0) {
            if (!allDraw) {
                filledPaint.setAlpha(numberAlpha);
            } else {
                filledPaint.setColor(0xFFD9D9D9);
            }
            for (int row = visibleTop; row <= visibleBottom; row++) {
                for (int col = visibleLeft; col <= visibleRight; col++) {
                    if (colorMap[row][col] == currentColorIndex
                            && colorMap[row][col] != userGrid[row][col]) {
                        canvas.drawRect(
                                col * cellSize, row * cellSize,
                                (col + 1) * cellSize, (row + 1) * cellSize,
                                filledPaint
                        );
                    }
                }
            }
        }
        canvas.drawBitmap(fillBitmap, 0, 0, pixelPaint);
        if (scale > gridThreshold) {
            if (!allDraw) {
                gridPaint.setAlpha(gridAlpha);
                numberPaint.setAlpha(gridAlpha);
            } else {
                gridPaint.setColor(0xFF020202);
                numberPaint.setColor(0xFF020202);
            }
            // outline the cells that are not yet correctly colored
            for (int i = visibleTop; i <= visibleBottom; i++) {
                // The edge on top of row i is needed where row i or the row above it is
                // unfinished. Neighboring needed edges merge into one line that ends at the first
                // column where both are done, or at visibleRight. Row 0 has no row above and is
                // skipped.
                lineStartY = i * cellSize;
                lineEndY = i * cellSize;
                lineStartX = -1;
                for (int j = visibleLeft; j <= visibleRight; j++) {
                    if (i <= 0) continue;
                    // E.g. unfinished cells in columns 3 to 5 of row i give one line from 3 *
                    // cellSize to 6 * cellSize, closed when column 6 is done on both sides.
                    if (lineStartX == -1) {
                        if (colorMap[i][j] != userGrid[i][j] ||
                                colorMap[i - 1][j] != userGrid[i - 1][j]) {
                            lineStartX = j * cellSize;
                            if (j == visibleRight) {
                                lineEndX = (j + 1) * cellSize;
                                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                            }
                        }
                    } else {
                        if (colorMap[i][j] == userGrid[i][j] &&
                                colorMap[i - 1][j] == userGrid[i - 1][j]) {
                            lineEndX = j * cellSize;
                            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                            lineStartX = -1;
                        } else if (j == visibleRight) {
                            lineEndX = (j + 1) * cellSize;
                            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                        }
                    }
                }
            }
            // Same merging for vertical edges on the left of column j, comparing each cell with
            // its left neighbor; column 0 is skipped.
            for (int j = visibleLeft; j <= visibleRight; j++) {
                lineStartX = j * cellSize;
                lineEndX = j * cellSize;
                lineStartY = -1;
                for (int i = visibleTop; i <= visibleBottom; i++) {
                    if (j <= 0) continue;
                    if (lineStartY == -1) {
                        if (colorMap[i][j] != userGrid[i][j]
                                || colorMap[i][j - 1] != userGrid[i][j - 1]) {
                            lineStartY = i * cellSize;
                            if (i == visibleBottom) {
                                lineEndY = (i + 1) * cellSize;
                                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                            }
                        }
                    } else {
                        if (colorMap[i][j] == userGrid[i][j] &&
                                colorMap[i][j - 1] == userGrid[i][j - 1]) {
                            lineEndY = i * cellSize;
                            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                            lineStartY = -1;
                        } else if (i == visibleBottom) {
                            lineEndY = (i + 1) * cellSize;
                            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, gridPaint);
                        }
                    }
                }
            }
            if (!allDraw) {
                numberPaint.setAlpha(gridAlpha);
            } else {
                numberPaint.setColor(0xFF020202);
            }
            // Labels show the index plus one, centered: x leaves half the spare width on each
            // side, and the baseline sits half the glyph height below the cell's middle. E.g.
            // cellSize 27, width 12, height 20: x offset 7.5, baseline 23.5 down.
            for (int row = visibleTop; row <= visibleBottom; row++) {
                for (int col = visibleLeft; col <= visibleRight; col++) {
                    if (userGrid[row][col] == colorMap[row][col]) {
                        continue;
                    }
                    numberText = colorMap[row][col] + 1;
                    textWidth = numberWidths[colorMap[row][col]];
                    textHeight = numberHeights[colorMap[row][col]];
                    canvas.drawText("" + numberText,
                            col * cellSize + (cellSize - textWidth) / 2,
                            row * cellSize + (cellSize + textHeight) / 2,
                            numberPaint);
                }
            }
            // The frame grows by hintPhase cells on each side, from the cell outline to twice the
            // cell's size as the phase runs from 0 to 0.5.
            if (hintActive) {
                float pad = cellSize * hintPhase;
                canvas.drawRect(
                        hintCol * cellSize - pad, hintRow * cellSize - pad,
                        (hintCol + 1) * cellSize + pad, (hintRow + 1) * cellSize + pad,
                        gridPaint
                );
            }
        }
        // Each particle is a square of cellSize / 3, placed distance away from the cell center
        // along its stored angle value.
        for (int i = 0; i < splashes.size(); i++) {
            Layout layout = splashes.get(i);
            splashPaint.setColor(layout.color);
            splashPaint.setAlpha((int) (255 * layout.alpha));
            for (int j = 0; j < layout.angles.size(); j++) {
                Integer value = layout.angles.get(j);
                float x = (float) ((layout.col + 0.5f) * cellSize + layout.distance * Math.cos(value));
                float y = (float) ((layout.row + 0.5f) * cellSize + layout.distance * Math.sin(value));
                canvas.drawRect(
                        x - layout.size / 2, y - layout.size / 2,
                        x + layout.size / 2, y + layout.size / 2,
                        splashPaint
                );
            }
        }
    }

    /**
     * Same as rightVisibleCol for rows, using the view height and the y translation.
     */
    private int bottomVisibleRow(float[] m) {
        int value = (int) Math.ceil((-m[5] + getHeight()) / (cellSize * scale)) - 1;
        return value >= colorMap.length ? colorMap.length - 1 : value;
    }

    /**
     * First row reaching the top view edge, floored and held at 0 when the map starts inside the
     * view.
     */
    private int topVisibleRow(float[] m) {
        int value = (int) Math.floor(-m[5] / (cellSize * scale));
        return value <= 0 ? 0 : value;
    }

    // scanline flood fill over the cells that share the target number
    private void floodFill(int x, int y, int targetColor) {
        // Seeds are points of (col, row). Each popped seed grows right, then left, then pushes the
        // runs that touch its span in the rows above and below; floodVisited keeps any cell from
        // being taken twice, so the loop ends.
        Stack<Point> stack = new Stack<>();
        stack.push(new Point(x, y));
        while (!stack.empty()) {
            Point point = stack.pop();
            int rightCount = floodRight(point.x, point.y, targetColor);
            // right and left are the inclusive ends of the span filled in this row.
            int right = rightCount + point.x - 1;
            int leftCount = floodLeft(point.x - 1, point.y, targetColor);
            int left = -leftCount + point.x;
            if (point.y > 0) {
                pushSpans(stack, left, right, point.y - 1, targetColor);
            }
            if (point.y < colorMap.length - 1) {
                pushSpans(stack, left, right, point.y + 1, targetColor);
            }
        }
    }

    /**
     * Paints every cell crossed between two touch points by stepping one on-screen cell along the
     * longer axis and interpolating the other, then paints the end point. E.g. from (100, 50) to
     * (400, 80) with 60 px cells: x 100, 160, 220, 280, 340 with y 50, 56, 62, 68, 74, then 400.
     * Moves of one cell or less paint only the end.
     */
    private void paintStroke(float startX, float startY, float endX, float endY) {
        float gap = cellSize * scale;
        if (Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2)) <= gap) {
            paintAt(touchX, touchY, currentColorIndex);
            invalidate();
            return;
        }
        if (Math.abs(startX - endX) > Math.abs(startY - endY)) {
            if (startX > endX) {
                for (int i = (int) startX; i > endX; i -= gap) {
                    paintAt(i, (i - endX) * (startY - endY) / (startX - endX) + endY, currentColorIndex);
                }
            } else {
                for (int i = (int) startX; i < endX; i += gap) {
                    paintAt(i, (i - endX) * (startY - endY) / (startX - endX) + endY, currentColorIndex);
                }
            }
        } else if (startY > endY) {
            for (int i = (int) startY; i > endY; i -= gap) {
                paintAt((i - endY) * (startX - endX) / (startY - endY) + endX, i, currentColorIndex);
            }
        } else {
            for (int i = (int) startY; i < endY; i += gap) {
                paintAt((i - endY) * (startX - endX) / (startY - endY) + endX, i, currentColorIndex);
            }
        }
        paintAt(touchX, touchY, currentColorIndex);
        invalidate();
    }

    /**
     * Loads a board and the player's saved state, then derives sizes and zoom thresholds from the
     * given view size. E.g. a 1080 by 1600 view, a 40 by 40 grid, density 3: cellSize = min(27,
     * 75) = 27, maxScale ≈ 4.44, focusScale 3, gridThreshold and numberThreshold 1.4,
     * numberFadeEnd and bitmapThreshold 1.8.
     */
    public void setLevel(Board board, Backup backup, float width, final float height) {
        palette = board.cells;
        colorMap = board.grid;
        lightPalette = new int[palette.length];
        for (int i = 0; i < palette.length; i++) {
            lightPalette[i] = ColorUtils.withAlpha(palette[i], .5f);
        }
        userGrid = backup.grid;
        recordList = backup.rows;
        remainingCounts = new int[palette.length];
        // Counts, per target index, the cells the player has not yet got right.
        for (int i = 0; i < colorMap.length; i++) {
            for (int j = 0; j < colorMap[i].length; j++) {
                if (userGrid[i][j] != colorMap[i][j]) {
                    remainingCounts[colorMap[i][j]]++;
                }
            }
        }
        completed = isComplete();
        viewWidth = width;
        viewHeight = height;
        float size = Math.min(viewWidth, viewHeight);
        // Cells fit the longer grid side into the shorter view side, capped at 25 dp; the int cast
        // drops any remainder.
        cellSize = (int) (size / Math.max(colorMap.length, colorMap[0].length));
        cellSize = Math.min(cellSize, DensityUtils.dpToPx(25));
        float maxDp = DensityUtils.dpToPx(40);
        float focusDp = DensityUtils.dpToPx(27);
        maxScale = maxDp / cellSize;
        focusScale = focusDp / cellSize;
        // Each threshold is the scale at which a cell has grown a fifth, or two fifths, of the way
        // from cellSize to 27 dp.
        gridThreshold = (cellSize + (focusDp - cellSize) * 1 / 5f) / cellSize;
        fadeMaxScale = focusDp / cellSize;
        numberThreshold = (cellSize + (focusDp - cellSize) * 1 / 5f) / cellSize;
        numberFadeEnd = (cellSize + (focusDp - cellSize) * 2 / 5f) / cellSize;
        bitmapThreshold = (cellSize + (focusDp - cellSize) * 2 / 5f) / cellSize;
        baseBitmap = BitmapRenderer.render(board.cells, board.grid, cellSize, .5f);
        fillBitmap = BitmapRenderer.renderOverlay(board.cells, board.grid, backup.grid, cellSize);
        bitmapCanvas = new Canvas(fillBitmap);
        // The text size is set before measureNumbers, so the cached sizes match what drawBoard
        // draws.
        numberPaint.setTextSize(cellSize * 1.1f);
        measureNumbers(numberPaint, palette);
        // Starts at scale 1 with the map centered; postTranslate adds to whatever transform
        // already holds.
        initialOffsetX = (viewWidth - getPixelMapWidth()) / 2;
        initialOffsetY = (viewHeight - getPixelMapHeight()) / 2;
        transform.postTranslate(initialOffsetX, initialOffsetY);
        borderEmpty = isBorderEmpty(colorMap);
        // From here on onTouchEvent accepts input.
        ready = true;
        invalidate();
    }

    /**
     * Caches each label's advance width and tight glyph height, with index i shown as i + 1, so
     * drawBoard can center numbers without measuring on every frame.
     */
    private void measureNumbers(Paint paint, int[] colors) {
        numberWidths = new float[colors.length];
        numberHeights = new float[colors.length];
        Rect rect = new Rect();
        for (int i = 0; i < numberWidths.length; i++) {
            String text = "" + (i + 1);
            numberPaint.getTextBounds(text, 0, text.length(), rect);
            numberWidths[i] = paint.measureText(text);
            numberHeights[i] = rect.height();
        }
    }

    /**
     * True when the first and last cell of every row, and every cell of the first and last rows,
     * are -1.
     */
    private boolean isBorderEmpty(int[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i][0] != -1 || grid[i][grid[i].length - 1] != -1) {
                return false;
            }
        }
        for (int i = 0; i < grid[0].length; i++) {
            if (grid[0][i] != -1 || grid[grid.length - 1][i] != -1) {
                return false;
            }
        }
        return true;
    }

    public void setNumbersEnabled(boolean state) {
        numbersEnabled = state;
    }

    /**
     * Finds the unfinished cell of the current number closest to the view center by row plus
     * column distance, with ties going to the first in row order. It zooms there over 1000 ms with
     * a pulsing hint, and does nothing when no such cell is left.
     */
    public void focusNextUnfilled() {
        transform.getValues(matrixValues);
        // Refills matrixValues, which animateTo reads as the starting translation.
        int[] center = cellAt(matrixValues, getWidth() / 2, getHeight() / 2);
        int row = -1;
        int col = -1;
        for (int i = 0; i < userGrid.length; i++) {
            for (int j = 0; j < userGrid[i].length; j++) {
                if (colorMap[i][j] == currentColorIndex && userGrid[i][j] != currentColorIndex) {
                    if (row == -1) {
                        row = i;
                        col = j;
                    } else {
                        int distance = Math.abs(center[0] - i) + Math.abs(center[1] - j);
                        int previous = Math.abs(center[0] - row) + Math.abs(center[1] - col);
                        if (distance < previous) {
                            row = i;
                            col = j;
                        }
                    }
                }
            }
        }
        if (row != -1) {
            animateTo(row, col, 1000, true);
        }
    }

    /**
     * color must be 0 to palette length - 1.
     */
    public int getRemainingCount(int color) {
        return remainingCounts[color];
    }

    /**
     * Multiplies the zoom by factor about a point, recomputes scale and every scale-driven alpha
     * and stroke width, then pulls the translation back within bounds. On an axis where the map is
     * smaller than the view, it zooms about the view center so the map stays centered.
     */
    private void zoomAt(float factor, float originX, float originY) {
        float centerY = getPixelMapHeight() < getHeight() ? getHeight() / 2 : originY;
        float centerX = getPixelMapWidth() < getWidth() ? getWidth() / 2 : originX;
        transform.postScale(factor, factor, centerX, centerY);
        transform.getValues(matrixValues);
        scale = matrixValues[0];
        if (listener != null) {
            listener.onScaleChanged(scale);
        }
        // Alphas ramp linearly and are capped at 255; e.g. with thresholds 1.4 and 3, scale 2.2
        // gives gridAlpha 255 * 0.8 / 1.6 = 127. bitmapAlpha instead rises as scale drops toward
        // 1.
        gridAlpha = (int) (255 * (scale - gridThreshold) / (fadeMaxScale - gridThreshold));
        gridAlpha = gridAlpha > 255 ? 255 : gridAlpha;
        numberAlpha = (int) (255 * (scale - numberThreshold) / (numberFadeEnd - numberThreshold));
        numberAlpha = numberAlpha > 255 ? 255 : numberAlpha;
        bitmapAlpha = (int) (255 * (bitmapThreshold - scale) / (bitmapThreshold - 1f));
        bitmapAlpha = bitmapAlpha > 255 ? 255 : bitmapAlpha;
        // Dividing by scale keeps strokes at a fixed width on screen.
        lightGridPaint.setStrokeWidth(1.5f / scale);
        lightGridPaint.setAlpha(gridAlpha);
        bitmapPaint.setAlpha(bitmapAlpha);
        circlePaint.setStrokeWidth(DensityUtils.dpToPx(1.5f) / scale);
        crosshairPaint.setStrokeWidth(DensityUtils.dpToPx(1) / scale);
        float currentX = matrixValues[2];
        float currentY = matrixValues[5];
        // Margin allowed past the map edge: 0 when the border cells are all empty, otherwise one
        // cell on screen.
        float offset = borderEmpty ? 0 : cellSize * scale;
        if (getPixelMapWidth() > getWidth()) {
            if (currentX > offset) {
                matrixValues[2] = offset;
            }
            if (currentX + getPixelMapWidth() < getWidth() - offset) {
                matrixValues[2] = getWidth() - offset - getPixelMapWidth();
            }
        }
        if (getPixelMapHeight() > getHeight()) {
            if (currentY > offset) {
                matrixValues[5] = offset;
            }
            if (currentY + getPixelMapHeight() < getHeight() - offset) {
                matrixValues[5] = getHeight() - offset - getPixelMapHeight();
            }
        }
        // At or below scale 1, the map is recentered instead of clamped.
        if (scale <= 1) {
            matrixValues[2] = (getWidth() - getPixelMapWidth()) / 2;
            matrixValues[5] = (getHeight() - getPixelMapHeight()) / 2;
        }
        transform.setValues(matrixValues);
        invalidate();
    }

    /**
     * Pans by the given distance, trimmed so the map edge never moves more than offset inside the
     * view edge; an axis where the map fits the view does not pan. E.g. offset 54, x 30, distance
     * 40: 70 exceeds 54, so the distance becomes 24.
     */
    private void scrollBy(float distanceX, float distanceY) {
        transform.getValues(matrixValues);
        float currentX = matrixValues[2];
        float currentY = matrixValues[5];
        float offset = borderEmpty ? 0 : cellSize * scale;
        if (getPixelMapWidth() < getWidth()) {
            distanceX = 0;
        } else {
            if (currentX + distanceX > offset) {
                distanceX = -currentX + offset;
            }
            if (currentX + distanceX + getPixelMapWidth() < getWidth() - offset) {
                distanceX = getWidth() - offset - currentX - getPixelMapWidth();
            }
        }
        if (getPixelMapHeight() < getHeight()) {
            distanceY = 0;
        } else {
            if (currentY + distanceY > offset) {
                distanceY = -currentY + offset;
            }
            if (currentY + distanceY + getPixelMapHeight() < getHeight() - offset) {
                distanceY = getHeight() - offset - currentY - getPixelMapHeight();
            }
        }
        transform.postTranslate(distanceX, distanceY);
        invalidate();
    }

    /**
     * Zooms to focusScale while sliding the cell's top-left corner in a straight line to a target
     * point. Near the left edge the target left-aligns the map, near the right edge it
     * right-aligns it, elsewhere it is the view middle, and a map that fits is centered.
     * matrixValues is read as the current state, so callers refill it first.
     */
    private void animateTo(final int row, final int col, long duration, final boolean showHint) {
        float currentX = matrixValues[2];
        float currentY = matrixValues[5];
        final float startX = currentX + col * (cellSize * scale);
        final float startY = currentY + row * (cellSize * scale);
        final float targetX;
        float targetMapWidth = colorMap[0].length * cellSize * focusScale;
        if (targetMapWidth > getWidth()) {
            if (cellSize * col * focusScale < getWidth() / 2) {
                targetX = cellSize * col * focusScale;
            } else if ((colorMap[0].length - 1 - col) * cellSize * focusScale < getWidth() / 2) {
                targetX = getWidth() - (colorMap[0].length - col) * cellSize * focusScale;
            } else {
                targetX = getWidth() / 2;
            }
        } else {
            targetX = (getWidth() - targetMapWidth) / 2 + cellSize * col * focusScale;
        }
        final float targetY;
        float targetMapHeight = colorMap.length * cellSize * focusScale;
        if (targetMapHeight > getHeight()) {
            if (cellSize * row * focusScale < getHeight() / 2) {
                targetY = cellSize * row * focusScale;
            } else if ((colorMap.length - 1 - row) * cellSize * focusScale < getHeight() / 2) {
                targetY = getHeight() - (colorMap.length - row) * cellSize * focusScale;
            } else {
                targetY = getHeight() / 2;
            }
        } else {
            targetY = (getHeight() - targetMapHeight) / 2 + cellSize * row * focusScale;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(scale, focusScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame first zooms about the cell's corner, so zoomAt updates scale, alphas
                // and strokes, then replaces the translation with the interpolated corner
                // position.
                transform.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];
                float originX = x + col * (cellSize * scale);
                float originY = y + row * (cellSize * scale);
                // The animated value is an absolute scale; dividing it by the current scale gives
                // the step factor that postScale needs.
                float factor = (float) animation.getAnimatedValue() / scale;
                zoomAt(factor, originX, originY);
                transform.getValues(matrixValues);
                float fraction = animation.getAnimatedFraction();
                float cellX = startX + fraction * (targetX - startX);
                float cellY = startY + fraction * (targetY - startY);
                float tx = cellX - col * (cellSize * scale);
                float ty = cellY - row * (cellSize * scale);
                matrixValues[2] = tx;
                matrixValues[5] = ty;
                transform.setValues(matrixValues);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With showHint, the end starts an endless 800 ms pulse framing the cell; any
                // touch cancels it, which ends the hint.
                if (showHint) {
                    // The pulse of an earlier hint stops before this one starts.
                    if (pulseAnimator != null) {
                        pulseAnimator.cancel();
                    }
                    hintActive = true;
                    hintRow = row;
                    hintCol = col;
                    pulseAnimator = ValueAnimator.ofFloat(0f, .5f);
                    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            hintPhase = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    pulseAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hintActive = false;
                        }
                    });
                    pulseAnimator.setDuration(800);
                    pulseAnimator.start();
                }
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Maps a screen point to a cell and acts by mode; points off the grid do nothing. Bucket and
     * wipe need the listener's permission, so without a listener they never act.
     */
    private void paintAt(float originX, float originY, int color) {
        transform.getValues(matrixValues);
        int[] pos = cellAt(matrixValues, originX, originY);
        int row = pos[0];
        int col = pos[1];
        if (row < 0 || row >= userGrid.length || col < 0 || col >= userGrid[row].length) {
            return;
        }
        if (bucketMode) {
            if (listener != null && listener.canFill()) {
                floodFill(col, row, colorMap[row][col]);
            }
        } else if (wipeMode) {
            if (listener != null && listener.canWipe()) {
                paintBrush(col, row, colorMap[row][col]);
            }
        } else if ((touchMode == 1 || dragging) && colorMap[row][col] != color) {
            // while dragging, a wrong color only lands near the center of the cell
            float tx = matrixValues[2];
            float ty = matrixValues[5];
            // The inner square leaves a quarter cell on each side; e.g. 80 px cells accept only
            // the middle 40 by 40, so a stroke grazing a neighbor does not paint it.
            float margin = cellSize * scale * 1f / 4;
            RectF rect = new RectF(col * cellSize * scale + margin, row * cellSize * scale + margin,
                    (col + 1) * cellSize * scale - margin, (row + 1) * cellSize * scale - margin);
            if (rect.contains(originX - tx, originY - ty)) {
                applyColor(row, col, color);
            }
        } else {
            applyColor(row, col, color);
        }
    }

    /**
     * Returns {row, col} under a screen point, using the matrix translation and the scale field.
     * E.g. tx 40, 40 px cells, x 130: floor(90 / 40) gives column 2. Points left of or above the
     * map give negative values.
     */
    private int[] cellAt(float[] m, float x, float y) {
        float tx = m[2];
        float ty = m[5];
        return new int[] {
                (int) Math.floor((y - ty) / (cellSize * scale)),
                (int) Math.floor((x - tx) / (cellSize * scale))
        };
    }

    private int leftVisibleCol(float[] m) {
        int value = (int) Math.floor(-m[2] / (cellSize * scale));
        return value <= 0 ? 0 : value;
    }

    /**
     * Scans the adjacent row from left to right and pushes the rightmost cell of each run of
     * color; floodFill grows each run from there in both directions, which also reaches parts
     * extending past left or right.
     */
    private void pushSpans(Stack<Point> stack, int left, int right, int y, int color) {
        int x = left;
        while (x <= right) {
            boolean added = false;
            while (x <= right && colorMap[y][x] == color) {
                x++;
                added = true;
            }
            if (added) {
                stack.push(new Point(x - 1, y));
            }
            if (!added) {
                x++;
            }
        }
    }

    /**
     * Writes one cell and keeps every derived piece in step: remainingCounts, completion notices,
     * overlay pixels, a splash, the history list and the idle-touch flag.
     */
    private void applyColor(int row, int col, int color) {
        // Ignores off-grid cells, empty target cells and the marker indices below -1.
        if (row < 0 || row >= userGrid.length || col < 0 || col >= userGrid[row].length
                || colorMap[row][col] == -1 || color < -1) {
            return;
        }
        // Color lock accepts only the correct number.
        if (colorLockMode && color >= 0 && colorMap[row][col] != color) {
            return;
        }
        // Bucket and wipe always write, noting whether anything changed; plain painting skips a
        // cell that already holds the color and never overwrites a correct cell except with -1.
        if (bucketMode) {
            if (userGrid[row][col] != color) {
                fillChanged = true;
            }
        } else if (wipeMode) {
            if (userGrid[row][col] != color) {
                wipeChanged = true;
            }
        } else {
            if (userGrid[row][col] == color || (color != -1 && colorMap[row][col]
                    == userGrid[row][col])) {
                return;
            }
        }
        int sourceColor = userGrid[row][col];
        userGrid[row][col] = color;
        int fillColor = 0;
        boolean changed = false;
        // A correct color uses the full palette color and lowers the count if the cell was not
        // already correct; a wrong color uses the light color.
        if (color >= 0) {
            if (userGrid[row][col] == colorMap[row][col]) {
                fillColor = palette[color];
                changed = true;
                if (sourceColor != colorMap[row][col]) {
                    remainingCounts[color]--;
                    // When a number's count hits zero during drag painting, the notice waits for
                    // ACTION_UP; otherwise it goes out now with the next unfinished number
                    // suggested.
                    if (remainingCounts[color] == 0) {
                        lastCompletedColor = color;
                        if (dragging) {
                            pendingComplete = true;
                        } else {
                            if (listener != null) {
                                if (currentColorIndex >= 0) {
                                    listener.onColorSelected(color, nextIncompleteColor(color), true);
                                } else {
                                    listener.onColorSelected(color, currentColorIndex, true);
                                }
                            }
                        }
                    }
                }
            } else {
                fillColor = lightPalette[color];
                // Losing a correct cell raises the count again; going from 0 back to 1 is reported
                // with next index -2.
                if (sourceColor == colorMap[row][col]) {
                    remainingCounts[sourceColor]++;
                    if (remainingCounts[sourceColor] == 1 && listener != null) {
                        listener.onColorSelected(sourceColor, -2, false);
                    }
                }
            }
            if (!bucketMode && !wipeMode && listener != null) {
                listener.onColorCompleted(color, remainingCounts[color]);
            }
        } else {
            // Clearing with -1 leaves fillColor at 0, fully transparent, and reopens the count if
            // the cell had been correct.
            if (sourceColor == colorMap[row][col]) {
                remainingCounts[sourceColor]++;
                if (remainingCounts[sourceColor] == 1 && listener != null) {
                    listener.onColorSelected(sourceColor, -2, false);
                }
            }
            changed = true;
        }
        // A splash appears only for a correct fill in plain painting mode.
        if (changed && color >= 0 && !bucketMode && !wipeMode) {
            spawnSplash(row, col, fillColor);
        }
        // On SDK 18 and lower the square is cleared to transparent, then filled through
        // bitmapCanvas; otherwise each pixel is set directly. Both cover the cellSize square at
        // (col * cellSize, row * cellSize).
        if (Build.VERSION.SDK_INT <= 18) {
            for (int y = 0; y < cellSize; y++) {
                for (int x = 0; x < cellSize; x++) {
                    fillBitmap.setPixel(col * cellSize + x, row * cellSize + y, Color.TRANSPARENT);
                }
            }
            fillPaint.setColor(fillColor);
            bitmapCanvas.drawRect(
                    col * cellSize, row * cellSize,
                    (col + 1) * cellSize, (row + 1) * cellSize,
                    fillPaint
            );
        } else {
            for (int x = 0; x < cellSize; x++) {
                for (int y = 0; y < cellSize; y++) {
                    fillBitmap.setPixel(col * cellSize + x, row * cellSize + y, fillColor);
                }
            }
        }
        // Plain painting records every write that gets this far; bucket and wipe record one only
        // when the value changed.
        if ((!bucketMode && !wipeMode) || color != sourceColor) {
            recordList.add(new int[]{row, col, color});
        }
        // Clearing touchStarted marks this touch-mode-1 touch as not idle for the hint count.
        if (touchMode == 1 && changed) {
            touchStarted = false;
        }
    }

    /**
     * Runs once a hold passes 150 ms: it turns on drag painting and, when zoomed past scale 1 in
     * plain mode, paints the cell under the original down point.
     */
    public class LongPressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dragging = true;
                MotionEvent event = (MotionEvent) msg.obj;
                if (!bucketMode && !wipeMode && scale > 1f) {
                    paintAt(event.getX(), event.getY(), currentColorIndex);
                    invalidate();
                }
            }
        }
    }

    /**
     * Callbacks fired by the board; canFill and canWipe gate the bucket and wipe actions in
     * paintAt.
     */
    public interface ColoringListener {
        void onScaleChanged(float scale);

        /**
         * Sent after each plain-mode write of a real color, with that number's remaining count.
         */
        void onColorCompleted(int colorIndex, int remaining);

        /**
         * Sent when a number's count reaches 0 (isAnim true, with the suggested next index or the
         * current index) or rises back to 1 (next -2, isAnim false).
         */
        void onColorSelected(int previousIndex, int nextIndex, boolean isAnim);

        void onComplete(boolean completed);

        void onZoomReset();

        /**
         * Sent on the third and each later idle touch in a row in touch mode 1.
         */
        void onHintTriggered();

        /**
         * Sent after a bucket tap changed at least one cell.
         */
        void onHintRequested();

        /**
         * Sent after a wipe tap changed at least one cell.
         */
        void onWipeDone();

        boolean canFill();

        boolean canWipe();
    }

    /**
     * Turns an animated absolute scale into a step factor about the view center; e.g. scale 0.8
     * and value 0.9 give 1.125.
     */
    private class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (float) animation.getAnimatedValue() / scale;
            zoomAt(factor, getWidth() / 2f, getHeight() / 2f);
        }
    }

    /**
     * Pinch zoom about the fingers' focus, with the factor cut so scale never passes maxScale;
     * e.g. scale 4 and factor 1.2 against 4.44 give about 1.11. There is no lower bound here,
     * since ACTION_UP animates back to 1.
     */
    private final class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale is read from the matrix again before clamping.
            transform.getValues(matrixValues);
            scale = matrixValues[0];
            float factor = detector.getScaleFactor();
            if (scale * factor > maxScale) {
                factor = maxScale / scale;
            }
            zoomAt(factor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final class TouchGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Past scale 1 a tap paints; at or below it, the tap zooms to the tapped cell, clamped
         * into the grid.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (scale > 1f) {
                if (bucketMode) {
                    // The flag and visited set are reset, so this tap's fill and its report start
                    // empty.
                    fillChanged = false;
                    floodVisited.clear();
                    paintAt(event.getX(), event.getY(), currentColorIndex);
                    if (fillChanged) {
                        invalidate();
                        if (listener != null) {
                            listener.onHintRequested();
                        }
                    }
                } else if (wipeMode) {
                    wipeChanged = false;
                    paintAt(event.getX(), event.getY(), currentColorIndex);
                    if (wipeChanged) {
                        invalidate();
                        if (listener != null) {
                            listener.onWipeDone();
                        }
                    }
                } else {
                    paintAt(event.getX(), event.getY(), currentColorIndex);
                    invalidate();
                }
            } else {
                transform.getValues(matrixValues);
                int[] cell = cellAt(matrixValues, event.getX(), event.getY());
                int dstRow = cell[0];
                int dstCol = cell[1];
                dstRow = dstRow < 0 ? 0 : dstRow;
                dstRow = dstRow >= colorMap.length ? colorMap.length - 1 : dstRow;
                dstCol = dstCol < 0 ? 0 : dstCol;
                dstCol = dstCol >= colorMap[0].length ? colorMap[0].length - 1 : dstCol;
                // The cast truncates the ratio before multiplying: focusScale 3 at scale 0.8 gives
                // 3.75, cut to 3, so 300 ms.
                animateTo(dstRow, dstCol, (long) (focusScale / scale) * 100, false);
            }
            return true;
        }

        /**
         * Pans in touch mode 0 unless drag painting, and in touch mode 1 only after a second
         * finger has landed. GestureDetector gives distance as old minus new position, hence the
         * negation.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if ((touchMode == 0 && !dragging) || (touchMode == 1 && scrollAllowed)) {
                scrollBy(-distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
