/*
 * Wraps one Unity placement as an interstitial ad. Readiness is read from the SDK, showing uses
 * the activity recorded on the latest resume, and loadAd only reports the SDK's current state,
 * because the SDK loads placements itself and readiness also arrives through the parser's
 * listener.
 */
package com.utility.ad.unity;

import android.app.Activity;

import app.ads.ad.interstitial.AbstractInterstitialAd;

import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class UnityInterstitialAd extends AbstractInterstitialAd {

	private String placementId;
	/**
	 * Held weakly so the ad does not keep a finished activity alive; it stays null until the first
	 * resume, so tryShowAd returns false before then.
	 */
	private WeakReference<Activity> activityRef;

	UnityInterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getUnitId() {
		return placementId;
	}

	@Override
	public AdNetwork getNetwork() {
		return AdNetwork.ADP_UNITY;
	}

	@Override
	public String describe() {
		return "unity";
	}

	@Override
	public boolean tryShowAd() {
		if (isAdReady() && activityRef != null && activityRef.get() != null) {
			UnityAds.show(activityRef.get(), placementId);
			onShow(this, describe(), getUnitId());
			return true;
		}
		return false;
	}

	@Override
	protected boolean hasReadyAd() {
		return UnityAds.isInitialized() && UnityAds.isReady(placementId);
	}

	@Override
	protected void loadAd() {
		// Unity loads placements itself; only report the current state
		if (UnityAds.isInitialized()) {
			if (UnityAds.isReady(placementId)) {
				onSuccess(this);
			}
		} else {
			// If the SDK is initialized but the placement is not ready, nothing is reported here;
			// success then comes from the parser's onUnityAdsReady.
			onFailure(this);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		activityRef = new WeakReference<>(activity);
	}
}
