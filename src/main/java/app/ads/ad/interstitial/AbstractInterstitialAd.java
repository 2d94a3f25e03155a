/*
 * Forwards each SDK callback of an interstitial to an outside listener and logs the matching event
 * with the unit id and index. Subclasses supply loadAd and hasReadyAd. Setting the listener starts
 * the first load, and every dismiss starts the next, so one instance keeps reloading across shows.
 */
package app.ads.ad.interstitial;

import app.ads.AdEventLogger;
import app.ads2.AdManager;

/**
 * Interstitial that reports its own SDK events to the listener and reloads after a close
 */
public abstract class AbstractInterstitialAd extends InterstitialAd2 implements InterstitialAdListener2 {

    /**
     * May be null. Every callback checks it before forwarding, so events still get logged with no
     * listener attached.
     */
    protected InterstitialAdListener2 listener;

    /**
     * Final, so subclasses can't drop the load-on-set rule. A second call replaces the listener
     * and starts another load.
     */
    @Override
    public final void setListener(InterstitialAdListener2 listener) {
        this.listener = listener;
        loadAd();
    }

    @Override
    public void onSuccess(InterstitialAd2 ad) {
        if (listener != null) {
            listener.onSuccess(ad);
        }
        AdEventLogger.logInterAdSuccess(getUnitId(), index);
    }

    @Override
    public void onFailure(InterstitialAd2 ad) {
        if (listener != null) {
            listener.onFailure(ad);
        }
        AdEventLogger.logInterAdFailed(getUnitId(), index);
    }

    @Override
    public void onShow(InterstitialAd2 ad, String network, String unitId) {
        if (listener != null) {
            listener.onShow(ad, network, unitId);
        }
        // Impression and click logs also carry AdManager.interstitialPosition. onDismiss logs
        // nothing.
        AdEventLogger.logInterAdImpression(getUnitId(), index, AdManager.interstitialPosition);
    }

    @Override
    public void onDismiss(InterstitialAd2 ad) {
        // A new load starts before the listener is told, as in RetryRewardAd.
        loadAd();
        if (listener != null) {
            listener.onDismiss(ad);
        }
    }

    @Override
    public void onClick(InterstitialAd2 ad) {
        if (listener != null) {
            listener.onClick(ad);
        }
        AdEventLogger.logInterAdClick(getUnitId(), index, AdManager.interstitialPosition);
    }

    protected abstract void loadAd();

    protected abstract boolean hasReadyAd();

    @Override
    public boolean isAdReady() {
        return hasReadyAd();
    }
}
