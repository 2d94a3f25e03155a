// Stand-in helper for Audience Network: runs SDK callbacks on the main looper a moment later.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class MainLooper {
    private static final long DELAY_MILLIS = 100;

    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, DELAY_MILLIS);
    }
}
