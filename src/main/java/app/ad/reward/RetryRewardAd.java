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

    @Override
    public final void setListener(RewardAdListener listener) {
        // final so every subclass resets the retry state and starts a load as soon as a listener
        // is set.
        this.listener = listener;
        resetRetryState();
        loadAd();
    }

    @Override
    public void onAdLoaded4(RewardAdBase ad) {
        if (listener != null) {
            listener.onAdLoaded4(ad);
        }
    }

    @Override
    public void onAdLoadFailed(RewardAdBase ad, String err, String errMsg) {
        if (listener != null) {
            listener.onAdLoadFailed(ad, err, errMsg);
        }

        AdEventLogger.logRewardedAdImpression(getUnitId(), index, AdManager.reserveCount);
    }

    @Override
    public void onAdShown(RewardAdBase ad) {
        if (listener != null) {
            listener.onAdShown(ad);
        }

        AdEventLogger.logRewardedAdFailed(getUnitId(), index);
        // Only one retry is pending at a time; later events while it is scheduled add none.
        if (retryHandler != null) {
            return;
        }
        retryHandler = new Handler();
        // Runs 30 s later. Up to 3 loads are made, then the next run marks the budget spent until
        // reset.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryExhausted) {
                    retryHandler = null;
                    return;
                }
                if (retryCount < maxRetries) {
                    retryCount++;
                    loadAd();

                    AdEventLogger.logDebug(String.format("RewardAD retry load %d times, desc %s", retryCount, describe()));
                } else {
                    retryCount = 0;
                    retryExhausted = true;

                    AdEventLogger.logDebug(String.format("RewardAD retry load final, desc %s", describe()));
                }
                // Clearing the handler allows the next retry to be scheduled.
                retryHandler = null;
            }
        }, 30000L);
    }

    @Override
    public void onAdClosed(RewardAdBase ad) {
        // A new load starts before the listener is told, so a reload is under way when it runs.
        loadAd();
        if (listener != null) {
            listener.onAdClosed(ad);
        }
    }

    @Override
    public void onAdClicked3(RewardAdBase ad) {
        if (listener != null) {
            listener.onAdClicked3(ad);
        }
        AdEventLogger.logRewardedAdClick(getUnitId(), index, AdManager.reserveCount);
    }

    @Override
    public void onAdRewarded2(RewardAdBase ad) {
        if (listener != null) {
            listener.onAdRewarded2(ad);
        }
        // A granted reward clears the spent flag and the counter.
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
        // With nothing ready and the budget spent, asking restarts loading from zero; this call
        // still returns false.
        if (retryExhausted) {
            resetRetryState();
            loadAd();
        }
        return false;
    }
}
