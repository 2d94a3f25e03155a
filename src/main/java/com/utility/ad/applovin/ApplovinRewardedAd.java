/*
 * Wraps an AppLovin incentivized interstitial as a BaseRewardedAd. The constructor builds the SDK
 * object for the given zone and five listeners once. requestAd preloads with the load listener,
 * and show passes the other four listeners to the SDK. Readiness is read from the SDK object
 * itself, not kept in a field. As with the interstitial, a load asked for before ApplovinAdParser
 * sets its init flag is recorded and replayed by retryPendingLoad, which the parser calls from its
 * SDK init callback.
 */
package com.utility.ad.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.manager.rewarded.BaseRewardedAd;

public class ApplovinRewardedAd extends BaseRewardedAd {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener videoPlaybackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    private AppLovinIncentivizedInterstitial rewardedInterstitial;
    ApplovinRewardedAd(Context context, String adUnitId) {
        // The SDK instance is taken from AdManager's context, and adUnitId becomes the zone id
        // that getPlacementId reads back.
        rewardedInterstitial = AppLovinIncentivizedInterstitial.create(adUnitId, AppLovinSdk.getInstance(AdManager.getContext()));
        loadListener = new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {
                // Only the notification is sent here; whether an ad is available is later read
                // from isAdReadyToDisplay.
                notifyLoaded(ApplovinRewardedAd.this);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                notifyLoadFailed(ApplovinRewardedAd.this);
                AdAnalytics.log(String.format("applovin reward failed: %d", errorCode));
            }

        };
        rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                // Only a verified reward triggers notifyRewarded. Over-quota and rejected outcomes
                // send nothing, and a failed validation is only logged.
                notifyRewarded(ApplovinRewardedAd.this);
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                AdAnalytics.log("Reward validation request failed with error code: " + errorCode);
            }
        };

        videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                // Logged whatever percentViewed or fullyWatched report; the reward decision comes
                // from the reward listener, not from playback.
                AdAnalytics.log("applovin reward ad video complete play");
            }
        };

        displayListener = new AppLovinAdDisplayListener() {

            @Override
            public void adDisplayed(AppLovinAd ad) {
                notifyShown(ApplovinRewardedAd.this, "applovin", getPlacementId());
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                // Nothing is reset here because readiness is always queried from the SDK object.
                notifyHidden(ApplovinRewardedAd.this);
            }
        };

        clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                ApplovinRewardedAd.this.notifyClicked(ApplovinRewardedAd.this);
            }
        };
    }

    @Override
    public String getName() {
        return "applovin";
    }

    @Override
    public String getPlacementId() {
        // For example, zone "r1" gives "applovin_r1".
        return "applovin_" + rewardedInterstitial.getZoneId();
    }

    @Override
    public boolean show() {
        if (!isReady()) return false;
        // Shown with AdManager's context rather than an Activity passed in by the caller.
        rewardedInterstitial.show(AdManager.getContext(), rewardListener, videoPlaybackListener, displayListener, clickListener);
        return true;
    }

    @Override
    protected boolean isAdLoaded() {
        // The SDK object decides readiness, so there is no local ad reference to clear after
        // showing.
        return rewardedInterstitial.isAdReadyToDisplay();
    }
    // set when a load is requested before the SDK has been initialized
    private boolean pendingLoad = false;
    @Override
    protected void requestAd() {
        if(!ApplovinAdParser.ApplovinInited) {
            pendingLoad = true;
            return;
        }
        // The preload result reaches the base class only through loadListener.
        rewardedInterstitial.preload(loadListener);
        AdAnalytics.trackPreload(getPlacementId(), adsList);
    }

    public void retryPendingLoad() {
        if (pendingLoad) {
            pendingLoad = false;
            // Replays through loadAd, so the base class's load path runs again.
            loadAd();
        }
    }
}
