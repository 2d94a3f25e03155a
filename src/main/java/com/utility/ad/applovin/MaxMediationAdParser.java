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

/**
 * Parser for MAX entries. It owns its own init flag, separate from ApplovinAdParser's.
 */
public class MaxMediationAdParser extends AdParser {
    public static boolean ApplovinInited = false;

    @Override
    public void onCreate(final Activity activity) {
        // The flag is set before initialization finishes. Only loads requested before onCreate are
        // deferred.
        if (ApplovinInited) return;
        ApplovinInited = true;
        // The mediation provider is set before initializeSdk so the SDK starts in MAX mode.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                AdAnalytics.log("applovin initailized");
                // Pending loads are replayed before onSdkReady, so the listener sees retries
                // already started.
                for (MaxBannerAd bannerAd : bannerAds)
                    bannerAd.retryPendingLoad();
                for (ApplovinInterstitialAd2 interstitialAd : interstitialAds)
                    interstitialAd.retryPendingLoad();
                for (ApplovinRewardedAd2 rewardedAd : rewardedAds)
                    rewardedAd.retryPendingLoad();
                // The mediation debugger opens only in test mode and only after init completes.
                if (ActivityHelper.getInstance().isTestMode())
                    AppLovinSdk.getInstance(AdManager.getContext()).showMediationDebugger();
                // The callback is optional, so it is null-checked before onSdkReady.
                if (AdManager.getCallback() != null)
                    AdManager.getCallback().onSdkReady();
            }
        });

        // Runs right after the initialize call, not inside its callback.
        if (ActivityHelper.getInstance().isTestMode()) {
            AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(AdManager.adKeys);
            AdAnalytics.log(String.format("Set Applovin Test Mode"));
        }
    }

    @Override
    public String getStatus() {
        return "PARSER: " + "max" + ". " + "VERSION: " + "1.2.47" + ". " + (isSatisfied() ? ("NETWORK VERSION: " + AppLovinSdk.VERSION) : "NETWORK not found");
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

    private ArrayList<MaxBannerAd> bannerAds = new ArrayList<>();

    @Override
    public AdView parseAdView(JSONObject jo) {
        try {
            String network = jo.getString("type");
            // Banners accept both "maxwrap" and "max". Interstitial and rewarded accept only
            // "max".
            if (!"maxwrap".equals(network) && !"max".equals(network)) return null;
            String unitId = jo.optString("id");
            // optInt gives 0 when "valid" is absent.
            int valid = jo.optInt("valid");
            // MaxAdView needs an Activity, so the current one is used rather than the app context.
            MaxBannerAd bannerAd =  new MaxBannerAd(AdManager.getCurrentActivity(), unitId, valid);
            bannerAds.add(bannerAd);
            return bannerAd;
        } catch (JSONException e) {
            return null;
        }
    }

    private ArrayList<ApplovinInterstitialAd2> interstitialAds = new ArrayList<>();

    @Override
    public InterstitialAd parseInterstitialAd(JSONObject jo) {
        try {
            if (!"max".equals(jo.getString("type"))) return null;
            String unitId = jo.optString("id");
            ApplovinInterstitialAd2 interstitialAd = new ApplovinInterstitialAd2(AdManager.getCurrentActivity(), unitId);
            interstitialAds.add(interstitialAd);
            return interstitialAd;
        } catch (JSONException e) {
            return null;
        }
    }

    private ArrayList<ApplovinRewardedAd2> rewardedAds = new ArrayList<>();
    @Override
    public RewardedAd parseRewardedAd(JSONObject jo) {
        try {
            if (!"max".equals(jo.getString("type"))) return null;
            String unitId = jo.optString("id");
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
        // bannerAds is not cleared here, so banner pending loads can still be retried after
        // onDestroy.
        interstitialAds.clear();
        rewardedAds.clear();
    }
}
