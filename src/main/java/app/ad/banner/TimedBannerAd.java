package app.ad.banner;

import android.app.Activity;
import android.os.Handler;

import app.ads.AdEventLogger;
import app.ads2.AdManager;

import java.util.Random;

/**
 * Banner ads have a limited validity period. After expiration, it needs to be reloaded to make the status valid.
 * Invalid status can reload itself
 */
public abstract class TimedBannerAd extends BannerAdBase implements BannerAdListener {

    private long validityMillis;
    private Handler handler;
    private Runnable checkTask;
    private boolean paused;
    private Boolean loadState = null;
    private long loadTime;
    private BannerAdListener listener;

    public TimedBannerAd(int validitySec) {
        // A non-positive value falls back to 120 s; 30 gives 30000 ms.
        validityMillis = validitySec > 0 ? validitySec * 1000 : 120000L;
        paused = false;
    }

    private boolean isWithinValidity() {
        // loadTime is 0 before any load, so the window is never met until a load succeeds.
        return (System.currentTimeMillis() - loadTime) <= validityMillis;
    }

    private static Random random = new Random(System.currentTimeMillis());

    /**
     * subclass need override for check banner ad
     *
     * @return true for the ad have loaded, else false
     */
    protected abstract boolean isAdLoaded();

    /**
     * subclass need override for reload banner ad
     */
    protected abstract void reloadAd();

    private void scheduleCheck() {
        if (checkTask == null) {
            checkTask = new Runnable() {

                @Override
                public void run() {
                    // 35000 plus 0 to 9999 ms, so checks come every 35 to 45 s.
                    final long interval = random.nextInt(10000) + 40000L - 5000L;
                    AdEventLogger.logDebug(String.format("BannerAd status next check take place after %d ms", interval));

                    // Re-posted before the pause check, so the loop keeps running while paused.
                    handler.postDelayed(this, interval);
                    if (paused) {
                        return;
                    }
                    AdEventLogger.logDebug(String.format("BannerAd %d not paused", TimedBannerAd.this.hashCode()));

                    // loadState is non-null here, since setListener sets it before the first post.
                    // Reload only when no load event is pending, the ad is not loaded and the
                    // window has passed.
                    if (!loadState && !isAdLoaded()) {
                        if (isWithinValidity()) {
                            return;
                        }
                        //reload ad
                        AdEventLogger.logDebug(loadTime > 0 ? "BannerAd refresh for invalid status" : "BannerAd refresh for failed status");
                        reloadAd();
                        return;
                    }
                    // Consumes the pending load event so the next check looks at isAdLoaded again.
                    loadState = Boolean.FALSE;
                }
            };
        }
        if (handler == null) {
            handler = new Handler();
        } else {
            // Removing first keeps a single check chain.
            handler.removeCallbacks(checkTask);
        }
        handler.post(checkTask);
    }

    @Override
    public void setListener(BannerAdListener listener) {
        this.listener = listener;

        // Only the first call starts checking; later calls replay onSuccess to the new listener
        // if a load has succeeded.
        if (loadState != null) {
            if (loadTime > 0 && listener != null) {
                listener.onSuccess(this);
            }
            return;
        }
        loadState = Boolean.FALSE;
        scheduleCheck();
    }

    @Override
    public void onSuccess(BannerAdBase ad) {
        //notify listener here
        loadState = Boolean.TRUE;
        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSuccess(ad);
        }

        AdEventLogger.logBannerAdSuccess(getUnitId(), position);
    }

    @Override
    public void onClick(BannerAdBase ad) {
        if (listener != null) {
            listener.onClick(ad);
        }

        AdEventLogger.logBannerAdClick(getUnitId(), position, AdManager.adViewPosition);
    }

    @Override
    public boolean isValid() {
        return isWithinValidity();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
    }

    @Override
    public void onFailure(BannerAdBase ad) {
        //notify listener of ad failed here
        if (listener != null) {
            listener.onFailure(ad);
        }
        // A failure also marks an event pending, so the next check skips reloading once and clears
        // it.
        loadState = Boolean.TRUE;
        AdEventLogger.logBannerAdFailed(getUnitId(), position);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (handler != null) {
            // Stops the check loop with the host activity; scheduleCheck builds a fresh task on its
            // next call.
            handler.removeCallbacks(checkTask);
            checkTask = null;
        }
    }

}
