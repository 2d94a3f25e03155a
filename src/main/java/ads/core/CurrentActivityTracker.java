/*
 * Tracks the activity most recently started or resumed, as Application lifecycle callbacks
 * registered by AdManager.initialize. A created activity is adopted only when none is tracked.
 * Destroying the tracked activity clears it, so getActivity can return null between activities.
 */
package ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    Activity currentActivity;

    /**
     * Seeds the tracked activity only when the given context is itself an Activity.
     */
    public CurrentActivityTracker(Context appContext) {
        if (appContext instanceof Activity) {
            this.currentActivity = (Activity) appContext;
        }
    }

    public Activity getActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (currentActivity == null) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
