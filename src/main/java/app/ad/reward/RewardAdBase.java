/*
 * Base for reward ads that holds a priority index set by PriorityRewardAd and no-op activity
 * lifecycle hooks. It declares abstract readiness check, show attempt, listener, unit id and
 * description.
 */
package app.ad.reward;

import android.app.Activity;

/**
 * base class for reward ad
 */
public abstract class RewardAdBase {

    protected int index;

    public abstract String describe();

    public void setIndex(int index) {
        this.index = index;
    }

    public void onActivityCreated(Activity activity) {
    }

    public abstract void setListener(RewardAdListener listener);

    public abstract String getUnitId();

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public abstract boolean isAdReady();

    public abstract boolean tryShowAd();
}
