/*
 * Loads and plays one Vungle placement as an interstitial ad. A load requested before the SDK has
 * initialized only sets reloadPending, and the parser later calls reloadIfPending to issue it. One
 * load callback, built in the constructor, forwards every load result to onSuccess or onFailure.
 * Each show installs a new play callback that reports start, click, end and errors to the base
 * class.
 */
package com.utility.ad.vungle;

import app.ads.AdEventLogger;

import app.ads.ad.interstitial.AbstractInterstitialAd;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

class VungleInterstitialAd extends AbstractInterstitialAd {

    private String placementId;
    private boolean reloadPending = false;
    /**
     * Built once so that loads from loadAd and reloadIfPending both report to this same ad
     * instance.
     */
    private LoadAdCallback loadCallback;

    VungleInterstitialAd(String appId, String placementId) {
        this.placementId = placementId;
        loadCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                onSuccess(VungleInterstitialAd.this);
            }

            @Override
            public void onError(String s, VungleException e) {
                onFailure(VungleInterstitialAd.this);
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
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_VUNGLE;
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
                    onShow(VungleInterstitialAd.this, "vungle", getUnitId());
                }

                // Dismissal is reported only from the single-argument onAdEnd and from onError.
                @Override
                public void onAdEnd(String s, boolean b, boolean b1) {

                }

                @Override
                public void onAdEnd(String s) {
                    onDismiss(VungleInterstitialAd.this);
                }

                @Override
                public void onAdClick(String s) {
                    onClick(VungleInterstitialAd.this);
                }

                @Override
                public void onAdLeftApplication(String s) {

                }

                @Override
                public void onAdRewarded(String s) {

                }

                @Override
                public void onAdViewed(String s) {

                }

                @Override
                public void onError(String s, VungleException e) {
                    // A play error is reported as a dismissal, so the base class treats the ad as
                    // closed.
                    onDismiss(VungleInterstitialAd.this);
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
            // The request is remembered rather than failed; nothing is logged or reported until
            // reloadIfPending runs.
            reloadPending = true;
            return;
        }
        Vungle.loadAd(placementId, loadCallback);
        // The inherited index is logged with the request.
        AdEventLogger.logInterAdRequest(getUnitId(), index);
        AdEventLogger.logDebug(String.format("reload Vungle inter ad, decs: %s", describe()));
    }

    public void reloadIfPending() {
        if (reloadPending) {
            // The flag is cleared first, so a repeated call issues no second load.
            reloadPending = false;
            Vungle.loadAd(placementId, loadCallback);
            AdEventLogger.logInterAdRequest(getUnitId(), index);
            AdEventLogger.logDebug(String.format("reload Vungle inter ad, decs: %s", describe()));
        }
    }

}
