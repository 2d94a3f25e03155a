/*
 * Wraps one AppLovin MAX interstitial unit for the ad manager, reporting its events to AdAnalytics
 * and passing them on to an InterstitialListener. start records the listener and makes the first
 * load, or defers that load until resumePending if MaxMediationAdParser.ApplovinInited is false.
 * The MAX callbacks update the shared fields: loading, retryAttempt, loadStartTime, and the retry
 * handler and runnable. isLoaded and onNetworkChange read those fields to decide when to load
 * again. Each close or failed display starts the next load, and failed loads are retried after a
 * growing delay.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.core.common.AdListener;
import sdk.ads.core.common.network.AdNetwork;
import sdk.ads.core.interstitial.InterstitialAd;
import sdk.ads.core.interstitial.InterstitialListener;

import java.util.concurrent.TimeUnit;

public class ApplovinInterstitialAd2 extends InterstitialAd {

    private MaxInterstitialAd interstitialAd;

    /**
     * Set by start. Every callback checks it for null, so events that arrive before start only
     * reach analytics.
     */
    protected InterstitialListener listener;

    /**
     * True while a load asked for before SDK initialisation waits for resumePending. isLoaded
     * starts no load while it is set.
     */
    private boolean pendingLoad = false;

    /**
     * Makes start issue the first load only once; later calls only replace the listener.
     */
    private boolean started = false;

    private String adUnitId;

    /**
     * Counts failed loads since the last success or network change, and sets the retry delay.
     */
    private int retryAttempt;
    /**
     * True from loadAd until the load succeeds or fails, so isLoaded does not send a second
     * request on top of it.
     */
    private boolean loading = false;
    /**
     * Non-null only while a delayed retry is scheduled; isLoaded and onNetworkChange use it to
     * tell that a retry is waiting.
     */
    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    /**
     * Stamped when a load succeeds or fails, not when it starts, so elapsed times below count from
     * the last load result. Zero means no load has finished yet.
     */
    private long loadStartTime = 0;

    public ApplovinInterstitialAd2(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(final MaxAd ad) {
                loading = false;
                loadStartTime = System.currentTimeMillis();
                retryAttempt = 0;
                if (listener!=null) {
                    listener.onAdLoaded(ApplovinInterstitialAd2.this);
                }
                AdAnalytics.interstitialLoaded(getAdUnitId(), appContext);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener!=null) {
                    listener.onAdShown(ApplovinInterstitialAd2.this, "max", getAdUnitId());
                }
                AdAnalytics.log(String.format("Interad %d show", ApplovinInterstitialAd2.this.hashCode()));
                AdAnalytics.interstitialShown(getAdUnitId(), appContext, AdManager.position);
                // Measures the time from the ad becoming ready to the ad being shown.
                long loadTime = System.currentTimeMillis() - loadStartTime;
                AdAnalytics.showLatency(getAdUnitId(), appContext, null, loadTime);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The next ad is requested before the listener hears of the close.
                loadAd();
                if (listener!=null) {
                    listener.onAdClosed(ApplovinInterstitialAd2.this);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener!=null) {
                    listener.onAdClicked(ApplovinInterstitialAd2.this);
                }
                AdAnalytics.interstitialClicked(getAdUnitId(), appContext, AdManager.position);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdAnalytics.interstitialLoadFailed(getAdUnitId(), appContext);
                retryAttempt++;
                // Retry with exponential backoff, capped at 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                // The third failure in a row waits 2^3 = 8 seconds, and the sixth and later
                // failures wait 64. Handler() binds to the Looper of the calling thread, so the
                // retry runs on the thread that delivered this callback.
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable clears itself before loading and clears the handler after,
                        // so isLoaded and onNetworkChange stop treating the retry as pending.
                        retryRunnable = null;
                        loadAd();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, delayMillis);
                loading = false;
                loadStartTime = System.currentTimeMillis();
                if (listener!=null) {
                    listener.onAdFailedToLoad(ApplovinInterstitialAd2.this);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display reloads and is reported as a close, so the caller handles it
                // the same way as a dismissed ad.
                loadAd();
                AdAnalytics.interstitialShowFailed(getAdUnitId(), appContext, AdManager.position);
                if (listener!=null) {
                    listener.onAdClosed(ApplovinInterstitialAd2.this);
                }
            }

        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // Adjust gets the revenue only when it is enabled; the AdManager listener, if set,
                // gets it either way, always in USD.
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

        Configuration configuration = activity.getResources().getConfiguration();
        int orientation = configuration.orientation;

    }

    private void loadAd() {
        loading = true;
        interstitialAd.loadAd();
        AdAnalytics.interstitialLoadStarted(getAdUnitId(), appContext);
        AdAnalytics.log(String.format("reload inter ad, decs: %s", getNetworkName()));
    }

    /**
     * Called once the SDK is initialised. It does nothing unless start deferred a load, and then
     * it makes the first load that start skipped.
     */
    public void resumePending() {
        if (pendingLoad) {
            pendingLoad = false;
            started = true;
            loadAd();
        }
    }

    @Override
    public String getNetworkName() {
        return "max";
    }

    @Override
    public void start(InterstitialListener listener) {
        this.listener = listener;

        // Before SDK init the load is deferred; resumePending makes it and marks it started.
        if (!MaxMediationAdParser.ApplovinInited) {
            pendingLoad = true;
            return;
        }

        if (!started) {
            started = true;
            loadAd();
        }
    }

    @Override
    public boolean canShowFrom(AdNetwork from) {
        // Refuses when asked from its own network, ADP_APPLOVIN. Otherwise the answer comes from
        // isLoaded, which may start a load.
        if (from == getAdNetwork()) {
            return false;
        }
        return isLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public boolean showFrom(AdNetwork from) {
        if (from == getAdNetwork()) {
            return false;
        }
        return show();
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADP_APPLOVIN;
    }

    @Override
    public boolean isLoaded() {
        // Besides answering, this starts loads: when the ad is not ready and no load, retry or
        // deferred load is pending, it loads at once.
        boolean loaded = interstitialAd.isReady();
        if (!loaded) {
            if (!loading  && retryHandler==null && !pendingLoad) {
                loadAd();
                AdAnalytics.reloadTriggered(getAdUnitId(), appContext, "isLoaded");
            } else if (loadStartTime>0) {
                long loadElapsedTime = System.currentTimeMillis() - loadStartTime;
                AdAnalytics.loadPending(getAdUnitId(), appContext, "isLoaded", loadElapsedTime);
                // A pending retry older than two minutes is cancelled and the load restarted at once.
                if (loadElapsedTime / 1000 > 120 && retryHandler!=null && retryRunnable!=null) {
                    // The elapsed milliseconds are cut to whole seconds, so 120999 ms gives 120
                    // and does not trigger; the restart needs at least 121 seconds. A load in
                    // flight with no scheduled retry is left alone.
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
        // A ready ad needs nothing. Otherwise only a waiting retry is cancelled and replaced by an
        // immediate load with the backoff reset; a load already in flight keeps running.
        if (interstitialAd.isReady()) {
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
        // Because this goes through isLoaded, a show attempt that fails also starts a load when
        // none is pending.
        if (isLoaded()) {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }
}
