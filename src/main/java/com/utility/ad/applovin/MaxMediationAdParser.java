/*
 * Builds MAX interstitial and rewarded ads from JSON entries whose "type" is "max", and starts the
 * AppLovin SDK with the "max" mediation provider once per process. Every ad it creates is kept in
 * a list so the SDK init callback can call loadPendingAd or resumePending on each, and onDestroy
 * empties those lists. MaxBannerAd also checks the static ApplovinInited flag, which is set at the
 * start of onCreate, before it loads.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.utility.ad.parser.AdParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdEventLogger;
import app.ads2.AdManager;

public class MaxMediationAdParser extends AdParser {
    public static boolean ApplovinInited = false;

    @Override
    public void onCreate(final Activity activity) {
        // The flag is set before initializeSdk is called, so later onCreate calls from other
        // Activities do nothing.
        if (ApplovinInited) return;
        ApplovinInited = true;
        // The mediation provider is set on the instance before initialization starts.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                AdEventLogger.logDebug("applovin initailized");
                // Pending loads are replayed once the SDK is ready.
                for (MaxInterstitial interstitialAd : interstitialAds)
                    interstitialAd.loadPendingAd();
                // Rewarded ads are resumed after interstitials, each list in creation order.
                for (ApplovinRewardedAd2 rewardedAd : rewardedAds)
                    rewardedAd.resumePending();
                // The mediation debugger opens only in debug mode and only after init completes.
                if (app.ads.AdManager.getInstance().isDebug())
                    AppLovinSdk.getInstance(AdManager.getContext()).showMediationDebugger();
            }
        });

        // Test device IDs come from the app.ads2 AdManager key list, while debug mode is read from
        // the app.ads AdManager.
        if (app.ads.AdManager.getInstance().isDebug()) {
            AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(AdManager.keys);
            AdEventLogger.logDebug(String.format("Set Applovin Test Mode"));
        }
    }

    @Override
    public String getStatus() {
        // Same status layout as the AppLovin parser, with "max" as the parser name.
        return "PARSER: " + "max" + ". " + "VERSION: " + "1.2.25" + ". " + (isSatisfied() ? ("NETWORK VERSION: " + AppLovinSdk.VERSION) : "NETWORK not found");
    }

    @Override
    public boolean isSatisfied() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private ArrayList<MaxInterstitial> interstitialAds = new ArrayList<>();

    @Override
    public MaxInterstitial parseInterstitialAd(JSONObject jo) {
        try {
            if (!"max".equals(jo.getString("type"))) return null;
            // The unit id is read from "id", giving an empty string when absent, unlike the
            // AppLovin parser, which reads "zone".
            String unitId = jo.optString("id");
            // MaxInterstitialAd needs an Activity, so the current one is used rather than the app
            // context.
            MaxInterstitial interstitialAd = new MaxInterstitial(AdManager.getCurrentActivity(), unitId);
            interstitialAds.add(interstitialAd);
            return interstitialAd;
        } catch (JSONException e) {
            return null;
        }
    }

    private ArrayList<ApplovinRewardedAd2> rewardedAds = new ArrayList<>();
    @Override
    public ApplovinRewardedAd2 parseRewardedAd(JSONObject jo) {
        try {
            if (!"max".equals(jo.getString("type"))) return null;
            String unitId = jo.optString("id");
            // Rewarded ads are also built with the current Activity.
            ApplovinRewardedAd2 rewardedAd = new ApplovinRewardedAd2(AdManager.getCurrentActivity(), unitId);
            rewardedAds.add(rewardedAd);
            return rewardedAd;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Ads already returned remain usable but are no longer resumed by the init callback.
        interstitialAds.clear();
        rewardedAds.clear();
    }
}
