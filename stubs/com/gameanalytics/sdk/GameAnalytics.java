// Stand-in for GameAnalytics (com.gameanalytics.sdk.GameAnalytics): records each event with android.util.Log.
package com.gameanalytics.sdk;

import android.util.Log;

public final class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    private static String customDimension;

    private GameAnalytics() {
    }

    public static void addDesignEvent(String eventId) {
        Log.i(TAG, "design " + eventId + " dimension " + customDimension);
    }

    public static void addDesignEvent(String eventId, double value) {
        Log.i(TAG, "design " + eventId + " = " + value + " dimension " + customDimension);
    }

    public static void setCustomDimension01(String dimension) {
        // Any value is kept here, whereas GameAnalytics accepts only values configured beforehand
        // as available custom dimensions.
        customDimension = dimension;
    }

    public static void addResourceEvent(GAResourceFlowType flowType, String currency, float amount, String itemType, String itemId) {
        Log.i(TAG, "resource " + flowType + " " + amount + " " + currency + " " + itemType + ":" + itemId);
    }
}
