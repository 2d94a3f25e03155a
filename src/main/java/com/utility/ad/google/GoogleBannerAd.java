/*
 * Wraps one AdView of the fixed BANNER size as a TimedBannerAd, and passes validitySec to the
 * base. The view's listener forwards load success, load failure and clicks to the base's
 * onSuccess, onFailure and onClick. reloadAd sends a fresh AdRequest and logs it with the banner's
 * position. showIn and destroyAd attach and detach that same view.
 */
package com.utility.ad.google;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ad.banner.TimedBannerAd;
import app.ads.AdEventLogger;

/**
 * Banner that wraps a single Google AdView.
 */
public class GoogleBannerAd extends TimedBannerAd {

    private final AdView adView;
    private final String unitId;

    GoogleBannerAd(Context context, String unitId, int validitySec) {
        super(validitySec);
        this.unitId = unitId;
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.BANNER);
        // The listener is set in the constructor, before any reloadAd can run, so the result of
        // the first request already reaches the base callbacks.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onSuccess(GoogleBannerAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdEventLogger.logDebug("google banner failed: " + error.getMessage());
                onFailure(GoogleBannerAd.this);
            }

            @Override
            public void onAdClicked() {
                onClick(GoogleBannerAd.this);
            }
        });
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    public String describe() {
        return "google";
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_GOOGLE;
    }

    @Override
    public void showIn(ViewGroup container) {
        attachView(container, adView);
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    @Override
    public void destroyAd() {
        detachView(adView);
    }

    @Override
    protected void reloadAd() {
        adView.loadAd(new AdRequest.Builder().build());
        // position comes from the base class. The request is logged on every reload, whether or
        // not it later fills.
        AdEventLogger.logBannerAdRequest(getUnitId(), position);
    }
}
