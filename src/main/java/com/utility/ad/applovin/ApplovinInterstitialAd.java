/*
 * Wraps an AppLovin interstitial dialog as a BaseInterstitialAd. requestAd asks the SDK's ad
 * service for an ad, by zone or by the generic interstitial size when zone is null. The load
 * listener stores the result in loadedAd, which isAdLoaded reports and show hands to the dialog.
 * The display listener clears loadedAd when the ad is hidden, so isAdLoaded is false until the
 * next load. Loads requested before ApplovinAdParser sets its init flag are deferred and replayed
 * through retryPendingLoad.
 */
package com.utility.ad.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.manager.common.AdConstants.AdNetwork;
import sdk.ads.manager.interstitial.BaseInterstitialAd;

public class ApplovinInterstitialAd extends BaseInterstitialAd {
    String zone;
    AppLovinInterstitialAdDialog interstitialDialog;
    ApplovinInterstitialAd(Context context, String zone) {
        super();
        this.zone = zone;
        // One dialog is created per ad object and reused for every show; the listeners below are
        // attached once here.
        interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {

            @Override
            public void adDisplayed(AppLovinAd ad) {
                // The placement follows getPlacementId: for example, zone "abc" reports
                // "applovin_abc".
                notifyShown(ApplovinInterstitialAd.this, "applovin", getPlacementId());
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                loadedAd = null;
                notifyHidden(ApplovinInterstitialAd.this);
            }
        });
        interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                ApplovinInterstitialAd.this.notifyClicked(ApplovinInterstitialAd.this);
            }
        });
    }


    @Override
    public String getName() {
        return "applovin";
    }

    @Override
    public String getPlacementId() {
        // A null zone yields "applovin_inter"; zone "x" yields "applovin_x".
        return zone == null ? "applovin_inter" : "applovin_" + zone;
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_APPLOVIN;
    }

    AppLovinAd loadedAd;
    @Override
    public boolean show() {
        // isReady comes from the base class; when it is false nothing is rendered and the caller
        // gets false.
        if (!isReady()) return false;
        interstitialDialog.showAndRender(loadedAd);
        return true;
    }

    @Override
    protected boolean isAdLoaded() {
        return loadedAd != null;
    }

    // set when a load is requested before the SDK has been initialized
    private boolean pendingLoad = false;

    @Override
    protected void requestAd() {
        // Before init the request is only remembered; retryPendingLoad clears the flag and loads
        // again.
        if(!ApplovinAdParser.ApplovinInited) {
            pendingLoad = true;
            return;
        }
        // Cleared first so that isAdLoaded is false while the new request is in flight.
        loadedAd = null;
        AppLovinAdLoadListener current = new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                notifyLoaded(ApplovinInterstitialAd.this);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadedAd = null;
                notifyLoadFailed(ApplovinInterstitialAd.this);
                AdAnalytics.log(String.format("applovin inter failed: %d", errorCode));
            }

        };
        // Without a zone, the SDK picks an ad by the interstitial size alone.
        if(zone == null)
            AppLovinSdk.getInstance(AdManager.getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, current);
        else
            AppLovinSdk.getInstance(AdManager.getContext()).getAdService().loadNextAdForZoneId(zone, current);
        AdAnalytics.trackLoad(getPlacementId(), adsList);
        AdAnalytics.log(String.format("reload inter ad, decs: %s", getName()));
    }

    public void retryPendingLoad() {
        if (pendingLoad) {
            pendingLoad = false;
            // Goes through loadAd rather than requestAd, so the base class's load path runs again.
            loadAd();
        }
    }
}
