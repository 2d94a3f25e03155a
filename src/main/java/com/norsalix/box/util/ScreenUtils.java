/*
 * Reports the screen's height and width in pixels and whether the configuration's size class is
 * large or bigger. On API 17 and up, the size comes from getRealSize, which includes system
 * decorations such as the navigation bar. Older versions use getSize, which excludes them. When no
 * WindowManager is available, the application's DisplayMetrics supply the value instead.
 */
package com.norsalix.box.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenUtils {

    public static int getScreenHeight() {
        final WindowManager windowManager = (WindowManager) ActivityTracker.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // DisplayMetrics heightPixels is the fallback when the window service is absent.
            return ActivityTracker.getApplication().getResources().getDisplayMetrics().heightPixels;
        }
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.y;
    }

    public static int getScreenWidth() {
        final WindowManager windowManager = (WindowManager) ActivityTracker.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // DisplayMetrics widthPixels is the fallback when the window service is absent.
            return ActivityTracker.getApplication().getResources().getDisplayMetrics().widthPixels;
        }
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.x;
    }

    public static boolean isLargeScreen() {
        // The mask keeps only the size bits, and the size constants rise from small to xlarge, so
        // >= LARGE is true for both large and xlarge.
        return (ActivityTracker.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
