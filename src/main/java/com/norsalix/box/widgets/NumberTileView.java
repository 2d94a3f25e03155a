/*
 * Paints a number tile as pixel art on a grid 9 cells wide and 10 tall, with a gray shadow at the
 * bottom, a lighter top edge, a darker bottom edge and the base-color body, then the number or a
 * tick on top. setNumber sets the color and text and redraws. onMeasure makes the height follow
 * the width, and onSizeChanged sets the cell size that every rectangle in onDraw is built from.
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

/**
 * 像素风格的数字色块
 */

public class NumberTileView extends View {
  private String text = "";
  private int grayColor = 0xFFE5E5E5;
  private int color, darkColor, lightColor;
  private int gridWidth = 9;
  private int gridHeight = 10;
  private Paint paint;
  private Rect textBounds;
  private int pixelSize;
  private boolean complete;

  public NumberTileView(Context context) {
    this(context, null);

  }

  /**
   * blendARGB mixes toward black by fraction d, so 0.1 keeps 90% of the color.
   */
  private static int darken(int color, float d) {
    return androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, d);
  }

  private static int lighten(int color, float d) {
    return androidx.core.graphics.ColorUtils.blendARGB(color, Color.WHITE, d);
  }

  /**
   * The light shade is the color moved 30% toward white and the dark shade is 10% toward black;
   * both are computed here once, not on each draw.
   */
  public void setNumber(int number, int color) {
    this.text = "" + number;
    this.color = color;
    this.lightColor = lighten(color, 0.3f);
    this.darkColor = darken(color, 0.1f);
    invalidate();
  }

  public NumberTileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Each instance loads its own copy of the pixel font from the assets when it is built.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf");
    paint.setTypeface(typeface);
    paint.setTextSize(DensityUtils.dpToPx(30f));
    paint.setStrokeWidth(DensityUtils.dpToPx(0.5f));
    textBounds = new Rect();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int gridHeight = this.gridHeight;
    int gridWidth = this.gridWidth;

    int height = gridHeight * pixelSize;
    int width = gridWidth * pixelSize;

    // Layers are painted back to front and later ones overdraw earlier ones. This gray layer is
    // the stepped bottom outline. With pixelSize 10 the tile is 90 by 100, and the bar drawn next
    // spans x 20..70, y 80..100.
    paint.setColor(grayColor);
    canvas.drawRect(pixelSize * 2, height - pixelSize * 2,
      width - 2 * pixelSize, height, paint);
    canvas.drawRect(pixelSize * 1, height - pixelSize * 3,
      pixelSize * 3, height - pixelSize * 1, paint);
    canvas.drawRect(width - pixelSize * 3, height - pixelSize * 3,
      width - pixelSize * 1, height - pixelSize * 1, paint);
    canvas.drawRect(0, height - pixelSize * 4,
      pixelSize * 2, height - pixelSize * 2, paint);
    canvas.drawRect(width - pixelSize * 2, height - pixelSize * 4,
      width, height - pixelSize * 2, paint);


    paint.setColor(lightColor);
    canvas.drawRect(pixelSize * 2, 0,
      width - 2 * pixelSize, pixelSize * 2, paint);
    canvas.drawRect(pixelSize * 1, pixelSize * 1,
      pixelSize * 3, pixelSize * 3, paint);
    canvas.drawRect(width - pixelSize * 3, pixelSize * 1,
      width - pixelSize * 1, pixelSize * 3, paint);
    canvas.drawRect(0, pixelSize * 2,
      pixelSize * 2, pixelSize * 4, paint);
    canvas.drawRect(width - pixelSize * 2, pixelSize * 2,
      width, pixelSize * 4, paint);


    // Same stepped shape as the gray layer but one cell higher, so once the body is painted a
    // one-cell dark band shows above a one-cell gray band.
    paint.setColor(darkColor);
    canvas.drawRect(pixelSize * 2, height - pixelSize * 3,
      width - 2 * pixelSize, height - pixelSize * 1, paint);
    canvas.drawRect(pixelSize * 1, height - pixelSize * 4,
      pixelSize * 3, height - pixelSize * 2, paint);
    canvas.drawRect(width - pixelSize * 3, height - pixelSize * 4,
      width - pixelSize * 1, height - pixelSize * 2, paint);
    canvas.drawRect(0, height - pixelSize * 5,
      pixelSize * 2, height - pixelSize * 3, paint);
    canvas.drawRect(width - pixelSize * 2, height - pixelSize * 5,
      width, height - pixelSize * 3, paint);

    // Three overlapping rectangles, each one cell wider and shorter, give the body its stepped
    // corners; it covers all but the outer row of the light and dark layers.
    paint.setColor(color);
    canvas.drawRect(pixelSize * 2, pixelSize * 1,
      width - 2 * pixelSize, height - pixelSize * 2, paint);

    canvas.drawRect(pixelSize * 1, pixelSize * 2,
      width - pixelSize * 1, height - pixelSize * 3, paint);


    canvas.drawRect(0, pixelSize * 3,
      width, height - pixelSize * 4, paint);

    paint.setStyle(Paint.Style.FILL);
    // The tick or text is white on dark colors and black otherwise. It is centered on (height -
    // pixelSize) / 2, which leaves out the bottom shadow row: with height 100 and pixelSize 10 the
    // center is y 45.
    if (complete) {
      Drawable drawable = ColorUtils.isDark(color) ? getResources().getDrawable(R.mipmap.ic_tick_white)
        : getResources().getDrawable(R.mipmap.ic_tick_black);
      // The drawable is turned into a bitmap again on every draw while complete.
      Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
      canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2,
        (height - pixelSize) / 2f - bitmap.getHeight() / 2f,
        paint);
    } else {
      if (ColorUtils.isDark(color)) {
        paint.setColor(Color.WHITE);
      } else {
        paint.setColor(Color.BLACK);
      }
      // x is centered on the measured advance width. The baseline sits half the glyph bounds'
      // height below the center, which centers the digits vertically.
      float textWidth = paint.measureText(text);
      paint.getTextBounds(text, 0, text.length(), textBounds);
      float dy = textBounds.height();
      canvas.drawText(text, width / 2f - textWidth / 2f, (height - pixelSize) / 2f + dy / 2f, paint);
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Integer math, and the height is forced EXACTLY whatever the parent asked: width 90 gives
    // 100, width 100 gives 111.
    int height = width * gridHeight / gridWidth;
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Integer division leaves leftover pixels unused, so width 100 gives cells of 11 and a tile 99
    // wide. Before the first size change pixelSize is 0 and every rectangle is empty.
    pixelSize = w / gridWidth;
  }

  /**
   * Only stores the flag; the tick shows on the next redraw, for example after setNumber.
   */
  public void setComplete(boolean complete) {
    this.complete = complete;
  }
}
