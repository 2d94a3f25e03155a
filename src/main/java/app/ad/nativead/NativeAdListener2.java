package app.ad.nativead;

/**
 * Callback for native ad
 */
public interface NativeAdListener2 {

    /**
     * Every callback carries the ad the event concerns.
     */
    void onAdLoaded3(NativeAdBase2 ad);

    void onAdLoadFailed(NativeAdBase2 ad, String err);

    void onAdShown(NativeAdBase2 ad);

    void onAdClicked2(NativeAdBase2 ad);

    void onAdClosed(NativeAdBase2 ad);

}
