/*
 * Base for native ads that forwards every callback to a listener, logs each event, and after a
 * failure schedules reloads through the subclass's reload. Only one Handler at a time holds a
 * pending retry, which runs 30 seconds later. While the host activity is paused, the retry waits
 * in further 30-second steps. After three reloads the next run marks retries exhausted, and a
 * success or release clears the count and that flag.
 */
package app.ad.nativead;

import android.app.Activity;
import android.os.Handler;

import app.ads.AdEventLogger;
import app.ads2.AdManager;

/**
 * Native ad that retries loading after a failure
 */
public abstract class RetryNativeAd extends NativeAdBase2 implements NativeAdListener2 {

    private boolean retryExhausted;
    protected NativeAdListener2 listener;
    private int maxRetries = 3;
    private int retryCount = 0;
    /**
     * Starts true, so no retry reloads until onActivityResumed has been called.
     */
    private boolean paused = true;
    private Handler retryHandler;

    @Override
    public void onMediaLoaded(NativeAdBase2 ad) {
        if (listener != null) {
            listener.onMediaLoaded(ad);
        }
    }

    @Override
    public void onFailure(NativeAdBase2 ad, String err) {
        if (listener != null) {
            listener.onFailure(ad, err);
        }

        AdEventLogger.logNativeAdFailed(getUnitId(), index);

        // A pending retry absorbs further failures, so at most one runnable is queued at a time.
        if (retryHandler != null) {
            return;
        }
        retryHandler = new Handler();
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryExhausted) {
                    retryHandler = null;
                    return;
                }
                if (paused) {
                    // retryHandler stays set while waiting, so failures during the pause do not
                    // queue another retry.
                    retryHandler.postDelayed(this, 30000L);
                    return;
                }
                String dump;
                // Example: three failed reloads raise retryCount to 3; the fourth run resets it to
                // 0 and sets retryExhausted, after which later failures only clear the handler
                // until onSuccess or release.
                if (retryCount < maxRetries) {
                    retryCount++;
                    reload();
                    dump = String.format("NativeAd retry load %d times, desc %s", retryCount, describe());
                } else {
                    retryCount = 0;
                    retryExhausted = true;
                    dump = String.format("NativeAd retry load final, desc %s", describe());
                }
                AdEventLogger.logDebug(dump);
                retryHandler = null;
            }
        }, 30000L);
    }

    private void resetRetryState() {
        retryExhausted = false;
        retryCount = 0;
    }

    protected abstract void reload();

    @Override
    public void onSuccess(NativeAdBase2 ad) {
        if (listener != null) {
            listener.onSuccess(ad);
        }
        resetRetryState();
        AdEventLogger.logNativeAdSuccess(getUnitId(), index);
    }

    @Override
    public void onClick(NativeAdBase2 ad) {
        if (listener != null) {
            listener.onClick(ad);
        }

        AdEventLogger.logNativeAdClick(getUnitId(), index, AdManager.interstitialPosition);
    }

    @Override
    public void onShow(NativeAdBase2 ad) {
        if (listener != null) {
            listener.onShow(ad);
        }

        AdEventLogger.logNativeAdImpression(getUnitId(), index, AdManager.interstitialPosition);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        paused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        paused = true;
    }

    /**
     * Drops every pending callback on the retry handler and resets the counters, so a later
     * failure starts a fresh retry sequence.
     */
    protected void release() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
        resetRetryState();
    }
}
