/*
 * Keeps a reference to the activity that most recently started or resumed, by listening to
 * application lifecycle callbacks. The reference is cleared when that same activity is destroyed,
 * so getActivity returns null between the last tracked activity's destruction and the next start
 * or resume.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    Activity currentActivity;

    /**
     * If the constructor receives an Activity, it becomes the current one at once, so getActivity
     * has a value before any callback fires.
     */
    public ActivityTracker(Context context) {
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public Activity getActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation only fills an empty slot, so a new activity does not displace the tracked one
        // until it is started or resumed.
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by identity, so destroying a background activity leaves the tracked foreground
        // one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
