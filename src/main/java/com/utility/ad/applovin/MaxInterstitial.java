/*
 * Wraps an AppLovin MAX interstitial behind the app's InterstitialAd2 interface, forwarding SDK
 * callbacks to an InterstitialAdListener2 and to AdEventLogger. No load starts until setListener
 * is called. If MaxMediationAdParser.ApplovinInited is false at that point, the load is deferred
 * until loadPendingAd is called. Failed loads are retried after a growing delay, and a hidden or
 * failed display triggers an immediate reload so another ad is queued.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import app.ads.AdEventLogger;
import app.ads2.AdManager;
import app.ads2.base.AdBase;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ads.ad.interstitial.InterstitialAdListener2;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxInterstitial extends InterstitialAd2 {
    private MaxInterstitialAd interstitialAd;
    private String adUnitId;
    /**
     * Set when setListener arrives before the SDK is initialised, and consumed by loadPendingAd.
     */
    private boolean loadPending = false;
    /**
     * Once set, later setListener calls only replace the listener and issue no further load.
     */
    private boolean loadRequested = false;
    protected InterstitialAdListener2 listener;
    /**
     * Counts consecutive load failures and sets the retry delay. It is reset on each successful
     * load.
     */
    private int retryCount = 0;

    public MaxInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;

        interstitialAd = new MaxInterstitialAd(this.adUnitId, activity);

        // Set up ad listener
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onSuccess(MaxInterstitial.this);

                // Resetting here makes the next failure wait 2 seconds again instead of continuing
                // the longer delay.
                retryCount = 0;
                AdEventLogger.logInterAdSuccess(getUnitId(), index);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode) {
                // Retry with exponential backoff, capped at 64 seconds.
                if (listener != null) listener.onFailure(MaxInterstitial.this);

                AdEventLogger.logInterAdFailed(getUnitId(), index);

                retryCount++;
                // Traced: the first failure gives 2^1 = 2 s, the third 2^3 = 8 s, and the sixth 64
                // s. From then on Math.min holds the exponent at 6.
                long retryMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                // A Handler built without a Looper uses the Looper of the thread delivering this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadAd();
                    }
                }, retryMillis );
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The shown ad is used up, so a replacement is requested before the listener hears
                // of the dismissal.
                reloadAd();
                if (listener != null) listener.onDismiss(MaxInterstitial.this);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onClick(MaxInterstitial.this);

                AdEventLogger.logInterAdClick(getUnitId(), index, AdManager.interstitialPosition);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onShow(MaxInterstitial.this, "max", getUnitId());

                AdEventLogger.logDebug(String.format("Interad %d show", MaxInterstitial.this.hashCode()));
                AdEventLogger.logInterAdImpression(getUnitId(), index, AdManager.interstitialPosition);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                reloadAd();
                if (listener != null) listener.onDismiss(MaxInterstitial.this);
            }
        });
    }

    private void reloadAd() {
        interstitialAd.loadAd();

        // A request is logged for every loadAd call, including retries and reloads after a show.
        AdEventLogger.logInterAdRequest(getUnitId(), index);
        AdEventLogger.logDebug(String.format("reload inter ad, decs: %s", describe()));
    }

    @Override
    public String describe() {
        return "max";
    }

    @Override
    public void setListener(InterstitialAdListener2 listener) {
        this.listener = listener;

        // Without initialisation the load is only remembered, and loadPendingAd must be called
        // later to start it.
        if (!MaxMediationAdParser.ApplovinInited) {
            loadPending = true;
            return;
        }

        if (!loadRequested) {
            loadRequested = true;
            reloadAd();
        }
    }

    @Override
    public boolean isReadyExcept(AdBase.AdNetwork network) {
        // Passing ADP_APPLOVIN excludes this wrapper entirely, whatever its readiness.
        if (network == getNetwork()) return false;

        return isAdReady();
    }

    @Override
    public String getUnitId() {
        return adUnitId;
    }

    @Override
    public boolean showExcept(AdBase.AdNetwork network) {
        if (network == getNetwork()) return false;

        return tryShowAd();
    }

    @Override
    public AdBase.AdNetwork getNetwork() {
        return AdBase.AdNetwork.ADP_APPLOVIN;
    }

    @Override
    public boolean tryShowAd() {
        // Check if ad is ready
        if (interstitialAd.isReady()) {
            // Show the ad
            interstitialAd.showAd();
            // True only means showAd was issued. The display result arrives through onAdDisplayed
            // or onAdDisplayFailed.
            return true;
        } else {
            return false;
        }
    }

    public void loadPendingAd() {
        // Clearing the flag first means repeated calls start at most one deferred load.
        if (loadPending) {
            loadPending = false;
            reloadAd();
        }
    }

    @Override
    public boolean isAdReady() {
        return interstitialAd.isReady();
    }
}
