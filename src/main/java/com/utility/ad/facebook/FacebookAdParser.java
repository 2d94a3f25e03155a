/*
 * Turns ad configuration entries into Facebook Audience Network ad objects. Each parse method
 * accepts a JSON object only when its "type" string is "facebook". It then reads the placement
 * "id" and builds the matching banner, interstitial, native or rewarded wrapper on AdManager's
 * context. A missing key makes getString throw JSONException, which every parse method turns into
 * null, as it does a different type. isSatisfied probes for an SDK class at runtime, getStatus
 * reports that result, and onCreate starts the SDK once the base setup has run.
 */
package com.utility.ad.facebook;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads2.AdManager;
import app.ad.banner.BannerAdBase;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ad.nativead.NativeAdBase2;
import app.ad.reward.RewardAdBase;
import com.utility.ad.parser.AdParser;

public class FacebookAdParser extends AdParser {

    @Override
    public String getStatus() {
        StringBuilder txt = new StringBuilder().append("PARSER: ")
                .append("facebook")
                .append(". VERSION: ")
                .append("1.2.25");
        // The network version is printed only when the SDK class loads; otherwise the text ends
        // with the not-found note.
        if (isSatisfied()) {
            txt.append(". NETWORK VERSION: ").append("6.5.0");
        } else {
            txt.append(". NETWORK not found");
        }
        return txt.toString();
    }

    @Override
    public boolean isSatisfied() {
        // Try to get class
        try {
            // Loading succeeds only if the SDK is on the classpath, so this check needs no SDK
            // call.
            Class.forName("com.facebook.ads.BuildConfig");
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        AudienceNetworkAds.initialize(activity);
    }

    @Override
    public BannerAdBase parseAdView(JSONObject object) {
        try {
            if (!"facebook".equals(object.getString("type"))) return null;
            String banner_id = object.getString("id");
            // optInt yields 0 when "valid" is absent or not a number, and the value is handed to
            // the banner as its validity time.
            final int validityTime = object.optInt("valid");
            return new FacebookBannerAd(AdManager.getContext(), banner_id, validityTime);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public InterstitialAd2 parseInterstitialAd(JSONObject object) {
        try {
            if (!"facebook".equals(object.getString("type"))) return null;
            String id = object.getString("id");
            return new FacebookInterstitialAd(AdManager.getContext(), id);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public NativeAdBase2 parseNativeAd(JSONObject object) {
        try {
            if (!"facebook".equals(object.getString("type"))) return null;
            String id = object.getString("id");
            return new FacebookNativeAd(AdManager.getContext(), id);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public RewardAdBase parseRewardedAd(JSONObject object) {
        try {
            if (!"facebook".equals(object.getString("type"))) return null;
            String id = object.getString("id");
            return new FacebookRewardedAd(AdManager.getContext(), id);
        } catch (JSONException e) {
            return null;
        }
    }
}
