/*
 * Wraps a Facebook interstitial so the base class can load, cache and show it. loadAd builds a
 * load config carrying the listener and logs the request. The listener reports display, dismissal,
 * errors, loads and clicks to the base callbacks. On each load it also schedules reloadTask on the
 * handler so a cached ad is refreshed. The shown flag blocks loads between display and dismissal.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.ads.AdEventLogger;
import app.ads.ad.interstitial.AbstractInterstitialAd;

public class FacebookInterstitialAd extends AbstractInterstitialAd {

    private InterstitialAdListener adListener;
    private final InterstitialAd interstitialAd;
    /**
     * True from onInterstitialDisplayed until onInterstitialDismissed; while set, loadAd returns
     * at once, including when the hourly reload fires.
     */
    private boolean shown = false;

    FacebookInterstitialAd(Context context, String unitId) {
        interstitialAd = new InterstitialAd(context, unitId);
        adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                shown = true;
                onShow(FacebookInterstitialAd.this, "facebook", ad.getPlacementId());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                shown = false;
                onDismiss(FacebookInterstitialAd.this);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                onFailure(FacebookInterstitialAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onSuccess(FacebookInterstitialAd.this);
                // Reload the cached ad after an hour
                handler.removeCallbacks(reloadTask);
                // Removing first keeps at most one pending reloadTask, since every successful load
                // would otherwise add another.
                handler.postDelayed(reloadTask, 3600000L);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick(FacebookInterstitialAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * Handler() binds to the looper of the thread that builds this object, which must have one,
     * and reloadTask runs on that thread. Field initializers run before the constructor body, so
     * both exist before any listener callback.
     */
    private Handler handler = new Handler();

    @Override
    public String describe() {
        return "facebook";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        interstitialAd.destroy();
    }

    @Override
    public String getUnitId() {
        return interstitialAd.getPlacementId();
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_FACEBOOK;
    }

    @Override
    public boolean tryShowAd() {
        return isAdReady() && interstitialAd.show();
    }

    @Override
    protected boolean hasReadyAd() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    protected void loadAd() {
        if (shown) return;
        // Cancelling here means a manual load also drops the pending timer; the next one starts
        // only on this load's success.
        handler.removeCallbacks(reloadTask);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        interstitialAd.loadAd(loadAdConfig);
        AdEventLogger.logInterAdRequest(getUnitId(), index);
    }

}
