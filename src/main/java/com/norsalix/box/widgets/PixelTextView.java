package com.norsalix.box.widgets;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the Pixel.ttf asset per instance and applies it to J.
 */
public class PixelTextView extends i.a.a.e_2 {

  public PixelTextView(Context context) {
    super(context);
    Typeface light =
        Typeface.createFromAsset(context.getAssets(), "fonts/Pixel.ttf");
    J.setTypeface(light);
  }
}
