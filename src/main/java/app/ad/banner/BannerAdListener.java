package app.ad.banner;

/**
 * Callback for banner ad
 */
public interface BannerAdListener {

    public void onAdShown(BannerAdBase ad);

    public void onAdLoaded2(BannerAdBase ad);

    /**
     * PriorityBannerAd passes itself here once every child has failed.
     */
    public void onAdLoadFailed(BannerAdBase ad);
}
