/*
 * Turns JSON ad configs of type "unity" into interstitial and rewarded ad objects, one per
 * placement id, and relays Unity SDK callbacks to them. Parse calls record the single game id, and
 * onCreate then initializes the SDK with that id and the shared listener, so configs must be
 * parsed before onCreate for the SDK to start. The listener looks up the placement id first in the
 * interstitial map, then in the rewarded map, and forwards readiness, start, click, error and
 * finish to the matching ad. Events for unregistered placements are dropped.
 */
package com.utility.ad.unity;

import android.app.Activity;

import app.ad.banner.BannerAdBase;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ad.reward.RewardAdBase;

import com.utility.ad.parser.AdParser;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdParser extends AdParser {

	/**
	 * Null until the first accepted config; after that, configs carrying a different game id are
	 * rejected by both parse methods.
	 */
	private String gameId;
	/**
	 * Keyed by placement id, so repeated configs for one placement return the same instance that
	 * the listener notifies.
	 */
	private HashMap<String, UnityInterstitialAd> interstitialAds = new HashMap<>();

	private HashMap<String, UnityRewardedAd> rewardedAds = new HashMap<>();

	// Routes Unity SDK events to the ad registered for the placement id
	private IUnityAdsExtendedListener adsListener = new IUnityAdsExtendedListener() {
		@Override
		public void onUnityAdsClick(String placementId) {
			// A placement id registered in both maps only ever reaches the interstitial ad,
			// because of the else-if order.
			if (interstitialAds.containsKey(placementId)) {
				UnityInterstitialAd interstitialAd = interstitialAds.get(placementId);
				interstitialAd.onClick(interstitialAd);
			} else if (rewardedAds.containsKey(placementId)) {
				UnityRewardedAd rewardedAd = rewardedAds.get(placementId);
				rewardedAd.onClick(rewardedAd);
			}
		}

		@Override
		public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

		}

		@Override
		public void onUnityAdsReady(String placementId) {
			if (interstitialAds.containsKey(placementId)) {
				UnityInterstitialAd interstitialAd = interstitialAds.get(placementId);
				interstitialAd.onSuccess(interstitialAd);
			} else if (rewardedAds.containsKey(placementId)) {
				UnityRewardedAd rewardedAd = rewardedAds.get(placementId);
				rewardedAd.onSuccess(rewardedAd);
			}
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			if (interstitialAds.containsKey(placementId)) {
				UnityInterstitialAd interstitialAd = interstitialAds.get(placementId);
				interstitialAd.onShow(interstitialAd, "unity", interstitialAd.getUnitId());
			} else if (rewardedAds.containsKey(placementId)) {
				UnityRewardedAd rewardedAd = rewardedAds.get(placementId);
				rewardedAd.onShow(rewardedAd, "unity", rewardedAd.getUnitId());
			}
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
			// The error callback is keyed by the message text, so an ad is notified only when the
			// message equals a registered placement id.
			if (interstitialAds.containsKey(message)) {
				UnityInterstitialAd interstitialAd = interstitialAds.get(message);
				interstitialAd.onFailure(interstitialAd);
			} else if (rewardedAds.containsKey(message)) {
				UnityRewardedAd rewardedAd = rewardedAds.get(message);
				rewardedAd.onFailure(rewardedAd);
			}
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
			if (interstitialAds.containsKey(placementId)) {
				UnityInterstitialAd interstitialAd = interstitialAds.get(placementId);
				interstitialAd.onDismiss(interstitialAd);
			} else if (rewardedAds.containsKey(placementId)) {
				UnityRewardedAd rewardedAd = rewardedAds.get(placementId);
				// Only a COMPLETED finish earns the reward, which is reported before the dismiss;
				// any other finish state only dismisses.
				if (finishState == UnityAds.FinishState.COMPLETED) {
					rewardedAd.onFinishWithReward(rewardedAd);
				}
				rewardedAd.onDismiss(rewardedAd);	
			}
		}
	};

	@Override
	public String getStatus() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PARSER: ");
		stringBuilder.append("unity");
		stringBuilder.append(". VERSION: ");
		stringBuilder.append("1.2.25");
		// UnityAds is only referenced once its class is known to load, so the status text still
		// builds when the SDK is absent.
		if (isSatisfied()) {
			stringBuilder.append(". NETWORK VERSION: ");
			stringBuilder.append(UnityAds.getVersion());
		} else {
			stringBuilder.append(". NETWORK not found");
		}
		return stringBuilder.toString();
	}


	@Override
	public boolean isSatisfied() {
		try {
			// Loading the SDK class by name returns false instead of throwing when the Unity
			// library is not on the classpath.
			Class.forName("com.unity3d.ads.UnityAds");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		// With no Unity config parsed yet, the SDK is not initialized and no listener is attached.
		if (gameId != null && !gameId.equals("")) {
			UnityAds.initialize(activity, gameId, adsListener);
		}
	}

	@Override
	public InterstitialAd2 parseInterstitialAd(JSONObject jsonObject) {
		try {
			String type = jsonObject.getString("type");
			if (!"unity".equals(type)) {
				return null;
			}
			// A missing "gameid" or "placeid" key throws JSONException, which yields null.
			String gameId = jsonObject.getString("gameid");
			String placeId = jsonObject.getString("placeid");

			// Only one game id can be used per parser
			if (this.gameId != null && !gameId.equals(this.gameId)) {
				return null;
			}
			// The first accepted id sticks: after "g1" is stored, a config with "g2" returns null
			// at the check above.
			this.gameId = gameId;
			if (interstitialAds.containsKey(placeId)) {
				return interstitialAds.get(placeId);
			}
			UnityInterstitialAd ad = new UnityInterstitialAd(placeId);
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
			if (!"unity".equals(type)) {
				return null;
			}
			String gameId = jsonObject.getString("gameid");
			String placeId = jsonObject.getString("placeid");

			// This shares the gameId field with interstitial parsing, so both kinds of ad must use
			// one game id.
			if (this.gameId != null && !gameId.equals(this.gameId)) {
				return null;
			}
			this.gameId = gameId;
			if (rewardedAds.containsKey(placeId)) {
				return rewardedAds.get(placeId);
			}
			UnityRewardedAd ad = new UnityRewardedAd(placeId);
			rewardedAds.put(placeId, ad);
			return ad;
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
