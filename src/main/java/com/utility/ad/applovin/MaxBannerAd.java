/*
 * Wraps an AppLovin MAX banner view as a BannerAd. The view is created once in the constructor
 * with a load listener and a revenue listener. requestAd sizes the view on first use, starts
 * auto-refresh and loads it, while showIn, setVisibility and destroy attach, hide or tear down the
 * view. Auto-refresh is kept running only while the view is attached and visible: the load
 * callbacks stop it when the view has no parent or is not visible, and setVisibility starts or
 * stops it when visibility changes. Each load updates networkName, networkPlacement and revenue,
 * which feed getName, getPlacementId and getRevenue. Loads requested before MaxMediationAdParser
 * sets its init flag are deferred to retryPendingLoad.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import org.json.JSONObject;

import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.manager.banner.BannerAd;
import sdk.ads.manager.common.AdConstants.AdNetwork;
import sdk.ads.manager.common.AdListener;

public class MaxBannerAd extends BannerAd {
    private String networkName;
    private String networkPlacement;
    private double revenue;
    private final MaxAdView adView;
    MaxBannerAd(Activity activity, String adUnitId, int valid) {
        // Convenience form that passes no config JSON.
        this(activity, adUnitId, valid, null);
    }
    MaxBannerAd(Activity activity, String adUnitId, int valid, JSONObject config) {
        super(valid, config);
        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Scaled by 1000: a reported revenue of 0.002 is stored as 2.0. This stored value
                // is what getRevenue returns and what trackRevenue receives.
                revenue = ad.getRevenue() * 1000;
                networkName = ad.getNetworkName();
                // Falls back to an empty string when the network placement is absent, making
                // getPlacementId "<unit id>:".
                networkPlacement = ad.getAdValue("network_placement", "");
                AdAnalytics.trackRevenue(networkName, networkPlacement, revenue);
                notifyLoaded(MaxBannerAd.this);
                // Auto-refresh is stopped while the view is detached or hidden so an off-screen
                // banner does not keep reloading; showIn and setVisibility restart it.
                if(adView.getParent() == null || adView.getVisibility() != View.VISIBLE)
                    adView.stopAutoRefresh();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                notifyClicked(MaxBannerAd.this);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A failed load overwrites the previous revenue with a fixed 0.01, so getRevenue
                // no longer reports the last successful value.
                revenue = 0.01;
                notifyLoadFailed(MaxBannerAd.this);
                if(adView.getParent() == null || adView.getVisibility() != View.VISIBLE)
                    adView.stopAutoRefresh();
            }
        });
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Adjust receives the raw, unscaled per-ad revenue in USD, and only when AdManager
                // enables Adjust.
                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }

                // The app listener also gets the raw revenue plus the format label, independently
                // of Adjust.
                AdListener listener = AdManager.getListener();
                if (listener != null)
                    listener.onAdRevenue("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");

            }
        });
    }

    /**
     * Makes applyLayout run only on the first request that passes the init check.
     */
    private boolean layoutConfigured = false;

    private int getAdHeight(DisplayMetrics dm) {
        // Default height is 50dp in pixels: density 2.0 gives 100px, while modes 3 and 5 give
        // 90dp, or 180px.
        int height = (int) (50 * dm.density);
        if(AdManager.getBannerMode() == 3 || AdManager.getBannerMode() == 5) {
            height = (int) (90 * dm.density);
        } else if(AdManager.getBannerMode() == 1) {
            // tall banner only when the shorter screen side exceeds 600dp
            if(Math.min(dm.heightPixels, dm.widthPixels) > 600 * dm.density) {
                height = (int) (90 * dm.density);
            }
        } else if(AdManager.getBannerMode() == 6) {
            // Mode 6 takes its height from AdManager directly, with no density scaling applied
            // here.
            height = AdManager.getSmartBannerHeight();
        }
        return height;
    }
    private int getAdWidth(DisplayMetrics dm) {
        if(AdManager.getBannerMode() == 4) {
            return (int)(320 * dm.density);
        } else if(AdManager.getBannerMode() == 5) {
            return (int)(768 * dm.density); // 768 x 90
        } else {
            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so modes other than 4 and 5 fill the
            // parent's width. Mode 4 gives 320dp and mode 5 gives 768dp.
            return -1;
        }
    }

    private void applyLayout() {
        DisplayMetrics dm = AdManager.getContext().getResources().getDisplayMetrics();
        int adWidth = getAdWidth(dm);
        int adHeight = getAdHeight(dm);
        // The LayoutParams class must match the parent's type; with no parent yet, generic
        // ViewGroup params are used. The LinearLayout case also adds weight 1.
        if (adView.getParent() instanceof FrameLayout) {
            adView.setLayoutParams(new FrameLayout.LayoutParams(adWidth, adHeight));
        } else if (adView.getParent() instanceof LinearLayout) {
            adView.setLayoutParams(new LinearLayout.LayoutParams(adWidth, adHeight, 1.0f));
        } else if (adView.getParent() instanceof RelativeLayout) {
            adView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
        } else {
            adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
        }
        // The adaptive_banner extra is "true" only for mode 6, the same mode that takes its height
        // from AdManager.
        adView.setExtraParameter("adaptive_banner", AdManager.getBannerMode() == 6 ? "true" : "false");
    }

    @Override
    public String getName() {
        // networkName is null until the first successful load, which gives "maxwrap:null".
        return "maxwrap:" + networkName;
    }

    @Override
    public void showIn(ViewGroup viewGroup) {
        attachView(viewGroup, adView);
        // Refresh starts on attach because the load callbacks may have stopped it while the view
        // was detached.
        adView.startAutoRefresh();
    }

    @Override
    public String getPlacementId() {
        // Unit "u1" with placement "p" gives "u1:p"; before any load, networkPlacement is null,
        // which gives "u1:null".
        return adView.getAdUnitId() + ":" + networkPlacement;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only transitions into or out of VISIBLE touch refresh; setting the same state again just
        // reapplies the visibility.
        if(adView.getVisibility() != View.VISIBLE && visibility == View.VISIBLE) {
            adView.startAutoRefresh();
        } else if (adView.getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            adView.stopAutoRefresh();
        }
        adView.setVisibility(visibility);
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_MAX;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public void destroy() {
        // Detaching alone would leave refresh running, so refresh is stopped and the view destroyed.
        detachView(adView);
        adView.stopAutoRefresh();
        adView.destroy();
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    // set when a load is requested before the SDK has been initialized
    private boolean pendingLoad = false;
    @Override
    protected void requestAd() {
        if(!MaxMediationAdParser.ApplovinInited) {
            pendingLoad = true;
            return;
        }
        // Layout is applied here rather than in the constructor; by now the view may already have
        // a parent from showIn, and that parent decides the LayoutParams class.
        if(!layoutConfigured) {
            layoutConfigured = true;
            applyLayout();
        }
        adView.startAutoRefresh();
        adView.loadAd();
        AdAnalytics.trackBannerLoad(getPlacementId(), adsList);
        AdAnalytics.log(String.format("reload adview ad, decs: %s", getName()));
    }

    public void retryPendingLoad() {
        if(pendingLoad) {
            pendingLoad = false;
            // Calls requestAd directly, whereas the AppLovin interstitial and rewarded classes go
            // through loadAd.
            requestAd();
        }
    }
}
