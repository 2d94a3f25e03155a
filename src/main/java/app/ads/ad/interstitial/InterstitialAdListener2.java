/*
 * Callbacks an interstitial sends: loaded, failed, shown with network and unit id, dismissed and
 * clicked.
 */
package app.ads.ad.interstitial;

/**
 * Callback for interstitial ad
 */
public interface InterstitialAdListener2 {

    void onSuccess(InterstitialAd2 ad);

    void onFailure(InterstitialAd2 ad);

    void onShow(InterstitialAd2 ad, String network, String unitId);

    void onDismiss(InterstitialAd2 ad);

    void onClick(InterstitialAd2 ad);
}
