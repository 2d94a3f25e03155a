/*
 * Builds Vungle interstitial ads, one per placement, and a single rewarded ad from JSON configs
 * that share one app id, then initializes the Vungle SDK with that id in onCreate. Ads asked to
 * load before initialization finished mark themselves pending, and on init success the parser
 * calls reloadIfPending on each of them. A failed init clears the initialized flag so a later
 * onCreate tries again. onDestroy drops all parsed state so a fresh config can be parsed, but only
 * when at least one interstitial exists.
 */
package com.utility.ad.vungle;

import android.app.Activity;

import app.ads.AdEventLogger;

import app.ad.banner.BannerAdBase;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ad.reward.RewardAdBase;

import com.utility.ad.parser.AdParser;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAdParser extends AdParser {

    /**
     * Set as soon as init is requested, not when it succeeds, so a second onCreate during a
     * pending init returns early.
     */
    private boolean initialized = false;
    private String appId = null;
    private HashMap<String, VungleInterstitialAd> interstitialAds = new HashMap<>();

    /**
     * Only one rewarded ad exists per parser; the first rewarded config creates it.
     */
    private VungleRewardedAd rewardedAd = null;

    // Collects the interstitial placement ids plus the rewarded one, if any
    private String[] getPlacementIds() {
        String[] placementIds;
        if (rewardedAd == null) {
            placementIds = new String[interstitialAds.keySet().size()];
            interstitialAds.keySet().toArray(placementIds);
        } else {
            placementIds = new String[interstitialAds.keySet().size() + 1];
            interstitialAds.keySet().toArray(placementIds);
            placementIds[interstitialAds.keySet().size()] = rewardedAd.getUnitId();
        }
        return placementIds;
    }

    @Override
    public String getStatus() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PARSER: ");
        stringBuilder.append("vungle");
        stringBuilder.append(". VERSION: ");
        stringBuilder.append("1.2.25");
        if (isSatisfied()) {
            stringBuilder.append(". NETWORK VERSION: ");
            stringBuilder.append("6.9.1");
        } else {
            stringBuilder.append(". NETWORK not found");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean isSatisfied() {
        try {
            Class.forName("com.vungle.warren.BuildConfig");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // The SDK is initialized at most once until onDestroy or a failed init clears the flag.
        if (initialized) {
            return;
        }

        // No Vungle config has been parsed yet; calling onCreate again after parsing will
        // initialize.
        if (appId == null) {
            AdEventLogger.logDebug("vungle library init failed, no appid found");
            return;
        }

        initialized = true;

        String[] placementIds = getPlacementIds();

        Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {

            @Override
            public void onSuccess() {
                AdEventLogger.logDebug("vungle library init succ, check vungle ad reload if the called before initialize finish");
                // The map is read when the callback runs, so ads parsed while init was in flight
                // are also reloaded.
                for (VungleInterstitialAd interstitialAd : interstitialAds.values()) {
                    interstitialAd.reloadIfPending();
                }
                if (rewardedAd != null) {
                    rewardedAd.reloadIfPending();
                }
            }

            @Override
            public void onError(VungleException e) {
                // A later onCreate initializes again.
                initialized = false;
            }

            @Override
            public void onAutoCacheAdAvailable(String s) {

            }
        });
    }

    @Override
	public void onDestroy(Activity activity) {
        // With no interstitials the state is kept as is, including any rewarded ad and app id.
        if (interstitialAds.size() == 0) {
            return;
        }
        // Clearing the flag and app id lets the next onCreate initialize again with whatever
        // config is parsed next.
        initialized = false;
        appId = null;
        interstitialAds.clear();
        rewardedAd = null;
    }

    @Override
    public InterstitialAd2 parseInterstitialAd(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            if (!"vungle".equals(type)) {
                return null;
            }
            // Vungle configs use the keys "appid" and "place"; a missing key throws JSONException
            // and yields null.
            String appId = jsonObject.getString("appid");
            String placeId = jsonObject.getString("place");

            // Only one app id can be used per parser
            if (this.appId != null && !appId.equals(this.appId)) {
                return null;
            }
            this.appId = appId;
            if (interstitialAds.containsKey(placeId)) {
                return interstitialAds.get(placeId);
            }
            VungleInterstitialAd ad = new VungleInterstitialAd(appId, placeId);
            interstitialAds.put(placeId, ad);
            return ad;
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Override
    public RewardAdBase parseRewardedAd(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            if (!"vungle".equals(type)) {
                return null;
            }
            String appId = jsonObject.getString("appid");
            String placeId = jsonObject.getString("place");

            if (this.appId != null && !appId.equals(this.appId)) {
                return null;
            }
            this.appId = appId;
            // An existing rewarded ad is returned whatever placement this config names.
            if (rewardedAd != null) {
                return rewardedAd;
            }
            rewardedAd = new VungleRewardedAd(appId, placeId);
            return rewardedAd;
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Override
    public BannerAdBase parseAdView(JSONObject jsonObject) {
        // Banners are not supported; this always returns null.
        return null;
    }

}
