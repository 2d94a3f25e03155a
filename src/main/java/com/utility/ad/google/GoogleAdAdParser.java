/*
 * Turns JSON ad definitions of type google into Google banners, and starts the Mobile Ads SDK when
 * the first activity is created. Only banners are built. Interstitial, rewarded and native
 * definitions keep the AdParser default of null.
 */
package com.utility.ad.google;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.banner.BannerAdBase;
import app.ads2.AdManager;
import com.utility.ad.parser.AdParser;

/**
 * Builds Google banners from JSON entries whose "type" is "google". Entries of any other type,
 * and interstitial or rewarded entries, give null.
 */
public class GoogleAdAdParser extends AdParser {

    @Override
    public String getStatus() {
        return "PARSER: google. VERSION: 1.2.25" + (isSatisfied() ? "" : ". NETWORK not found");
    }

    @Override
    public boolean isSatisfied() {
        try {
            // Class.forName loads the class by name only. When the SDK is not on the classpath it
            // throws ClassNotFoundException, and the parser reports false.
            Class.forName("com.google.android.gms.ads.MobileAds");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        MobileAds.initialize(activity);
    }

    @Override
    public BannerAdBase parseAdView(JSONObject object) {
        try {
            if (!"google".equals(object.getString("type"))) return null;
            String id = object.getString("id");
            // If "type" or "id" is missing, getString throws and the method returns null. optInt
            // gives 0 when "valid" is absent or not a number.
            return new GoogleBannerAd(AdManager.getContext(), id, object.optInt("valid"));
        } catch (JSONException e) {
            return null;
        }
    }
}
