/*
 * Converts between dp and pixels using the application's display density, rounding to the nearest
 * whole pixel or dp.
 */
package com.norsalix.box.util;

import android.util.DisplayMetrics;

public final class DensityUtils {

    public static int dpToPx(final float dp) {
        final DisplayMetrics displayMetrics = ActivityTracker.getApplication().getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds non-negative values; 10 dp at density 2.625 gives
        // 26.25 + 0.5, which truncates to 26.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static int pxToDp(final float px) {
        final DisplayMetrics displayMetrics = ActivityTracker.getApplication().getResources().getDisplayMetrics();
        return (int) (px / displayMetrics.density + 0.5f);
    }

}
