package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.core.common.AdListener;
import sdk.ads.core.rewarded.RewardedAd;
import sdk.ads.core.rewarded.RewardedListener;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one MAX rewarded unit. It reloads after a close or a failed show, retries failed loads
 * with backoff, and lets isLoaded restart loading when idle.
 */
public class ApplovinRewardedAd2 extends RewardedAd {

    private MaxRewardedAd rewardedAd;

    protected RewardedListener listener;

    /**
     * Set when start runs before the SDK is initialised; resumePending clears it and loads.
     */
    private boolean pendingLoad = false;

    private boolean started = false;

    private String adUnitId;
    /**
     * Stamped when a load succeeds or fails, never when one starts; zero until the first result.
     */
    private long loadStartTime = 0;

    private int retryAttempt;
    /**
     * True from loadAd until a load result arrives. With retryHandler it prevents overlapping
     * loads.
     */
    private boolean loading = false;
    private Handler retryHandler;
    private Runnable retryRunnable;

    public ApplovinRewardedAd2(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                loading = false;
                // Show latency below is therefore measured from readiness to display.
                loadStartTime = System.currentTimeMillis();
                retryAttempt = 0;
                if (listener!=null) {
                    listener.onAdLoaded(ApplovinRewardedAd2.this);
                }
                AdAnalytics.rewardedLoaded(getAdUnitId(), appContext);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (listener!=null) {
                    listener.onAdShown(ApplovinRewardedAd2.this, "max", getAdUnitId());
                }
                AdAnalytics.log(String.format("Interad %d show", ApplovinRewardedAd2.this.hashCode()));
                AdAnalytics.rewardedShown(getAdUnitId(), appContext, AdManager.position);
                long loadTime = System.currentTimeMillis() - loadStartTime;
                AdAnalytics.showLatency(getAdUnitId(), appContext, null, loadTime);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Loading begins before onAdClosed, so the listener polling isLoaded there sees
                // loading set and does not trigger a duplicate load.
                loadAd();
                if (listener!=null) {
                    listener.onAdClosed(ApplovinRewardedAd2.this);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener!=null) {
                    listener.onAdClicked(ApplovinRewardedAd2.this);
                }
                AdAnalytics.rewardedClicked(getAdUnitId(), appContext, AdManager.position);
            }

            @Override
            public void onAdLoadFailed(String s, final MaxError error) {
                AdAnalytics.rewardedLoadFailed(getAdUnitId(), appContext, error.getCode(), error.getMessage());
                // Failures 1, 2 and 3 wait 2, 4 and 8 seconds; the sixth and later wait 64
                // seconds. A successful load resets the count.
                retryAttempt++;
                // Retry with exponential backoff, capped at 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                // The no-argument Handler posts to the looper of the thread delivering this
                // callback.
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Clearing both fields marks that no retry is queued, so the timeout and
                        // network-change paths leave it alone.
                        retryRunnable = null;
                        loadAd();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, delayMillis);
                // Cleared only after the retry is queued; the non-null retryHandler still blocks
                // isLoaded from loading again.
                loading = false;
                // The two-minute timeout in isLoaded counts from this failure.
                loadStartTime = System.currentTimeMillis();
                if (listener!=null) {
                    listener.onAdFailedToLoad(ApplovinRewardedAd2.this);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed show is reported as a close so the caller resumes normally.
                loadAd();
                AdAnalytics.rewardedShowFailed(getAdUnitId(), appContext, AdManager.position);
                if (listener!=null) {
                    listener.onAdClosed(ApplovinRewardedAd2.this);
                }
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Only the event is forwarded; the reward's amount and type are not passed on.
                if (listener!=null) {
                    listener.onRewarded(ApplovinRewardedAd2.this);
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
            }

        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }
                AdListener adListener = AdManager.getListener();
                if (adListener!=null) {
                    adListener.onRevenuePaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
            }
        });
    }

    private void loadAd() {
        loading = true;
        rewardedAd.loadAd();
        AdAnalytics.rewardedLoadStarted(getAdUnitId(), appContext);
        AdAnalytics.log(String.format("reload reward ad, decs: %s", getNetworkName()));
    }

    @Override
    public String getNetworkName() {
        return "max";
    }

    @Override
    public void start(RewardedListener listener) {
        this.listener = listener;

        // Before SDK init the load is deferred. started stays false, so a later start can still
        // load.
        if (!MaxMediationAdParser.ApplovinInited) {
            pendingLoad = true;
            return;
        }

        // Further calls only replace the listener.
        if (!started) {
            started = true;
            loadAd();
        }
    }

    public void resumePending() {
        if (pendingLoad) {
            pendingLoad = false;
            loadAd();
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public boolean isLoaded() {
        boolean loaded = rewardedAd.isReady();
        if (!loaded) {
            // Polling doubles as a reload trigger when there is no load, queued retry or deferred
            // start.
            if (!loading  && retryHandler==null && !pendingLoad) {
                loadAd();
                AdAnalytics.reloadTriggered(getAdUnitId(), appContext, "isLoaded");
            } else if (loadStartTime != 0){
                long loadElapsedTime = System.currentTimeMillis() - loadStartTime;
                // Seconds are truncated: 120,999 ms counts as 120 and does not trip the timeout.
                // Only a queued retry is cut short, never a load in flight.
                AdAnalytics.loadPending(getAdUnitId(), appContext, "isLoaded", loadElapsedTime);
                // A pending retry older than two minutes is cancelled and the load restarted at once.
                if (loadElapsedTime / 1000 > 120 && retryHandler!=null && retryRunnable!=null) {
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler = null;
                    retryRunnable = null;
                    loadAd();
                    AdAnalytics.reloadTriggered(getAdUnitId(), appContext, "LoadTimeout");
                }
            }
        }
        return loaded;
    }

    @Override
    public void onNetworkChange() {
        // A queued retry is cut short and backoff restarts at 2 seconds. A load already in flight
        // is left alone.
        if (rewardedAd.isReady()) {
            return;
        }

        if (retryHandler!=null && retryRunnable!=null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            retryAttempt = 0;
            loadAd();
            AdAnalytics.reloadTriggered(getAdUnitId(), appContext, "NetworkChange");
        }
    }

    @Override
    public boolean show() {
        // Checks isReady directly, so unlike the interstitial a miss here never starts a reload.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        }
        return false;
    }
}
