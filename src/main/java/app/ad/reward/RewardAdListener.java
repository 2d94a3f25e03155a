package app.ad.reward;

/**
 * Callback for reward ad
 */
public interface RewardAdListener {

    void onAdLoaded4(RewardAdBase ad);

    /**
     * Both error strings pass through the forwarders unchanged.
     */
    void onAdLoadFailed(RewardAdBase ad, String err, String errMsg);

    void onAdShown(RewardAdBase ad);

    void onAdClosed(RewardAdBase ad);

    void onAdClicked3(RewardAdBase ad);

    void onAdRewarded2(RewardAdBase ad);
}
