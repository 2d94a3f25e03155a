/*
 * Base for native ads that carries an index and no-op activity lifecycle hooks, which wrappers
 * forward and subclasses override.
 */
package app.ad.nativead;

import android.app.Activity;

import app.ads2.base.AdBase;

/**
 * Base class for native ad
 */
public abstract class NativeAdBase2 extends AdBase {

    protected int index;

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
