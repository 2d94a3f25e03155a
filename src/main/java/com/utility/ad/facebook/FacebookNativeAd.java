/*
 * Loads Facebook native ads for the retrying native ad base. Each reload throws away the current
 * SDK ad and builds a fresh one on AdManager's context with a shared listener. That listener
 * forwards errors with their message, loads, clicks, impressions (as onShow) and media downloads
 * to the base callbacks.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import app.ads.AdEventLogger;
import app.ads2.AdManager;
import app.ad.nativead.RetryNativeAd;

public class FacebookNativeAd extends RetryNativeAd {

    private NativeAd nativeAd;
    private String placementId;

    /**
     * One listener instance serves every SDK ad this wrapper creates, so it lives in a field
     * rather than being built per load.
     */
    private final NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            onFailure(FacebookNativeAd.this, adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onSuccess(FacebookNativeAd.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onClick(FacebookNativeAd.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            onShow(FacebookNativeAd.this);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

            onMediaLoaded(FacebookNativeAd.this);
        }

    };

    public FacebookNativeAd(Context context, String placementId) {
        super();
        this.placementId = placementId;
        nativeAd = new NativeAd(context, placementId);
    }

    private void loadNativeAd(boolean autoReload) {

        // reload always passes true, so in this class release() is skipped and the base state is
        // kept across retries.
        if (!autoReload) {
            release();
        }

        // The previous SDK ad is unregistered and destroyed before the replacement is built, so at
        // most one is live per wrapper.
        destroyNativeAd();

        // The constructor's context is not reused here; every reload takes AdManager's current
        // context.
        nativeAd = new NativeAd(AdManager.getContext(), placementId);

        NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();

        nativeAd.loadAd(loadAdConfig);

    }

    @Override
    public String describe() {
        return "facebook";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        nativeAd.unregisterView();
        nativeAd.destroy();
    }

    @Override
    public String getUnitId() {
        return placementId;
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_FACEBOOK;
    }

    @Override
    protected void reload() {
        loadNativeAd(true);
        AdEventLogger.logNativeAdRequest(getUnitId(), index);
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

}
