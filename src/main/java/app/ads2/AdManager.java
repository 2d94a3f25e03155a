/*
 * Turns entries of the cloud config's "ad" section into banner, interstitial, native and rewarded
 * ad objects through an ordered list of parsers, caches them by config id, and forwards activity
 * lifecycle events to the parsers and cached ads. init or initWithParsers must run first: it
 * stores the application context, registers an ActivityTracker, builds the parser list and loads
 * the config, which resets the caches. Each lookup tries the fallback config object before the raw
 * one, and the first parser that returns a non-null object wins. onDestroy drops every cached ad,
 * so later lookups rebuild them from config.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import app.ad.banner.BannerAdBase;
import app.ad.banner.BannerAdListener;
import app.ad.banner.DualBannerAd;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ads.ad.interstitial.OrientedInterstitialAd;
import app.ad.nativead.NativeAdBase2;
import app.ad.reward.RewardAdBase;
import app.ad.reward.RewardAdListener;
import app.ads.AdEventLogger;
import app.cloudconfig.CloudConfig;
import com.utility.ad.parser.AdParser;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
    /**
     * Banner cache keyed by config id, filled by loadAdView, replaced by loadConfig and emptied by
     * onDestroy.
     */
    private static HashMap<String, BannerAdBase> adViews;
    /**
     * Interstitial cache keyed by config id, with the same lifetime as the banner cache.
     */
    private static HashMap<String, InterstitialAd2> interstitialAds;
    private static HashMap<String, NativeAdBase2> nativeAds;
    /**
     * Single shared rewarded ad, built lazily from the "_rewarded" entry and set back to null by
     * onDestroy.
     */
    private static RewardAdBase rewardedAd;
    private static Context appContext;
    private static ActivityTracker lifecycleTracker;
    public static ArrayList<String> keys = new ArrayList<>();
    public static int rewardedPosition;
    /**
     * Holds the position argument of the latest showInterstitial call that found an ad.
     */
    public static int interstitialPosition;
    /**
     * Holds the position argument of the latest showAdView call that found a banner.
     */
    public static int adViewPosition;
    /**
     * Raw "ad" object from the cloud config, read after the fallback object in every lookup.
     */
    private static JSONObject configJson;
    /**
     * Config-object form of "ad", consulted first by every lookup and allowed to be null.
     */
    private static JSONObject fallbackConfigJson;
    private static List<AdParser> adParsers;
    /**
     * Selects the branch in computeBannerHeight and getSmartBannerHeight; starts at 1.
     */
    private static int smartBannerMode = 1;
    /**
     * Width cap in dp for the adaptive height calculation; at Integer.MAX_VALUE the screen width
     * is always used.
     */
    private static int maxBannerWidth = Integer.MAX_VALUE;

    /**
     * Returns null when the id is absent or its value is not a JSON object, because the
     * JSONException is swallowed.
     */
    private static JSONObject findConfigJson(String id) {
        JSONObject json = null;
        try {
            json = configJson.getJSONObject(id);
        } catch (JSONException ignore) {
        }
        return json;
    }

    /**
     * appContext stays null until init or initWithParsers runs, so every guarded method fails fast
     * before setup.
     */
    private static void checkInitialized() {
        if (appContext == null) {
            throw new NullPointerException("AdManager must init first");
        }
    }

    /**
     * Builds the rewarded ad before notifying the parsers, then passes the event to the banners
     * cached so far. Like the other lifecycle forwarders, it reads adParsers and the caches
     * directly, so it requires init to have run.
     */
    public static void onCreate(Activity context) {
        ensureRewardedAd();
        for (AdParser parser : adParsers) {
            parser.onCreate(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityCreated(context);
        }
    }

    public synchronized static void init(Context context, CloudConfig config) {
        appContext = context.getApplicationContext();
        // Passes the original context rather than the application context so the tracker starts
        // with that activity when one is given.
        lifecycleTracker = new ActivityTracker(context);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleTracker);
        }
        // Parsers are loaded by reflection; parsers whose classes are missing are skipped silently
        String[] parserClassList = {
                "com.utility.ad.parser.PriorityAdParser",
                "com.utility.ad.adclony.AdClonyAdParser",
                "com.utility.ad.applovin.ApplovinAdParser",
                "com.utility.ad.applovin.MaxMediationAdParser",
                "com.utility.ad.chartboost.ChartboostAdParser",
                "com.utility.ad.facebook.FacebookAdParser",
                "com.utility.ad.google.GoogleAdAdParser",
                "com.utility.ad.googlenative.GoogleNativeAdParser",
                "com.utility.ad.mopub.MopubAdParser",
                "com.utility.ad.smaato.SmaatoAdParser",
                "com.utility.ad.tiktok.TikTokAdParser",
                "com.utility.ad.unity.UnityAdParser",
                "com.utility.ad.vungle.VungleAdParser",
        };
        adParsers = new ArrayList<>();
        // The order of this list becomes the parser precedence, since the create methods return
        // the first non-null result.
        for (String className : parserClassList) {
            try {
                Class<?> aClass = Class.forName(className);
                Object object = aClass.getDeclaredConstructor().newInstance();
                // Classes that load but do not implement AdParser are dropped without a log line.
                if (object instanceof AdParser) {
                    AdParser parser = ((AdParser) object);
                    if (parser.isSatisfied()) {
                        adParsers.add(parser);
                    } else {
                        AdEventLogger.logDebug(String.format("failed to load parser %s, status: %s", className, parser.getStatus()));
                    }
                }
            } catch (ClassNotFoundException ignore) {
            } catch (NoSuchMethodException e) {
                AdEventLogger.logDebug(String.format("failed to load parser %s, can't find method isSatisfied() or constructor", className));
            } catch (IllegalAccessException | InstantiationException e) {
                AdEventLogger.logDebug(String.format("failed to load parser %s, can't execute constructor", className));
            } catch (InvocationTargetException e) {
                AdEventLogger.logDebug(String.format("failed to load parser %s, can't execute isSatisfied()", className));
            }
        }
        // Config loads last, after the parser list exists, because the debug log prints each
        // parser's status.
        loadConfig(config);
    }

    /**
     * Same setup as init, but the caller supplies the parsers in precedence order; a null or empty
     * list leaves no parsers, so every create method logs and returns null.
     */
    public synchronized static void initWithParsers(Context context, CloudConfig config, List<AdParser> parsers) {
        appContext = context.getApplicationContext();
        lifecycleTracker = new ActivityTracker(context);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleTracker);
        }
        adParsers = new ArrayList<>();
        if (parsers != null && !parsers.isEmpty()) {
            for (AdParser parser : parsers) {
                if (parser.isSatisfied()) {
                    adParsers.add(parser);
                } else {
                    AdEventLogger.logDebug(String.format("failed to load parser %s, status: %s", parser.getClass().getName(), parser.getStatus()));
                }
            }
        }
        loadConfig(config);
    }

    /**
     * Builds the rewarded ad if needed; when no "_rewarded" entry yields one, the listener is
     * silently dropped.
     */
    public static void setRewardListener(RewardAdListener rewardListener) {
        ensureRewardedAd();
        if (rewardedAd != null) {
            rewardedAd.setListener(rewardListener);
        }
    }

    /**
     * Replaces the caches with new maps, so ads built earlier are forgotten without lifecycle
     * calls; rewardedAd is not reset here.
     */
    private static void loadConfig(CloudConfig config) {
        adViews = new HashMap<>();
        interstitialAds = new HashMap<>();
        nativeAds = new HashMap<>();
        configJson = config.getRawObject("ad");
        fallbackConfigJson = config.getConfigObject("ad");
        // Detailed status logging depends on the debug flag of the singleton in the app.ads
        // package, not on anything in this class.
        if (app.ads.AdManager.getInstance().isDebug()) {
            StringBuilder builder = new StringBuilder("Inner AdManager in ConfigUtility Library\n");
            builder.append("VERSION: ");
            builder.append("1.2.25");
            builder.append('\n');
            for (AdParser parser : adParsers) {
                builder.append(parser.getStatus()).append('\n');
            }
            AdEventLogger.logDebug(builder.toString());
        }
    }

    /**
     * An id that yields no banner does nothing and leaves adViewPosition unchanged. The listener
     * is set before showIn so events raised during showing reach it.
     */
    public static void showAdView(String id, ViewGroup view, BannerAdListener listener, int position) {
        BannerAdBase adView = loadAdView(id);
        if (adView != null) {
            adViewPosition = position;
            adView.setListener(listener);
            adView.showIn(view);
        }
    }

    /**
     * May throw IllegalArgumentException through loadInterstitialAd when the id is in neither
     * config.
     */
    public static boolean showInterstitial(String id, int position) {
        InterstitialAd2 ad = loadInterstitialAd(id);
        if (ad != null) {
            interstitialPosition = position;
            return ad.tryShowAd();
        }
        return false;
    }

    public synchronized static InterstitialAd2 createInterstitialAd(JSONObject json) {
        checkInitialized();
        for (AdParser parser : adParsers) {
            InterstitialAd2 ad = parser.parseInterstitialAd(json);
            if (ad != null) {
                // With "_orient" true, the same parser parses the JSON a second time to obtain a
                // separate instance. Both instances are paired with the orientation current at
                // creation time, not at show time.
                if (json.optBoolean("_orient")) {
                    InterstitialAd2 ad2 = parser.parseInterstitialAd(json);
                    int orientation = appContext.getResources().getConfiguration().orientation;
                    return new OrientedInterstitialAd(orientation, ad, ad2);
                }
                return ad;
            }
        }
        AdEventLogger.logDebug("Unknow Interstitial define: " + json);
        return null;
    }

    /**
     * Same lookup as findConfigJson, but tolerates a null fallback object.
     */
    private static JSONObject getFallbackConfig(String id) {
        if (fallbackConfigJson == null) {
            return null;
        } else {
            JSONObject json;
            try {
                json = fallbackConfigJson.getJSONObject(id);
            } catch (JSONException e) {
                json = null;
            }
            return json;
        }
    }

    /**
     * After onDestroy nulls the field, the next onCreate or setRewardListener rebuilds the ad.
     */
    private static void ensureRewardedAd() {
        if (rewardedAd == null) {
            rewardedAd = loadRewardedAd("_rewarded");
        }
    }

    /**
     * The first parser in list order that recognises the JSON supplies the ad; otherwise it logs
     * and returns null.
     */
    public synchronized static RewardAdBase createRewardedAd(JSONObject json) {
        checkInitialized();
        for (AdParser parser : adParsers) {
            RewardAdBase ad = parser.parseRewardedAd(json);
            if (ad != null) {
                return ad;
            }
        }
        AdEventLogger.logDebug("Unknown Rewarded Ad define: " + json);
        return null;
    }

    /**
     * Native ads are built here but never put into nativeAds by this method.
     */
    public synchronized static NativeAdBase2 createNativeAd(JSONObject json) {
        checkInitialized();
        for (AdParser parser : adParsers) {
            NativeAdBase2 nativeAd = parser.parseNativeAd(json);
            if (nativeAd != null) {
                return nativeAd;
            }
        }
        AdEventLogger.logDebug("Unknown Native Ad define: " + json);
        return null;
    }

    /**
     * Failed lookups are not cached, so each call with an unknown id parses again and logs again.
     * Successful ones are returned from the cache until loadConfig or onDestroy resets it.
     */
    public synchronized static BannerAdBase loadAdView(String id) {
        checkInitialized();
        if (adViews.containsKey(id)) {
            return adViews.get(id);
        } else {
            AdEventLogger.logDebug("create adview: " + id);
            BannerAdBase adView = null;
            JSONObject fallback = getFallbackConfig(id);
            if (fallback != null) {
                adView = createAdView(fallback);
            }
            // A fallback entry that no parser accepts falls through to the raw config entry.
            if (adView == null) {
                JSONObject json = findConfigJson(id);
                adView = createAdView(json);
            }
            if (adView != null) {
                adViews.put(id, adView);
                return adView;
            }
            return null;
        }
    }

    public synchronized static BannerAdBase createAdView(JSONObject json) {
        checkInitialized();
        for (AdParser parser : adParsers) {
            BannerAdBase adView = parser.parseAdView(json);
            if (adView != null) {
                if (json.optBoolean("_orient")) {
                    BannerAdBase adView2 = parser.parseAdView(json);
                    int orientation = appContext.getResources().getConfiguration().orientation;
                    return new DualBannerAd(orientation, adView, adView2);
                } else {
                    return adView;
                }
            }
        }
        AdEventLogger.logDebug("Unknow Adview define: " + json);
        return null;
    }

    /**
     * Unlike banners, a missing raw entry throws unless a fallback entry existed. For example, an
     * id found in neither config throws IllegalArgumentException. An id found only in the fallback
     * but accepted by no parser returns null.
     */
    public synchronized static InterstitialAd2 loadInterstitialAd(String id) {
        checkInitialized();
        if (interstitialAds.containsKey(id)) {
            return interstitialAds.get(id);
        } else {
            AdEventLogger.logDebug("create interad: " + id);
            InterstitialAd2 interstitialAd = null;
            JSONObject fallback = getFallbackConfig(id);
            if (fallback != null) {
                interstitialAd = createInterstitialAd(fallback);
            }
            if (interstitialAd == null) {
                JSONObject json = findConfigJson(id);
                if (json == null) {
                    if (fallback != null) {
                        return null;
                    }
                    throw new IllegalArgumentException("Illegal key: " + id);
                }
                interstitialAd = createInterstitialAd(json);
            }
            if (interstitialAd != null) {
                interstitialAds.put(id, interstitialAd);
                return interstitialAd;
            }
            return null;
        }
    }

    public static int getSmartBannerMode() {
        return smartBannerMode;
    }

    /**
     * Get banner height: in adaptive banner mode the largest adaptive banner height of all parsers,
     * otherwise a constant value
     *
     * @return banner height in adaptive banner mode or constant value
     */
    public static int getSmartBannerHeight() {
        // Outside mode 6 a fixed height is used; the low height is allowed only if every parser
        // supports it, and an empty parser list counts as all supporting it.
        if (smartBannerMode != 6) {
            boolean supportAll = true;
            for (AdParser parser : adParsers) {
                if (!parser.supportLowSmartBanner()) {
                    supportAll = false;
                    break;
                }
            }
            return computeBannerHeight(supportAll);
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts the screen width to dp; for example, 1080 px at density 2.75 gives 392 dp,
        // which is then capped by maxBannerWidth.
        int physicWidth = (int) (metrics.widthPixels / metrics.density);
        int width = Math.min(maxBannerWidth, physicWidth);
        int height = -1;
        for (AdParser parser : adParsers) {
            // Each parser's height in dp is scaled to pixels and the largest is kept. For example,
            // 60 dp at density 2.75 gives 165 px.
            height = Math.max(height, (int) (parser.getAdaptiveBannerHeight(width) * metrics.density));
        }
        // With no parsers, or only negative heights, it stays at -1 and falls back to the fixed
        // height without the low option.
        return height < 0 ? computeBannerHeight(false) : height;
    }

    /**
     * Get maximum banner width in dp used to calculate the adaptive banner height
     *
     * @return Maximum banner width adaptive/anchored mode
     */
    public static int getMaxBannerWidth() {
        return maxBannerWidth;
    }

    /**
     * Calculate banner height based on "phone screen height" and "isSmartBanner"
     *
     * @param isSmartBanner whether the low banner height may be used on short screens
     * @return banner height physic pixel
     */
    public static int computeBannerHeight(boolean isSmartBanner) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Screen height in dp drives the choice. For example, 2400 px at density 3 gives 800 dp,
        // which is over 720, so the result is 90 × 3 = 270 px. A screen of 360 dp with
        // isSmartBanner true gives 32 dp instead.
        int dpHeight = (int) (metrics.heightPixels / metrics.density);
        switch (smartBannerMode) {
            case 3:
            case 5:
                return (int) (90 * metrics.density);
            case 1:
            case 6:
                if (dpHeight > 720) {
                    return (int) (90 * metrics.density);
                } else if (dpHeight < 400 && isSmartBanner) {
                    return (int) (32 * metrics.density);
                }
            // Modes 1 and 6 reach this point by fall-through when neither height rule matches. For
            // example, a 600 dp screen gets 50 dp.
            case 2:
            case 4:
            default:
                return (int) (50 * metrics.density);
        }
    }

    public static boolean isRewardedReady() {
        return rewardedAd != null && rewardedAd.isAdReady();
    }

    /**
     * Does not build the rewarded ad, so it returns false until onCreate or setRewardListener has
     * created one.
     */
    public static boolean showRewarded() {
        return rewardedAd != null && rewardedAd.tryShowAd();
    }

    /**
     * Parsers are notified before the ads they produced; unlike onStart and onStop, this also
     * reaches interstitial, rewarded and native ads.
     */
    public static void onResume(Activity context) {
        for (AdParser parser : adParsers) {
            parser.onResume(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityResumed(context);
        }
        for (InterstitialAd2 interstitialAd : interstitialAds.values()) {
            interstitialAd.onActivityResumed(context);
        }
        if (rewardedAd != null) {
            rewardedAd.onActivityResumed(context);
        }
        for (NativeAdBase2 nativeAd : nativeAds.values()) {
            nativeAd.onActivityResumed(context);
        }
    }

    public static void onStart(Activity context) {
        for (AdParser parser : adParsers) {
            parser.onStart(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityStarted(context);
        }
    }

    public static void onPause(Activity context) {
        for (AdParser parser : adParsers) {
            parser.onPause(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityPaused(context);
        }
        for (InterstitialAd2 interstitialAd : interstitialAds.values()) {
            interstitialAd.onActivityPaused(context);
        }
        if (rewardedAd != null) {
            rewardedAd.onActivityPaused(context);
        }
        for (NativeAdBase2 nativeAd : nativeAds.values()) {
            nativeAd.onActivityPaused(context);
        }
    }

    public static void onStop(Activity context) {
        for (AdParser parser : adParsers) {
            parser.onStop(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityStopped(context);
        }
    }

    /**
     * The first parser that consumes the event stops the loop, so later parsers are not asked.
     */
    public static boolean onBackPressed() {
        for (AdParser parser : adParsers) {
            if (parser.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * After notifying everything, it drops all cached ads and the rewarded ad, so the next loads
     * rebuild them from config. This runs for whatever activity the caller forwards.
     */
    public static void onDestroy(Activity context) {
        for (AdParser parser : adParsers) {
            parser.onDestroy(context);
        }
        for (BannerAdBase view : adViews.values()) {
            view.onActivityDestroyed(context);
        }
        for (InterstitialAd2 interstitialAd : interstitialAds.values()) {
            interstitialAd.onActivityDestroyed(context);
        }
        if (rewardedAd != null) {
            rewardedAd.onActivityDestroyed(context);
        }
        for (NativeAdBase2 nativeAd : nativeAds.values()) {
            nativeAd.onActivityDestroyed(context);
        }
        adViews.clear();
        interstitialAds.clear();
        rewardedAd = null;
        nativeAds.clear();
    }

    /**
     * Get application context
     *
     * @return Application context
     */
    public synchronized static Context getContext() {
        checkInitialized();
        return appContext;
    }

    public static Activity getCurrentActivity() {
        // Returns null before init, since no tracker exists yet.
        return lifecycleTracker == null ? null : lifecycleTracker.getActivity();
    }

    /**
     * Assigns the shared field directly. If neither the fallback nor the raw entry yields an ad,
     * it returns null rather than throwing, so the next ensureRewardedAd call tries again.
     */
    private static synchronized RewardAdBase loadRewardedAd(String id) {
        checkInitialized();
        if (rewardedAd != null) {
            return rewardedAd;
        } else {
            AdEventLogger.logDebug("create rewarded ad: " + id);
            JSONObject fallback = getFallbackConfig(id);
            if (fallback != null) {
                rewardedAd = createRewardedAd(fallback);
            }
            if (rewardedAd == null) {
                JSONObject json = findConfigJson(id);
                if (json == null) {
                    return null;
                }
                rewardedAd = createRewardedAd(json);
            }
            return rewardedAd;
        }
    }
}
