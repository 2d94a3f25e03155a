/*
 * Callbacks for a native ad's media load, a load failure with an error message, load success,
 * click and display.
 */
package app.ad.nativead;

/**
 * Callback for native ad
 */
public interface NativeAdListener2 {

    void onMediaLoaded(NativeAdBase2 ad);

    void onFailure(NativeAdBase2 ad, String err);

    void onSuccess(NativeAdBase2 ad);

    void onClick(NativeAdBase2 ad);

    void onShow(NativeAdBase2 ad);

}
