// Stand-in for Unity Ads 3.x: initialisation makes every placement ready; a show reports start then a completed finish on the main looper; no network.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public final class UnityAds {
    private static final long DELAY_MILLIS = 100;

    public enum PlacementState {
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static IUnityAdsExtendedListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener adsListener) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Any placement counts as ready once initialize has run, while Unity Ads reports ready only
     * for a placement whose ad has loaded.
     */
    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        handler.postDelayed(() -> {
            if (listener == null) return;
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }, DELAY_MILLIS);
    }

    public static String getVersion() {
        return "stand-in";
    }
}
