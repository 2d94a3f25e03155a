/*
 * Each MAX callback is passed to a RetryRewardAd hook. Load success and failure go to onSuccess
 * and onFailure, display to onShow, close and display failure alike to onDismiss, click to
 * onClick, and the reward to onFinishWithReward. The base class drives loading through loadAd and
 * checks readiness through hasReadyAd, while tryShowAd shows the ad only when the SDK reports it
 * ready. The video start and completion callbacks are ignored.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import app.ad.reward.RetryRewardAd;
import app.ads.AdEventLogger;

/**
 * Wraps one MAX rewarded unit. RetryRewardAd reloads it after a close and retries failed loads;
 * a load asked for before the SDK is initialised waits for resumePending.
 */
public class ApplovinRewardedAd2 extends RetryRewardAd {

    private MaxRewardedAd rewardedAd;

    /**
     * Set when a load is asked for before the SDK is initialised; resumePending clears it and loads.
     */
    private boolean pendingLoad = false;

    private String adUnitId;

    public ApplovinRewardedAd2(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                onSuccess(ApplovinRewardedAd2.this);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                onShow(ApplovinRewardedAd2.this, "max", getUnitId());
                AdEventLogger.logDebug(String.format("Rewarded ad %d show", ApplovinRewardedAd2.this.hashCode()));
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // RetryRewardAd starts the next load before the listener hears the close.
                onDismiss(ApplovinRewardedAd2.this);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                onClick(ApplovinRewardedAd2.this);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode) {
                onFailure(ApplovinRewardedAd2.this);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                // A failed display is reported as a dismissal, so the base class handles it as a
                // close.
                onDismiss(ApplovinRewardedAd2.this);
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // The reward is passed on without its amount or label.
                onFinishWithReward(ApplovinRewardedAd2.this);
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
            }

        });
    }

    @Override
    protected void loadAd() {
        // Before SDK init the load is deferred.
        if (!MaxMediationAdParser.ApplovinInited) {
            // Nothing is requested or logged while the load is deferred.
            pendingLoad = true;
            return;
        }
        rewardedAd.loadAd();
        AdEventLogger.logRewardedAdRequest(getUnitId(), index);
        AdEventLogger.logDebug(String.format("reload reward ad, decs: %s", describe()));
    }

    @Override
    public String describe() {
        return "max";
    }

    /**
     * Called once the SDK is initialised. If the flag is still false at that point, loadAd sets
     * pendingLoad again and the load stays deferred.
     */
    public void resumePending() {
        if (pendingLoad) {
            pendingLoad = false;
            loadAd();
        }
    }

    @Override
    public String getUnitId() {
        return adUnitId;
    }

    @Override
    protected boolean hasReadyAd() {
        return rewardedAd.isReady();
    }

    @Override
    public boolean tryShowAd() {
        // Shows only when the SDK reports the ad ready; a false return starts no load here.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        }
        return false;
    }
}
