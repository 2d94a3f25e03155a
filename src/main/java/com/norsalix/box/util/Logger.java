/*
 * Sends the app's messages to android.util.Log under the one tag PixelBox: log writes at info
 * level, or at warning for a throwable; error writes with or without a throwable; debug writes at
 * debug level.
 */
package com.norsalix.box.util;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public final class Logger {
    private static final String TAG = "PixelBox";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
