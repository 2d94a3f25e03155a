package app.ad.reward;

/**
 * Callback for reward ad
 */
public interface RewardAdListener {

    void onFinishWithReward(RewardAdBase ad);

    /**
     * The ad is on screen; network and unit id pass through the forwarders unchanged.
     */
    void onShow(RewardAdBase ad, String network, String unitId);

    void onFailure(RewardAdBase ad);

    void onDismiss(RewardAdBase ad);

    void onClick(RewardAdBase ad);

    void onSuccess(RewardAdBase ad);
}
