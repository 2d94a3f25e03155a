/*
 * Callbacks through which a banner ad reports clicks, successful loads and failed loads.
 */
package app.ad.banner;

/**
 * Callback for banner ad
 */
public interface BannerAdListener {

    public void onClick(BannerAdBase ad);

    public void onSuccess(BannerAdBase ad);

    public void onFailure(BannerAdBase ad);
}
