/*
 * Turns ad and remote-config lifecycle calls into named analytics events with string parameters.
 * It sends them to Flurry or, when AdManager's debug flag is set, writes them to the Android log
 * instead. Each public method picks a fixed event name and builds a parameter map. Ad events
 * funnel through logAdEvent, and every event with parameters passes through logEvent, which reads
 * the debug flag on each call. Two static flags limit the first-show events to one of each kind.
 */
package app.ads;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class AdEventLogger {

    /**
     * Set by logFirstShowRequest and never reset in this class, so each first-show event goes out
     * at most once while the class stays loaded.
     */
    static boolean interFirstShowSent;
    static boolean rewardedFirstShowSent;

    public static void logConfigUpdateCalled() {
        String event = "ConfigUDCalled";

        logConfigEvent(event);
    }

    /**
     * A result of 0 is reported as "success" and any other code as "failed", with the raw code
     * kept too; e.g. result -3 with time 1200 gives result=failed, errcode=-3, time=1200.
     */
    public static void logConfigUpdateResult(int result, long time) {
        String event = "ConfigUDResult";
        HashMap<String, String> params = new HashMap<>();
        params.put("result", result == 0 ? "success" : "failed");
        params.put("errcode", String.valueOf(result));
        params.put("time", String.valueOf(time));

        logEvent(event, params);
    }

    public static void logConfigStamp(String timestamp) {
        String event = "ConfigStamp";
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp);

        logEvent(event, params);
    }

    public static void logBannerAdFailed(String id, int level) {
        String event = "BannerAdFailed";

        logAdEvent(event, id, level, null);
    }

    public static void logBannerAdClick(String id, int level, int place) {
        String event = "BannerAdClick";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    /**
     * Folds id and level into one "id_level" value, e.g. id "banner1" with level 2 gives
     * "banner1_2". Place is added only when non-null: the request, success and failed methods pass
     * null, while the click and impression methods pass their int as a string.
     */
    private static void logAdEvent(String event, String id, int level, String place) {
        HashMap<String, String> params = new HashMap<>();
        String idLevel = String.format("%s_%d", id, level);
        params.put("id_level", idLevel);

        if (place != null) {
            params.put("place", place);
        }

        logEvent(event, params);
    }

    /**
     * In debug mode nothing reaches Flurry; the event name and the map's toString go to logDebug,
     * which checks the same flag again and so prints the line.
     */
    private static void logEvent(String event, HashMap<String, String> params) {
        if (AdManager.getInstance().isDebug()) {
            String toPrint = String.format("%s: %s", event, params.toString());
            logDebug(toPrint);
        } else {
            FlurryAgent.logEvent(event, params);
        }
    }

    /**
     * Chooses the event by the flag for the requested kind, with interstitial=false meaning
     * rewarded. A repeat call for a kind already sent returns before logging, while the other kind
     * is unaffected.
     */
    public static void logFirstShowRequest(boolean interstitial) {
        String event;
        if (interstitial && !interFirstShowSent) {
            interFirstShowSent = true;
            event = "InterAdFirstShowRequest";
        } else if (!interstitial && !rewardedFirstShowSent) {
            rewardedFirstShowSent = true;
            event = "RewardedAdFirstShowRequest";
        } else {
            return;
        }

        logTimedEvent(event);
    }

    public static void logConfigUpdateRequest() {
        String event = "ConfigUDRequest";

        logConfigEvent(event);
    }

    public static void logConfigLibraryVersion(String version) {
        String event = "ConfigLibraryVersion";
        HashMap<String, String> params = new HashMap<>();
        params.put("version", version);

        logEvent(event, params);
    }

    public static void logBannerAdRequest(String id, int level) {
        String event = "BannerAdRequest";

        logAdEvent(event, id, level, null);
    }

    public static void logBannerAdImpression(String id, int level, int place) {
        String event = "BannerAdImpression";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    /**
     * The boolean is sent as the string "true" or "false", the same shape the other check and show
     * result methods use.
     */
    public static void logInterAdCheckResult(boolean success) {
        String event = "InterAdCheckResult";
        HashMap<String, String> params = new HashMap<>();
        String result = String.valueOf(success);
        params.put("result", result);

        logEvent(event, params);
    }

    /**
     * Reports the config uptime divided by 1000 with integer truncation, e.g. 65432 becomes "65".
     * This needs AdManager.initialize to have run first, because getConfig() returns null until
     * then.
     */
    private static void logTimedEvent(String event) {
        long timeElapsed = AdManager.getInstance().getConfig().getUptime() / 1000L;
        HashMap<String, String> params = new HashMap<>();
        String strParam = String.valueOf(timeElapsed);
        params.put("time_elapsed", strParam);

        logEvent(event, params);
    }

    public static void logBannerAdSuccess(String id, int level) {
        String event = "BannerAdSuccess";

        logAdEvent(event, id, level, null);
    }

    public static void logInterAdClick(String id, int level, int place) {
        String event = "InterAdClick";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logInterAdShowResult(boolean success) {
        String event = "InterAdShowResult";
        HashMap<String, String> params = new HashMap<>();
        String result = String.valueOf(success);
        params.put("result", result);

        logEvent(event, params);
    }

    /**
     * Same debug split as logEvent, but the event carries no parameters; only the config-update
     * called and request events use it.
     */
    private static void logConfigEvent(String event) {
        if (AdManager.getInstance().isDebug()) {
            logDebug(event);
        } else {
            FlurryAgent.logEvent(event);
        }
    }

    public static void logInterAdFailed(String id, int level) {
        String event = "InterAdFailed";

        logAdEvent(event, id, level, null);
    }

    public static void logInterAdImpression(String id, int level, int place) {
        String event = "InterAdImpression";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logRewardAdCheckResult(boolean success) {
        String event = "RewardAdCheckResult";
        HashMap<String, String> params = new HashMap<>();
        String result = String.valueOf(success);
        params.put("result", result);

        logEvent(event, params);
    }

    /**
     * Prints under the tag "ADUNION" only in debug mode, so calls made outside debug produce no
     * output.
     */
    public static void logDebug(String message) {
        if (AdManager.getInstance().isDebug()) {
            Log.d("ADUNION", message);
        }
    }

    public static void logInterAdRequest(String id, int level) {
        String event = "InterAdRequest";

        logAdEvent(event, id, level, null);
    }

    public static void logNativeAdClick(String id, int level, int place) {
        String event = "NativeAdClick";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logRewardAdShowResult(boolean success) {
        String event = "RewardAdShowResult";
        HashMap<String, String> params = new HashMap<>();
        String result = String.valueOf(success);
        params.put("result", result);

        logEvent(event, params);
    }

    public static void logInterAdSuccess(String id, int level) {
        String event = "InterAdSuccess";

        logAdEvent(event, id, level, null);
    }

    public static void logNativeAdImpression(String id, int level, int place) {
        String event = "NativeAdImpression";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logNativeAdFailed(String id, int level) {
        String event = "NativeAdFailed";

        logAdEvent(event, id, level, null);
    }

    public static void logRewardedAdClick(String id, int level, int place) {
        String event = "RewardedAdClick";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logNativeAdRequest(String id, int level) {
        String event = "NativeAdRequest";

        logAdEvent(event, id, level, null);
    }

    public static void logRewardedAdImpression(String id, int level, int place) {
        String event = "RewardedAdImpression";

        logAdEvent(event, id, level, String.valueOf(place));
    }

    public static void logNativeAdSuccess(String id, int level) {
        String event = "NativeAdSuccess";

        logAdEvent(event, id, level, null);
    }

    public static void logRewardedAdFailed(String id, int level) {
        String event = "RewardedAdFailed";

        logAdEvent(event, id, level, null);
    }

    public static void logRewardedAdRequest(String id, int level) {
        String event = "RewardedAdRequest";

        logAdEvent(event, id, level, null);
    }

    /**
     * Like the other request, success and failed methods, this sends only id_level and no place.
     */
    public static void logRewardedAdSuccess(String id, int level) {
        String event = "RewardedAdSuccess";

        logAdEvent(event, id, level, null);
    }

}
