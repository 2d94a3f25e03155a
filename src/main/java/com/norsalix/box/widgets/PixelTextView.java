package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the Pixel.ttf asset per instance and applies it to the badge text paint.
 */
public class PixelTextView extends q.rorbin.badgeview.QBadgeView {

  public PixelTextView(Context context) {
    super(context);
    Typeface typeface =
        Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf");
    mBadgeTextPaint.setTypeface(typeface);
  }
}
