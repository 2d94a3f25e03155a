/*
 * Base for per-network ad builders. A host passes one JSON definition to each parse method and
 * treats a non-null result as that parser's claim on the definition. The defaults build nothing,
 * offer no low smart banner, report no adaptive height and ignore lifecycle calls. A subclass
 * overrides only what its network supports.
 */
package com.utility.ad.parser;

import android.app.Activity;

import app.ad.banner.BannerAdBase;
import app.ad.nativead.NativeAdBase2;
import app.ad.reward.RewardAdBase;
import app.ads.ad.interstitial.InterstitialAd2;

import org.json.JSONObject;

/**
 * Builds the ads of one network from their JSON definitions. Each parse method returns null for a
 * definition of another network.
 */
public abstract class AdParser {

    /**
     * True when the network's SDK is present.
     */
    public abstract boolean isSatisfied();

    /**
     * Text describing the parser. GoogleAdAdParser adds a note to it when isSatisfied is false.
     */
    public abstract String getStatus();

    public BannerAdBase parseAdView(JSONObject json) {
        return null;
    }

    public InterstitialAd2 parseInterstitialAd(JSONObject json) {
        return null;
    }

    public RewardAdBase parseRewardedAd(JSONObject json) {
        return null;
    }

    public NativeAdBase2 parseNativeAd(JSONObject json) {
        return null;
    }

    /**
     * Whether the network can fill the low 32dp banner on short screens.
     */
    public boolean supportLowSmartBanner() {
        return false;
    }

    /**
     * Adaptive banner height in dp for the given width, or a negative value when the network has
     * no adaptive banner.
     */
    public int getAdaptiveBannerHeight(int widthDp) {
        return -1;
    }

    /**
     * Lifecycle hooks, called with the activity that is passing through that state.
     * GoogleAdAdParser uses onCreate to initialize its SDK.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Returns true when the back press was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
