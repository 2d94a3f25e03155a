/*
 * Wraps a Facebook rewarded video for the retrying reward base. loadAd cancels any pending
 * refresh, loads with the listener and logs the request. The listener forwards errors, loads,
 * clicks and completion to the base callbacks and reports the impression as onShow with the stored
 * placement id. It also schedules an hourly reloadTask after each load. Unlike the other
 * callbacks, the close event is posted to the main thread before onDismiss runs.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import app.ads.AdEventLogger;
import app.ads2.AdManager;
import app.ad.reward.RetryRewardAd;

public class FacebookRewardedAd extends RetryRewardAd {

    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener adListener;
    private String placementId;

    FacebookRewardedAd(Context context, String placementId) {
        super();
        this.placementId = placementId;
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
        adListener = new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                onFailure(FacebookRewardedAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onSuccess(FacebookRewardedAd.this);
                // Reload the cached ad after an hour
                handler.removeCallbacks(reloadTask);
                // Cancelling first keeps a single pending reloadTask when loads succeed
                // repeatedly.
                handler.postDelayed(reloadTask, 3600000L);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick(FacebookRewardedAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                onShow(FacebookRewardedAd.this, "facebook", placementId);
            }

            @Override
            public void onRewardedVideoCompleted() {
                onFinishWithReward(FacebookRewardedAd.this);
            }

            @Override
            public void onRewardedVideoClosed() {
                // A handler on AdManager's main looper moves onDismiss onto the UI thread,
                // whatever thread the SDK closes on. It runs on a later pass of that looper, not
                // inline.
                final Handler mainHandler = new Handler(AdManager.getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDismiss(FacebookRewardedAd.this);
                    }

                });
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
     * Created on the thread that builds this ad, which needs a looper; the hourly reloadTask runs
     * there.
     */
    private Handler handler = new Handler();

    @Override
    public String describe() {
        return "facebook";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        rewardedVideoAd.destroy();
    }

    @Override
    public String getUnitId() {
        return rewardedVideoAd.getPlacementId();
    }

    @Override
    public boolean tryShowAd() {
        // The SDK show is attempted only when isAdReady() is true; otherwise this returns false
        // without calling the SDK.
        return isAdReady() && rewardedVideoAd.show();
    }

    @Override
    protected boolean hasReadyAd() {
        return rewardedVideoAd.isAdLoaded();
    }

    @Override
    protected void loadAd() {
        // Any pending hourly reload is dropped; the next one is scheduled only when this load
        // succeeds.
        handler.removeCallbacks(reloadTask);
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        rewardedVideoAd.loadAd(loadAdConfig);
        AdEventLogger.logRewardedAdRequest(getUnitId(), index);
    }

}
