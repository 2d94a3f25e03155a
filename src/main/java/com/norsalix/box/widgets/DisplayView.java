/*
 * Replays a recorded coloring session for a board as an animation. showPattern posts its work to
 * the UI thread so the width is known. It picks a frame rate from the number of recorded steps,
 * renders the board into a bitmap with BitmapRenderer and centers it. It then starts a background
 * thread that repaints one cell per step and posts a redraw after each step. The bitmap is shared
 * by that thread, onDraw and onDetachedFromWindow. Writers lock on the bitmap object, and
 * detaching recycles it and nulls the field, which stops the replay thread at its next pixel.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.ColorUtils;

import java.util.List;

public class DisplayView extends View {
    private Paint paint;
    /**
     * Replaced on each showPattern call and recycled on detach.
     */
    private Bitmap bitmap;
    private RectF dstRect;
    private Rect srcRect;
    private float offsetX;
    private float offsetY;
    /**
     * Steps replayed per second; each step takes at least 1000 / frameRate ms.
     */
    private int frameRate;

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is read once so the lock is taken on a non-null object even if the field
        // changes in the meantime.
        Bitmap current = bitmap;
        if (current != null) {
            // Holding the lock while recycling keeps the replay thread from being in the middle of
            // setPixel on this bitmap.
            synchronized (current) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to equal the width exactly, so the view is square.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * data.grid holds a palette index for each cell by row and column, and data.cells holds the
     * palette colors. Each entry of backup.rows is a step of {row, column, palette index or -1}.
     */
    public void showPattern(final Board data, final Backup backup) {
        post(new Runnable() {
            @Override
            public void run() {
                final int[][] matrix = data.grid;
                // frame rate by the number of recorded steps
                int stepCount = backup.rows.size();
                // Example: 175 steps gives interpolate(175, 100, 250, 30, 45) = 37 fps. Fewer than
                // 100 steps gives 30 fps, and more than 5000 gives 450 fps.
                if (stepCount < 100) {
                    frameRate = 30;
                } else if (stepCount <= 250) {
                    frameRate = interpolate(stepCount, 100, 250, 30, 45);
                } else if (stepCount <= 500) {
                    frameRate = interpolate(stepCount, 250, 500, 45, 65);
                } else if (stepCount <= 1000) {
                    frameRate = interpolate(stepCount, 500, 1000, 65, 120);
                } else if (stepCount <= 2500) {
                    frameRate = interpolate(stepCount, 1000, 2500, 120, 300);
                } else if (stepCount <= 5000) {
                    frameRate = interpolate(stepCount, 2500, 5000, 300, 450);
                } else {
                    frameRate = 450;
                }
                // Example: 37 fps gives 1000 / 37 = 27 ms per step, and 450 fps gives 2 ms after
                // truncation.
                final long sleep = (long) (1000f / frameRate);
                final int[] colors = data.cells;
                // A gray version of each palette color, used when a step clears a cell.
                final int[] grayColors = new int[colors.length];
                for (int i = 0; i < grayColors.length; i++) {
                    grayColors[i] = ColorUtils.toGrayscale(colors[i], .5f);
                }
                final List<int[]> rows = backup.rows;
                final int longerSide = Math.max(data.grid[0].length, data.grid.length);
                // Cells are whole pixels, at least 1. Example: width 1080 with 30 rows × 40
                // columns gives cellSize 27 and a 1080 × 810 grid, so on the square view offsetX
                // is 0 and offsetY is 135.
                final int cellSize = Math.max(1, getWidth() / longerSide);
                final int gridWidth = cellSize * matrix[0].length;
                final int gridHeight = cellSize * matrix.length;
                offsetX = (getWidth() - gridWidth) / 2f;
                offsetY = (getHeight() - gridHeight) / 2f;
                bitmap = BitmapRenderer.render(colors, matrix, cellSize, 0.5f);
                // build source and destination rects
                srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The destination is inset by the offsets on both sides, which centers the bitmap.
                dstRect = new RectF(offsetX, offsetY, getWidth() - offsetX, getHeight() - offsetY);
                invalidate();
                // replay the recorded steps one cell at a time
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on its own thread. Each step writes a cellSize × cellSize block at
                        // x = column × cellSize + k and y = row × cellSize + l.
                        for (int[] row : rows) {
                            long drawAt = System.currentTimeMillis();
                            int offsetI = row[0];
                            int offsetJ = row[1];
                            int colorIndex = row[2];
                            // render to bitmap
                            for (int k = 0; k < cellSize; k++) {
                                for (int l = 0; l < cellSize; l++) {
                                    // Read once: detach may set the field to null between the
                                    // check and the lock.
                                    Bitmap current = bitmap;
                                    if (current == null) {
                                        continue;
                                    }
                                    synchronized (current) {
                                        // A recycled or cleared bitmap ends the whole replay, not
                                        // just the current step.
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            return;
                                        }
                                        // A colored step paints the palette color. An index of -1
                                        // restores the gray of the cell's original palette index
                                        // from the grid.
                                        if (colorIndex != -1) {
                                            bitmap.setPixel(offsetJ * cellSize + k, offsetI * cellSize + l, colors[colorIndex]);
                                            continue;
                                        }
                                        bitmap.setPixel(offsetJ * cellSize + k, offsetI * cellSize + l, grayColors[matrix[offsetI][offsetJ]]);
                                    }
                                }
                            }
                            // postInvalidate is used because this runs off the UI thread.
                            postInvalidate();
                            // Only the time not already spent writing pixels is slept, keeping the
                            // pace close to frameRate.
                            long time = System.currentTimeMillis() - drawAt;
                            if (time < sleep) {
                                try {
                                    Thread.sleep(sleep - time);
                                } catch (InterruptedException e) {
                                    // An interrupt only shortens the current step; the replay loop
                                    // continues.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Maps x linearly from [min, max] onto [start, end], truncating toward zero; x equal to min
     * gives start.
     */
    private int interpolate(int x, int min, int max, int start, int end) {
        return (int) (start + (end - start) * ((x - min) / (float) (max - min)));
    }
}
