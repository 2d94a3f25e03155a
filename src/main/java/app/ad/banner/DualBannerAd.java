/*
 * Wraps a portrait and a landscape banner and uses an AdSwitcher built from the orientation to
 * pick which one is active. showIn has the switcher show and return one child, getActiveAd asks it
 * again without showing, and network, unit id, description and validity all come from that active
 * child. Both children report to one forwarder that passes clicks from either but drops load
 * results from the inactive one. Created, started, stopped and destroyed events reach both
 * children, while paused and resumed reach only the active one.
 */
package app.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import app.ads.AdEventLogger;
import app.ads2.base.AdSwitcher;

/**
 * Dual banner ad, include portrait banner and landscape banner
 */
public class DualBannerAd extends BannerAdBase {

    private final BannerAdBase portraitAd;
    private final BannerAdBase landscapeAd;

    private final AdSwitcher switcher;

    @Override
    public String describe() {
        return getActiveAd().describe();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        this.portraitAd.onActivityCreated(activity);
        this.landscapeAd.onActivityCreated(activity);
    }

    private BannerAdListener listener = null;
    /**
     * Load results pass only when they come from the active child or, if that child is a
     * PriorityBannerAd, from any ad nested in it, because PriorityBannerAd reports success with
     * the nested ad rather than with itself.
     */
    private final BannerAdListener forwarder = new BannerAdListener() {

        @Override
        public void onClick(BannerAdBase ad) {
            if (listener != null) {
                listener.onClick(ad);
            }

        }

        @Override
        public void onFailure(BannerAdBase ad) {
            if (!isActiveAd(ad)) {
                return;
            }
            if (listener != null) {
                listener.onFailure(ad);
            }

        }

        @Override
        public void onSuccess(BannerAdBase ad) {
            if (!isActiveAd(ad)) {
                return;
            }
            if (listener != null) {
                listener.onSuccess(ad);
            }
        }

        boolean isActiveAd(BannerAdBase ad) {
            BannerAdBase shown = getActiveAd();
            if (ad == shown) {
                return true;
            }
            if (shown instanceof PriorityBannerAd) {
                PriorityBannerAd pad = (PriorityBannerAd) shown;
                return pad.containsAd(ad);
            }
            return false;
        }
    };

    private ViewGroup container;
    /**
     * The child last shown by showIn; destroyAd destroys it and clears this field, and the next
     * showIn destroys it before choosing again.
     */
    private BannerAdBase selectedAd = null;

    @Override
    public void showIn(ViewGroup container) {

        //destroy old one, if any
        if (selectedAd != null) {
            // Tears down the earlier child before another one is shown in a container.
            destroyAd();
        }
        // The first provider shows and returns the portrait child, the second the landscape child;
        // whichever the switcher returns becomes selectedAd.
        selectedAd = switcher.select(new AdSwitcher.AdProvider<BannerAdBase>() {
            @Override
            public BannerAdBase get() {
                portraitAd.showIn(container);
                return portraitAd;
            }
        }, new AdSwitcher.AdProvider<BannerAdBase>() {
            @Override
            public BannerAdBase get() {
                landscapeAd.showIn(container);
                return landscapeAd;
            }
        });
        this.container = container;
    }

    @Override
    public void setListener(BannerAdListener listener) {
        this.listener = listener;
        attachListener();
    }

    private void attachListener() {
        // Both ads get the forwarder, which drops the events of the one not active.
        portraitAd.setListener(forwarder);
        landscapeAd.setListener(forwarder);
    }

    @Override
    public String getUnitId() {
        return getActiveAd().getUnitId();
    }

    @Override
    public void setVisibility(int visibility) {
        // Both get the same visibility, so either one shows alike once active.
        portraitAd.setVisibility(visibility);
        landscapeAd.setVisibility(visibility);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        portraitAd.onActivityStarted(activity);
        landscapeAd.onActivityStarted(activity);
    }

    /**
     * Same choice as showIn, but the providers only return the child, so this can be called
     * repeatedly without showing anything.
     */
    public BannerAdBase getActiveAd() {
        return switcher.select(new AdSwitcher.AdProvider<BannerAdBase>() {
            @Override
            public BannerAdBase get() {
                return portraitAd;
            }
        }, new AdSwitcher.AdProvider<BannerAdBase>() {
            @Override
            public BannerAdBase get() {
                return landscapeAd;
            }
        });
    }

    @Override
    public AdNetwork getNetwork() {
        return getActiveAd().getNetwork();
    }

    public DualBannerAd(int orientation, BannerAdBase portrait, BannerAdBase landscape) {
        this.portraitAd = portrait;
        this.landscapeAd = landscape;
        this.switcher = new AdSwitcher(orientation);
        // Logs both children's hash codes so later debug output can tell them apart.
        AdEventLogger.logDebug(String.format("banner port:%d,land%d", portrait.hashCode(), landscape.hashCode()));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        BannerAdBase cur = getActiveAd();
        cur.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        BannerAdBase cur = getActiveAd();
        cur.onActivityResumed(activity);
    }

    @Override
    public boolean isValid() {
        return getActiveAd().isValid();
    }

    @Override
    public void destroyAd() {
        // Guarded, so calling it before any showIn or twice in a row does nothing.
        if (selectedAd != null) {
            selectedAd.destroyAd();
            selectedAd = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        portraitAd.onActivityStopped(activity);
        landscapeAd.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        portraitAd.onActivityDestroyed(activity);
        landscapeAd.onActivityDestroyed(activity);
    }
}
