/*
 * Draws a number inside a pixel-art badge laid out on a 9 by 10 grid of square cells, or a tick
 * image once the badge is marked complete. onMeasure fixes the height at width times 10 / 9, and
 * onSizeChanged derives the cell size from the width. onDraw paints four stepped layers in cell
 * units, then places the number or the tick over the body. setNumberAndColor stores the text and
 * derives the lighter and darker shades used by the highlight and shade layers. Whether the base
 * colour is dark decides if the text and tick are white or black.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.ColorUtils;
import com.norsalix.box.util.DensityUtils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class NumberBadgeView extends View {

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String text = "";
  /**
   * Light grey used for the bottom edge layer.
   */
  private int gridColor = 0xffe5e5e5;
  private int lighterColor;
  private int darkerColor;
  private int baseColor;
  private Rect textBounds;
  /**
   * Grid size in cells, read by both onMeasure and onSizeChanged so the badge keeps a 9:10
   * width-to-height ratio.
   */
  private int rows = 10;
  private int columns = 9;
  private int cellSize;
  private boolean complete;

  public NumberBadgeView(Context context) {
    this(context, null);
  }

  public NumberBadgeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf"));
    paint.setTextSize(DensityUtils.dpToPx(30));
    paint.setStrokeWidth(DensityUtils.dpToPx(0.5f));
    textBounds = new Rect();
  }

  public void setNumberAndColor(int number, int color) {
    text = "" + number;
    baseColor = color;
    // Highlight moves 30% toward white and shade 10% toward black, channel by channel; pure red
    // gives a highlight with green and blue at about 76.
    lighterColor = blendWhite(color, 0.3f);
    darkerColor = blendBlack(color, 0.1f);

    invalidate();
  }

  private static int blendWhite(int color, float ratio) {
    return androidx.core.graphics.ColorUtils.blendARGB(color, Color.WHITE, ratio);
  }

  private static int blendBlack(int color, float ratio) {
    return androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, ratio);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // For a 270 px wide view, cellSize is 30, w is 270 and h is 300.
    int h = rows * cellSize;
    int w = columns * cellSize;
    // Pixel-art badge drawn in layers: bottom edge, top highlight, lower shade, body
    paint.setColor(gridColor);
    // Each layer is the same stepped shape: a centre band plus two pairs of corner blocks. Later
    // layers paint over earlier ones, so with 30 px cells this grey band (60..210 by 240..300)
    // shows only in its bottom row, 270..300.
    canvas.drawRect(cellSize * 2, h - cellSize * 2, w - cellSize * 2, h, paint);
    canvas.drawRect(cellSize * 1, h - cellSize * 3, cellSize * 3, h - cellSize * 1, paint);
    canvas.drawRect(
        w - cellSize * 3, h - cellSize * 3, w - cellSize * 1, h - cellSize * 1, paint);
    canvas.drawRect(0, h - cellSize * 4, cellSize * 2, h - cellSize * 2, paint);
    canvas.drawRect(
        w - cellSize * 2, h - cellSize * 4, w, h - cellSize * 2, paint);

    paint.setColor(lighterColor);
    canvas.drawRect(cellSize * 2, 0, w - cellSize * 2, cellSize * 2, paint);
    canvas.drawRect(cellSize * 1, cellSize * 1, cellSize * 3, cellSize * 3, paint);
    canvas.drawRect(
        w - cellSize * 3, cellSize * 1, w - cellSize * 1, cellSize * 3, paint);
    canvas.drawRect(0, cellSize * 2, cellSize * 2, cellSize * 4, paint);
    canvas.drawRect(
        w - cellSize * 2, cellSize * 2, w, cellSize * 4, paint);

    paint.setColor(darkerColor);
    // The shade layer stays visible only in the row just above the grey edge, since the body ends
    // at h - 2 cells.
    canvas.drawRect(cellSize * 2, h - cellSize * 3, w - cellSize * 2, h - cellSize * 1, paint);
    canvas.drawRect(cellSize * 1, h - cellSize * 4, cellSize * 3, h - cellSize * 2, paint);
    canvas.drawRect(
        w - cellSize * 3, h - cellSize * 4, w - cellSize * 1, h - cellSize * 2, paint);
    canvas.drawRect(0, h - cellSize * 5, cellSize * 2, h - cellSize * 3, paint);
    canvas.drawRect(
        w - cellSize * 2, h - cellSize * 5, w, h - cellSize * 3, paint);

    paint.setColor(baseColor);
    // Body layer: three overlapping rectangles whose widths step in toward the top and bottom,
    // giving the rounded pixel outline.
    canvas.drawRect(cellSize * 2, cellSize * 1, w - cellSize * 2, h - cellSize * 2, paint);
    canvas.drawRect(cellSize * 1, cellSize * 2, w - cellSize * 1, h - cellSize * 3, paint);
    canvas.drawRect(0, cellSize * 3, w, h - cellSize * 4, paint);

    paint.setStyle(Paint.Style.FILL);
    if (complete) {
      Drawable drawable;
      if (ColorUtils.isDark(baseColor)) {
        drawable = getResources().getDrawable(R.mipmap.ic_tick_white);
      } else {
        drawable = getResources().getDrawable(R.mipmap.ic_tick_black);
      }
      // The tick drawable is turned into a bitmap on every draw.
      Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
      // Centred on the middle of the top nine rows, (h - cellSize) / 2, leaving out the grey
      // bottom edge row; 135 in the 270 px example.
      canvas.drawBitmap(bitmap, w / 2 - bitmap.getWidth() / 2,
          (h - cellSize) / 2f - bitmap.getHeight() / 2f, paint);
    } else {

      if (ColorUtils.isDark(baseColor)) {
        paint.setColor(Color.WHITE);
      } else {
        paint.setColor(Color.BLACK);
      }
      float textWidth = paint.measureText(text);
      paint.getTextBounds(text, 0, text.length(), textBounds);
      float textHeight = textBounds.height();
      // The y coordinate is the baseline, so adding half the measured glyph height centres the
      // glyphs on the same point as the tick.
      canvas.drawText(text, w / 2f - textWidth / 2,
          (h - cellSize) / 2f + textHeight / 2f, paint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Integer math: a 270 px width gives 300. The height is forced EXACTLY, while the width spec
    // is passed on unchanged.
    int height = width * rows / columns;
     height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
     super.onMeasure(widthMeasureSpec, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Integer division: a 275 px wide view gives 30 px cells, so the badge is 270 wide and the
    // last 5 px on the right stay unpainted.
    cellSize = w / columns;
  }

  /**
   * No invalidate here; the new state shows on the next draw, such as the one requested by
   * setNumberAndColor.
   */
  public void setComplete(boolean complete) {
    this.complete = complete;
  }
}
