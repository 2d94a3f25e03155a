// Stand-in helper for AppLovin MAX full-screen ads: a load reports loaded and a show reports displayed, (rewarded,) hidden on the main looper; no network.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private static final long DELAY_MILLIS = 100;
    private static final int ERROR_NOT_READY = -24;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private boolean ready;
    private boolean loading;

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds after DELAY_MILLIS and onAdLoadFailed is never called, while MAX can
     * fail a load for lack of fill or network.
     */
    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        handler.postDelayed(() -> {
            loading = false;
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        }, DELAY_MILLIS);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, ERROR_NOT_READY);
            });
            return;
        }
        ready = false;
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        handler.postDelayed(() -> {
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                });
            }
            if (listener != null) listener.onAdHidden(ad);
        }, DELAY_MILLIS);
    }
}
