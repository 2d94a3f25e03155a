/*
 * Wraps one Unity placement as a rewarded ad, following the same show, readiness and load pattern
 * as the interstitial. The reward itself is reported by the parser's listener when a show finishes
 * with COMPLETED.
 */
package com.utility.ad.unity;

import android.app.Activity;

import app.ad.reward.RetryRewardAd;

import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class UnityRewardedAd extends RetryRewardAd {

	private String placementId;
	/**
	 * Set on each resume and held weakly; both readiness and showing depend on it still pointing
	 * to a live activity.
	 */
	private WeakReference<Activity> activityRef;
	UnityRewardedAd(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getUnitId() {
		return placementId;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		activityRef = new WeakReference<>(activity);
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
		// Unlike the interstitial, readiness also requires a live activity, so before the first
		// resume or after the activity is collected the ad reports not ready.
		return UnityAds.isInitialized() && UnityAds.isReady(placementId) && activityRef != null && activityRef.get() != null;
	}

	@Override
	protected void loadAd() {
		// Unity loads placements itself; only report the current state
		if (UnityAds.isInitialized()) {
			if (UnityAds.isReady(placementId)) {
				onSuccess(this);
			}
		} else {
			// An uninitialized SDK is reported as a failure.
			onFailure(this);
		}
	}
}
