// Stand-in for the GameAnalytics-style game event tracker: records each event with android.util.Log.
package analytics.game.sdk;

import android.util.Log;

public final class GameTracker {
    private static final String TAG = "GameTracker";
    private static String customDimension;

    private GameTracker() {
    }

    public static void addDesignEvent(String eventId) {
        Log.i(TAG, "design " + eventId + " dimension " + customDimension);
    }

    public static void addDesignEvent(String eventId, double value) {
        Log.i(TAG, "design " + eventId + " = " + value + " dimension " + customDimension);
    }

    public static void setCustomDimension(String dimension) {
        customDimension = dimension;
    }

    public static void addResourceEvent(ResourceFlowType flowType, String currency, float amount, String itemType, String itemId) {
        Log.i(TAG, "resource " + flowType + " " + amount + " " + currency + " " + itemType + ":" + itemId);
    }
}
