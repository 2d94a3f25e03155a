/*
 * Base for reward ads that forwards every callback to a listener, logs events, and reloads through
 * the subclass's loadAd. A load starts on setListener, after each dismissal, and up to three times
 * after failures, each retry 30 seconds after the failure. Once retries are exhausted, isAdReady
 * starts a fresh load sequence the next time it finds no ready ad.
 */
package app.ad.reward;

import android.os.Handler;

import app.ads.AdEventLogger;
import app.ads2.AdManager;

/**
 * Reward ad that retries loading after a failure
 */
public abstract class RetryRewardAd extends RewardAdBase implements RewardAdListener {

    private boolean retryExhausted;
    protected RewardAdListener listener;
    private Handler retryHandler;
    private int maxRetries = 3;
    private int retryCount = 0;

    /**
     * Final, so every listener change resets the retry state and starts a load.
     */
    @Override
    public final void setListener(RewardAdListener listener) {
        this.listener = listener;
        resetRetryState();
        loadAd();
    }

    @Override
    public void onFinishWithReward(RewardAdBase ad) {
        if (listener != null) {
            listener.onFinishWithReward(ad);
        }
    }

    @Override
    public void onShow(RewardAdBase ad, String network, String unitId) {
        if (listener != null) {
            listener.onShow(ad, network, unitId);
        }

        AdEventLogger.logRewardedAdImpression(getUnitId(), index, AdManager.rewardedPosition);
    }

    @Override
    public void onFailure(RewardAdBase ad) {
        if (listener != null) {
            listener.onFailure(ad);
        }

        AdEventLogger.logRewardedAdFailed(getUnitId(), index);
        // At most one retry is pending; failures that arrive while it waits are only forwarded and
        // logged.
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
                // Example: after three retried loads fail, retryCount is 3, and the next run sets
                // retryExhausted and zeroes the count instead of loading.
                if (retryCount < maxRetries) {
                    retryCount++;
                    loadAd();

                    AdEventLogger.logDebug(String.format("RewardAD retry load %d times, desc %s", retryCount, describe()));
                } else {
                    retryCount = 0;
                    retryExhausted = true;

                    AdEventLogger.logDebug(String.format("RewardAD retry load final, desc %s", describe()));
                }
                retryHandler = null;
            }
        }, 30000L);
    }

    @Override
    public void onDismiss(RewardAdBase ad) {
        // Loading starts before the listener hears of the dismissal, so the next ad is requested
        // as soon as this one closes.
        loadAd();
        if (listener != null) {
            listener.onDismiss(ad);
        }
    }

    @Override
    public void onClick(RewardAdBase ad) {
        if (listener != null) {
            listener.onClick(ad);
        }
        AdEventLogger.logRewardedAdClick(getUnitId(), index, AdManager.rewardedPosition);
    }

    @Override
    public void onSuccess(RewardAdBase ad) {
        if (listener != null) {
            listener.onSuccess(ad);
        }
        // A successful load clears the spent flag and the counter.
        resetRetryState();
        AdEventLogger.logRewardedAdSuccess(getUnitId(), index);
    }

    protected abstract void loadAd();

    protected abstract boolean hasReadyAd();

    private void resetRetryState() {
        retryExhausted = false;
        retryCount = 0;
    }

    @Override
    public final boolean isAdReady() {
        if (hasReadyAd()) {
            return true;
        }
        // No ready ad and retries spent: reset and load again, still answering false because the
        // new load has not finished.
        if (retryExhausted) {
            resetRetryState();
            loadAd();
        }
        return false;
    }
}
