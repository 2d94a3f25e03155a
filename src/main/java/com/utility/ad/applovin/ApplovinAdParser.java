/*
 * Turns JSON ad entries whose "type" is "applovin" into AppLovin interstitial and rewarded ads,
 * and starts the AppLovin SDK once per process. Until onCreate sets the static ApplovinInited
 * flag, the ad classes only record a pending load instead of asking the SDK. The parser keeps each
 * ad it creates in one of two lists so that the SDK init callback can call retryPendingLoad on
 * each of them, and onDestroy empties those lists. When AdManager reports that Max mediation is
 * active, the SDK initialization here is skipped.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.utility.ad.parser.AdParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ads.ActivityHelper;
import sdk.ads.AdAnalytics;
import ads.core.AdManager;
import sdk.ads.manager.banner.AdView;
import sdk.ads.manager.interstitial.InterstitialAd;
import sdk.ads.manager.rewarded.RewardedAd;

public class ApplovinAdParser extends AdParser {
    public static boolean ApplovinInited = false;

    @Override
    public void onCreate(final Activity activity) {
        // The static flag guards the whole method, so a second onCreate, even from another
        // Activity, returns here. It is set before the mediation check, so the ad classes see it
        // as true even when initialization is skipped.
        if(ApplovinInited) return;
        ApplovinInited = true;
        if(AdManager.isActive()) {
            AdAnalytics.log("skip applovin initialize when use Max Mediation");
            return;
        }
        // The callback replays loads requested before this point; ads that request later go
        // straight to the SDK because the flag is already set.
        AppLovinSdk.initializeSdk(AdManager.getContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                AdAnalytics.log("applovin initialized");
                //重新加载广告
                for (ApplovinInterstitialAd interstitialAd : interstitialAds)
                    interstitialAd.retryPendingLoad();
                for (ApplovinRewardedAd rewardedAd : rewardedAds)
                    rewardedAd.retryPendingLoad();
            }
        });

        // Test device IDs are taken from the AdManager key list and applied after initializeSdk
        // has been called.
        if (ActivityHelper.getInstance().isTestMode()) {
            AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(AdManager.adKeys);
            AdAnalytics.log(String.format("Set Applovin Test Mode"));
        }
    }

    @Override
    public String getStatus() {
        // Appends the SDK version only when isSatisfied finds the SDK class; otherwise the text
        // ends with "NETWORK not found".
        return "PARSER: " + "applovin" + ". " + "VERSION: " + "1.2.47" + ". " + (isSatisfied() ? ("NETWORK VERSION: " + AppLovinSdk.VERSION) : "NETWORK not found");
    }

    @Override
    public boolean isSatisfied() {
        try {
            // Probes the classpath by name, so the parser can be present without the AppLovin
            // library.
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private ArrayList<ApplovinInterstitialAd> interstitialAds = new ArrayList<>();

    @Override
    public InterstitialAd parseInterstitialAd(JSONObject jo) {
        ApplovinInterstitialAd interstitialAd = null;
        try {
            // getString throws when "type" is missing, which lands in the catch and also returns
            // null; a missing "zone" becomes an empty string via optString, not null.
            if (!"applovin".equals(jo.getString("type")))
                return null;
            String zone = jo.optString("zone");
            interstitialAd = new ApplovinInterstitialAd(AdManager.getContext(), zone);
            // Registered so that the init callback can retry this ad's pending load.
            interstitialAds.add(interstitialAd);
            return interstitialAd;
        } catch (JSONException e) {
            return null;
        }
    }

    private ArrayList<ApplovinRewardedAd> rewardedAds = new ArrayList<>();

    @Override
    public RewardedAd parseRewardedAd(JSONObject jo) {
        ApplovinRewardedAd rewardedAd = null;
        try {
            if (!"applovin".equals(jo.getString("type")))
                return null;
            String zone = jo.optString("zone");
            rewardedAd = new ApplovinRewardedAd(AdManager.getContext(), zone);
            rewardedAds.add(rewardedAd);
            return rewardedAd;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public AdView parseAdView(JSONObject jo) {
        // This parser produces no banners: every entry yields null.
        return null;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clearing drops the parser's references; ads already handed out remain usable but are no
        // longer retried by the init callback.
        super.onDestroy(activity);
        interstitialAds.clear();
        rewardedAds.clear();
    }
}
