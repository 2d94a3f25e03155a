/*
 * Builds the app's ad configuration as a JSON string: a "priority" banner entry holding three
 * "google" ad units that are each valid for 30, plus "max" interstitial and rewarded entries, all
 * nested under a top-level "ad" key.
 */
package com.norsalix.box;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private static String[] adUnitIds = {"ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002", "ca-app-pub-0000000000000000/0000000003"};

    public static String getAdConfig() {
        try {
            // The units go into the banner array in index order 1, 2, 0 rather than 0, 1, 2, so
            // the first array entry is the second id.
            JSONArray bannerAdArray = new JSONArray(Arrays.asList(new JSONObject().put("type", "google").put("id", adUnitIds[1]).put("valid", 30), new JSONObject().put("type", "google").put("id", adUnitIds[2]).put("valid", 30), new JSONObject().put("type", "google").put("id", adUnitIds[0]).put("valid", 30)));
            JSONObject bannerAd = new JSONObject().put("type", "priority").put("ad", bannerAdArray);
            JSONObject interstitialAd = new JSONObject().put("type", "max").put("id", "YOUR_INTERSTITIAL_AD_UNIT_ID");
            JSONObject rewardAd = new JSONObject().put("type", "max").put("id", "YOUR_REWARDED_AD_UNIT_ID");
            JSONObject ads = new JSONObject().put("banner", bannerAd).put("inter", interstitialAd).put("_rewarded", rewardAd);
            return new JSONObject().put("ad", ads).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building fails, callers still get parseable JSON with an empty "ad" object
            // instead of null.
            return "{\"ad\":{}}";
        }
    }
}
