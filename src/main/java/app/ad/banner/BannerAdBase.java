/*
 * Base for banner ads that sit in a view container and receive host activity lifecycle events
 * through no-op hooks that subclasses override. Subclasses place their view with attachView, which
 * remembers the one container holding it and logs an impression on each add, and take it out with
 * detachView.
 */
package app.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdEventLogger;
import app.ads2.AdManager;
import app.ads2.base.AdBase;

/**
 * base class for banner ad
 */
public abstract class BannerAdBase extends AdBase {

    /**
     * Slot in a priority list, set by PriorityBannerAd from the list index and passed to
     * impression and other log calls.
     */
    protected int position;

    private ViewGroup container;

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract boolean isValid();

    public abstract void setVisibility(int visibility);

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public abstract void showIn(ViewGroup container);

    public abstract void setListener(BannerAdListener listener);

    /**
     * Attaching again to the same container returns early, so no second add and no second
     * impression; moving to another container first removes the view from the old one.
     */
    protected void attachView(ViewGroup container, View view) {
        if (this.container != null) {
            if (this.container == container) {
                return;
            }
            this.container.removeView(view);
        }

        this.container = container;
        container.addView(view);

        AdEventLogger.logBannerAdImpression(getUnitId(), position, AdManager.adViewPosition);
    }

    /**
     * Does nothing when not attached, so calling it twice removes the view only once.
     */
    protected void detachView(View view) {
        if (container != null) {
            container.removeView(view);
            container = null;
        }
    }

    public abstract void destroyAd();


}
