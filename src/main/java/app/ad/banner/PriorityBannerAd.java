/*
 * Shows the first banner in a priority-ordered list that has loaded. Every child reports to one
 * forwarder, which records a per-child result in loadResults and reruns selectAd. switchTo then
 * destroys the previously active child and shows the new one in the stored container with the
 * stored visibility. Success is passed on only for the active child and makes isValid true;
 * failure is passed on, as this wrapper, only after every child has reported and none has been
 * shown. Lifecycle events reach only children that have already reported a result.
 */
package app.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import app.ads.AdEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Prioritized banner ad structure
 */
public class PriorityBannerAd extends BannerAdBase {

    private final List<BannerAdBase> ads;
    /**
     * Per-child load result: 1 after success, 0 after failure, absent while the child has not
     * reported.
     */
    private final Map<BannerAdBase, Integer> loadResults;

    /**
     * Set when the active child reports success and not reset anywhere in this class; isValid
     * returns it, and it blocks the all-failed report.
     */
    private boolean hasShown = false;

    @Override
    public AdNetwork getNetwork() {
        return activeAd == null ? AdNetwork.ADP_INNER : activeAd.getNetwork();
    }

    @Override
    public String describe() {
        return activeAd != null ? activeAd.describe() : "unknown";
    }

    @Override
    public void onActivityCreated(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityStarted(activity);
        }
        // Forgets the container and the active child without destroying them, so the next showIn
        // takes the full reselection path.
        container = null;
        activeAd = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityResumed(activity);
        }
    }

    @Override
    public boolean isValid() {
        return hasShown;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (BannerAdBase ad : loadResults.keySet()) {
            ad.onActivityDestroyed(activity);
        }
    }

    private BannerAdBase activeAd;

    private ViewGroup container;
    private BannerAdListener listener = null;

    private final BannerAdListener forwarder = new BannerAdListener() {

        @Override
        public void onClick(BannerAdBase ad) {
            if (listener != null) {
                listener.onClick(ad);
            }
        }

        @Override
        public void onFailure(BannerAdBase ad) {
            // A failure is recorded as 0 only if the child had no result yet or is no longer
            // valid, so a child that loaded and is still valid keeps its 1.
            Integer result = loadResults.get(ad);
            if (result == null || !ad.isValid()) {
                loadResults.put(ad, 0);
            }

            AdEventLogger.logDebug("banner failed in priority");

            selectAd();
            notifyAllFailed();
        }

        @Override
        public void onSuccess(BannerAdBase ad) {
            loadResults.put(ad, 1);
            // Reselecting before notifyShown means the success is passed on only if this child won
            // the selection; a lower-priority success while a higher one is active is recorded but
            // not reported.
            selectAd();
            notifyShown(ad);
        }
    };

    /**
     * Each child gets its list index as position, 0 for the highest priority; loadResults starts
     * empty.
     */
    public PriorityBannerAd(List<BannerAdBase> ads) {
        this.ads = new ArrayList<>(ads);
        loadResults = new ArrayMap<>(ads.size());

        for (int i = 0; i < this.ads.size(); i++) {
            this.ads.get(i).setPosition(i);
        }
    }

    /**
     * Kept so each newly active child receives the same visibility.
     */
    private int visibility = 0;

    /**
     * Destroys the old child first, then applies the remembered visibility, and shows the new
     * child only once showIn has supplied a container.
     */
    private void switchTo(BannerAdBase ad) {
        if (ad == activeAd) {
            return;
        }
        if (activeAd != null) {
            activeAd.destroyAd();
        }
        activeAd = ad;
        setVisibility(visibility);
        if (container != null) {
            activeAd.showIn(container);
        }

    }

    private void selectAd() {
        //choose target ad, preference from head to tail
        if (ads.size() == 0) {
            return;
        }
        int i;
        // Example: for children a, b, c with results {a:0, c:1}, a is skipped as failed, b as
        // unreported, and c at index 2 is chosen; with only {a:0} the loop ends at 3 and is
        // clamped to 2, which is c.
        for (i = 0; i < ads.size(); i++) {
            BannerAdBase ad = ads.get(i);
            if (!loadResults.containsKey(ad)) {
                continue;
            }
            if (loadResults.get(ad) != 0) {
                //success, break
                AdEventLogger.logDebug(String.format("show banner ad, idx:%d", i));
                break;
            }
        }
        // When no child has loaded, the last child is used, so some child is always active while
        // the list is non-empty.
        if (i >= ads.size()) {
            i = ads.size() - 1;
        }
        BannerAdBase ad = ads.get(i);
        switchTo(ad);

    }

    private void notifyShown(BannerAdBase ad) {
        if (ad != activeAd) {
            return;
        }
        hasShown = true;
        if (listener != null) {
            listener.onSuccess(ad);
        }
    }

    private void notifyAllFailed() {
        // Every child has reported only when the map holds as many entries as the list.
        if (loadResults.size() != ads.size()) {
            return;
        }
        if (hasShown) {
            return;
        }
        if (listener != null) {
            listener.onFailure(this);
        }
    }

    @Override
    public void showIn(ViewGroup container) {

        // If a container is already set or nothing is active, everything is torn down and
        // reselected; otherwise a child chosen while no container was set is shown now in the new
        // one.
        if (this.container != null || activeAd == null) {
            destroyAd();
            this.container = container;
            selectAd();
        } else {
            //use current ad view
            this.container = container;
            this.activeAd.showIn(container);
        }
    }

    @Override
    public void destroyAd() {

        // Needs both to be set; a child that became active with no container is left alive.
        if (container != null && activeAd != null) {
            activeAd.destroyAd();
            container = null;
            activeAd = null;
        }
    }

    @Override
    public void setListener(BannerAdListener listener) {
        this.listener = listener;
        for (BannerAdBase ad : ads) {
            ad.setListener(forwarder);
        }
    }

    @Override
    public String getUnitId() {
        return activeAd != null ? activeAd.getUnitId() : "";
    }

    @Override
    public void setVisibility(int visibility) {
        if (activeAd != null) {
            activeAd.setVisibility(visibility);
        }
        this.visibility = visibility;
    }

    /**
     * Identity search through the children that recurses into nested PriorityBannerAd lists.
     */
    boolean containsAd(BannerAdBase ad) {
        for (BannerAdBase child : ads) {
            if (child == ad) {
                return true;
            }
            if (child instanceof PriorityBannerAd) {
                PriorityBannerAd pad = (PriorityBannerAd) child;
                if (pad.containsAd(ad)) {
                    return true;
                }
            }
        }
        return false;
    }
}
