/*
 * Builds priority ads. A definition of type priority holds an array "ad" of child definitions, and
 * each child is handed back to AdManager to be built. Children that fail to build, and array
 * entries that are not objects, are dropped. The rest keep their array order in the list given to
 * the priority wrapper. Interstitial definitions keep the base default of null.
 */
package com.utility.ad.parser;

import app.ad.banner.BannerAdBase;
import app.ad.banner.PriorityBannerAd;
import app.ad.nativead.NativeAdBase2;
import app.ad.nativead.PriorityNativeAd;
import app.ad.reward.PriorityRewardAd;
import app.ad.reward.RewardAdBase;
import app.ads2.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds {"type":"priority","ad":[...]} entries: each child is built by the facade, in list order,
 * and the children that could be built are wrapped in a priority ad.
 */
public class PriorityAdParser extends AdParser {

    @Override
    public boolean isSatisfied() {
        return true;
    }

    @Override
    public String getStatus() {
        return "PARSER: priority. VERSION: 1.2.25";
    }

    /**
     * Returns the child array. It returns null when the type is not priority, or when either key
     * is missing or of the wrong kind, so each parse method can stop after one check.
     */
    private JSONArray children(JSONObject json) {
        try {
            if (!"priority".equals(json.getString("type"))) return null;
            return json.getJSONArray("ad");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public BannerAdBase parseAdView(JSONObject json) {
        JSONArray array = children(json);
        if (array == null) return null;
        List<BannerAdBase> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such an entry is
            // skipped instead of throwing.
            JSONObject child = array.optJSONObject(i);
            BannerAdBase ad = child == null ? null : AdManager.createAdView(child);
            if (ad != null) {
                ads.add(ad);
            }
        }
        // An array with no buildable child gives null, not an empty wrapper. For example,
        // "ad":[5,"x"] has no objects, so the list stays empty and null is returned.
        return ads.isEmpty() ? null : new PriorityBannerAd(ads);
    }

    @Override
    public RewardAdBase parseRewardedAd(JSONObject json) {
        JSONArray array = children(json);
        if (array == null) return null;
        List<RewardAdBase> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject child = array.optJSONObject(i);
            RewardAdBase ad = child == null ? null : AdManager.createRewardedAd(child);
            if (ad != null) {
                ads.add(ad);
            }
        }
        return ads.isEmpty() ? null : new PriorityRewardAd(ads);
    }

    @Override
    public NativeAdBase2 parseNativeAd(JSONObject json) {
        JSONArray array = children(json);
        if (array == null) return null;
        List<NativeAdBase2> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject child = array.optJSONObject(i);
            NativeAdBase2 ad = child == null ? null : AdManager.createNativeAd(child);
            if (ad != null) {
                ads.add(ad);
            }
        }
        return ads.isEmpty() ? null : new PriorityNativeAd(ads);
    }
}
