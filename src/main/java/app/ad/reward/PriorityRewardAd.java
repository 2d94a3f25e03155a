/*
 * Combines a priority-ordered list of reward ads into one. Every child reports to a single
 * forwarder that passes each callback unchanged to the current listener. Lifecycle events go to
 * the base and then to each child. isAdReady asks every child, and tryShowAd shows the first child
 * whose show attempt succeeds.
 */
package app.ad.reward;

import android.app.Activity;

import app.ads.AdEventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Prioritized reward ad structure
 */
public class PriorityRewardAd extends RewardAdBase {

    private final List<RewardAdBase> ads;

    private RewardAdListener listener;
    private final RewardAdListener forwarder = new RewardAdListener() {

        @Override
        public void onFailure(RewardAdBase ad) {
            if (listener != null) {
                listener.onFailure(ad);
            }

        }

        @Override
        public void onDismiss(RewardAdBase ad) {
            if (listener != null) {
                listener.onDismiss(ad);
            }
        }

        @Override
        public void onSuccess(RewardAdBase ad) {
            if (listener != null) {
                listener.onSuccess(ad);
            }
        }

        @Override
        public void onFinishWithReward(RewardAdBase ad) {
            if (listener != null) {
                listener.onFinishWithReward(ad);
            }
        }

        @Override
        public void onShow(RewardAdBase ad, String network, String unitId) {
            if (listener != null) {
                listener.onShow(ad, network, unitId);
            }
        }

        @Override
        public void onClick(RewardAdBase ad) {
            if (listener != null) {
                listener.onClick(ad);
            }
        }
    };


    @Override
    public String describe() {
        return String.format("Priority Ad, count: %d", ads.size());
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        for (RewardAdBase ad : ads) {
            ad.onActivityCreated(activity);
        }
    }

    @Override
    public void setListener(RewardAdListener listener) {
        // The forwarder is installed on every child; for RetryRewardAd children this also starts a
        // load.
        this.listener = listener;
        for (RewardAdBase ad : ads) {
            ad.setListener(forwarder);
        }
    }

    @Override
    public String getUnitId() {
        return "";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        for (RewardAdBase ad : ads) {
            ad.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        for (RewardAdBase ad : ads) {
            ad.onActivityResumed(activity);
        }
    }

    public PriorityRewardAd(List<RewardAdBase> ads) {
        this.ads = new ArrayList<>(ads);
        for (int i = 0; i < this.ads.size(); i++) {
            // Index 0 marks the highest-priority child; children pass it to their log calls.
            this.ads.get(i).setIndex(i);
        }
    }

    @Override
    public boolean isAdReady() {
        AdEventLogger.logFirstShowRequest(false);
        boolean hasAvailable = false;
        // There is no early exit, because asking a child can start a reload, as RetryRewardAd does
        // once its retries are spent.
        for (RewardAdBase ad : ads) {
            if (ad.isAdReady()) {
                hasAvailable = true;
            }
        }
        AdEventLogger.logRewardAdCheckResult(hasAvailable);
        return hasAvailable;
    }

    @Override
    public boolean tryShowAd() {
        AdEventLogger.logFirstShowRequest(false);
        boolean shown = false;
        for (int i = 0; i < ads.size(); i++) {
            RewardAdBase ad = ads.get(i);
            // Example: with children a, b, c, if a fails to show and b shows, c is only asked
            // isAdReady, which lets it start a reload if needed.
            if (!shown) {
                if (ad.tryShowAd()) {
                    shown = true;
                }
            } else {
                ad.isAdReady();
            }
        }
        AdEventLogger.logRewardAdShowResult(shown);
        return shown;
    }
}
