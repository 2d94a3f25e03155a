/*
 * Loads and plays one Vungle placement as a rewarded ad, following the same deferred-load pattern
 * as the interstitial. Loads requested before the SDK has initialized set reloadPending, and the
 * parser calls reloadIfPending after init succeeds. Requests are logged as rewarded-ad requests,
 * and the reward is reported from the play callback's onAdRewarded.
 */
package com.utility.ad.vungle;

import app.ads.AdEventLogger;

import app.ad.reward.RetryRewardAd;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleRewardedAd extends RetryRewardAd {

    private String placementId;
    private boolean reloadPending = false;
    /**
     * Built once in the constructor, so every load for this placement reports to this same ad.
     */
    private LoadAdCallback loadCallback;

    VungleRewardedAd(String appId, String placementId) {
        this.placementId = placementId;
        this.loadCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                onSuccess(VungleRewardedAd.this);
            }

            @Override
            public void onError(String s, VungleException e) {
                onFailure(VungleRewardedAd.this);
            }
        };
    }

    @Override
    public String describe() {
        return "vungle";
    }

    @Override
    public String getUnitId() {
        return placementId;
    }

    @Override
    public boolean tryShowAd() {
        // Both the SDK and the cached ad must be ready; otherwise nothing is played and false is
        // returned.
        if (Vungle.isInitialized() && isAdReady()) {
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String s) {
                    // The show is reported when the SDK signals the start, not when playAd is
                    // requested.
                    onShow(VungleRewardedAd.this, "vungle", getUnitId());
                }

                // Dismissal is reported only from the single-argument onAdEnd and from onError.
                @Override
                public void onAdEnd(String s, boolean b, boolean b1) {

                }

                @Override
                public void onAdEnd(String s) {
                    onDismiss(VungleRewardedAd.this);
                }

                @Override
                public void onAdClick(String s) {
                    onClick(VungleRewardedAd.this);
                }

                @Override
                public void onAdLeftApplication(String s) {

                }

                @Override
                public void onAdRewarded(String s) {
                    // The qualified call reaches the ad's own onFinishWithReward.
                    VungleRewardedAd.this.onFinishWithReward(VungleRewardedAd.this);
                }

                @Override
                public void onAdViewed(String s) {

                }

                @Override
                public void onError(String s, VungleException e) {
                    // A play error is reported as a dismissal without any reward.
                    onDismiss(VungleRewardedAd.this);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean hasReadyAd() {
        // Readiness comes straight from the SDK's cache for this placement.
        return Vungle.canPlayAd(placementId);
    }

    @Override
    protected void loadAd() {
        // Defer the load until the SDK has finished initializing
        if (!Vungle.isInitialized()) {
            // The request is remembered rather than failed; reloadIfPending issues it once the
            // parser sees init succeed.
            reloadPending = true;
            return;
        }
        Vungle.loadAd(placementId, loadCallback);
        // The inherited index is logged with the request.
        AdEventLogger.logRewardedAdRequest(getUnitId(), index);
        AdEventLogger.logDebug(String.format("reload Vungle reward ad, decs: %s", describe()));
    }

    public void reloadIfPending() {
        if (reloadPending) {
            // The flag is cleared first, so a repeated call issues no second load.
            reloadPending = false;
            Vungle.loadAd(placementId, loadCallback);
            AdEventLogger.logRewardedAdRequest(getUnitId(), index);
            AdEventLogger.logDebug(String.format("reload Vungle reward ad, decs: %s", describe()));
        }
    }
}
