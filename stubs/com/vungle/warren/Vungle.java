// Stand-in for Vungle 6.x: init and loads report success, a play reports start, rewarded then end, on the main looper; no network.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final long DELAY_MILLIS = 100;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        handler.postDelayed(() -> {
            initialized = true;
            callback.onSuccess();
        }, DELAY_MILLIS);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        handler.postDelayed(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        }, DELAY_MILLIS);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * The ad plays even if no load has finished or init never ran, while Vungle reports such a
     * play through onError.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        handler.post(() -> callback.onAdStart(placementId));
        handler.postDelayed(() -> {
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId);
        }, DELAY_MILLIS);
    }
}
