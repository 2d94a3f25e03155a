// Stand-in for AppLovin MAX's interstitial ad (behaviour in FullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {

    /**
     * Both arguments are ignored, whereas MAX uses the ad unit.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
