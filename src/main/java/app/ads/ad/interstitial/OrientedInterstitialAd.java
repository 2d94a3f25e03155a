/*
 * Wraps a portrait and a landscape interstitial and forwards each call to the one AdSwitcher picks
 * from the orientation fixed at construction. getActiveAd asks on every call, but the orientation
 * never changes, so the same inner ad always receives the calls. Only that one gets a listener
 * through this wrapper. Both receive onActivityDestroyed.
 */
package app.ads.ad.interstitial;

import android.app.Activity;

import app.ads2.base.AdSwitcher;

/**
 * Oriented interstitial ad, include portrait ad and landscape ad
 */
public class OrientedInterstitialAd extends InterstitialAd2 {

    private final InterstitialAd2 portraitAd;
    private final InterstitialAd2 landscapeAd;
    private final AdSwitcher switcher;

    /**
     * The orientation is compared with Configuration.ORIENTATION_LANDSCAPE. Any other value,
     * including undefined, selects the portrait ad.
     */
    public OrientedInterstitialAd(int orientation, InterstitialAd2 portrait, InterstitialAd2 landscape) {
        this.portraitAd = portrait;
        this.landscapeAd = landscape;
        this.switcher = new AdSwitcher(orientation);
    }

    public InterstitialAd2 getActiveAd() {
        return switcher.select(new AdSwitcher.AdProvider<InterstitialAd2>() {
            @Override
            public InterstitialAd2 get() {
                return portraitAd;
            }
        }, new AdSwitcher.AdProvider<InterstitialAd2>() {
            @Override
            public InterstitialAd2 get() {
                return landscapeAd;
            }
        });
    }

    @Override
    public String describe() {
        return getActiveAd().describe();
    }

    @Override
    public String getUnitId() {
        return getActiveAd().getUnitId();
    }

    @Override
    public AdNetwork getNetwork() {
        return getActiveAd().getNetwork();
    }

    /**
     * The listener reaches only the active ad. Since setting a listener starts loading, only that
     * ad loads through this call.
     */
    @Override
    public void setListener(InterstitialAdListener2 listener) {
        getActiveAd().setListener(listener);
    }

    @Override
    public boolean isAdReady() {
        return getActiveAd().isAdReady();
    }

    @Override
    public boolean tryShowAd() {
        return getActiveAd().tryShowAd();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        getActiveAd().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        getActiveAd().onActivityPaused(activity);
    }

    /**
     * Destroy goes to both inner ads rather than the active one only, so neither misses the
     * teardown call.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        portraitAd.onActivityDestroyed(activity);
        landscapeAd.onActivityDestroyed(activity);
    }
}
