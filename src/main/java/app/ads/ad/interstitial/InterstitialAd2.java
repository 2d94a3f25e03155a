/*
 * Base type for interstitials. It declares listener setup, a readiness check and a show attempt,
 * and adds activity lifecycle hooks that do nothing unless overridden.
 */
package app.ads.ad.interstitial;

import android.app.Activity;

import app.ads2.base.AdBase;

/**
 * base class for interstitial ad
 */
public abstract class InterstitialAd2 extends AdBase {

    /**
     * Position among siblings, passed with every logged event.
     */
    protected int index;

    /**
     * Setting the listener starts loading.
     */
    public abstract void setListener(InterstitialAdListener2 listener);

    public abstract boolean isAdReady();

    /**
     * Returns true when an ad was shown.
     */
    public abstract boolean tryShowAd();

    /**
     * Skips one network. If this ad's network equals the excluded one, the result is false and
     * isAdReady is never asked.
     */
    public boolean isReadyExcept(AdNetwork network) {
        return network != getNetwork() && isAdReady();
    }

    /**
     * Same short circuit, so tryShowAd is never called for the excluded network.
     */
    public boolean showExcept(AdNetwork network) {
        return network != getNetwork() && tryShowAd();
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
