/*
 * Loads ad definitions from a ConfigReader and builds banner, interstitial, rewarded and native
 * ads by asking each loaded AdParser in list order. Banners and interstitials are cached per key,
 * and a single rewarded ad is kept. initialize must run first, because the create and get methods
 * throw until the application context is set. Activity lifecycle calls are passed on to the
 * parsers and cached ads, and a connectivity receiver lives on the Application. Network reports
 * can start a background host probe that reloads every cached ad, and all of this state is static
 * and shared across activities.
 */
package ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import lib.ads.core.event.AdListener;
import lib.ads.core.event.ConnectivityReceiver;
import lib.ads.core.interstitial.InterstitialAd;
import lib.ads.core.interstitial.OrientationInterstitialAd;
import lib.ads.core.nativead.NativeAd;
import lib.ads.core.rewarded.RewardedAd;
import lib.ads.core.rewarded.RewardedListener;
import lib.ads.core.banner.AdView;
import lib.ads.core.banner.AdViewListener;
import lib.ads.core.banner.OrientationAdView;
import lib.ads.config.ConfigReader;
import lib.ads.AdAnalytics;
import lib.ads.ActivityHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
	/**
	 * Prefix for internal keys; the rewarded ad is looked up under this prefix followed by
	 * "rewarded".
	 */
	private static final String EXTRA_KEY = "_";
	private static final String ADS_CONFIG = "ad";

	private static ConnectivityReceiver connectivityReceiver;
	public static ArrayList<String> adKeys =new ArrayList<>();
	private static HashMap<String,AdView> adViews;
	private static HashMap<String,InterstitialAd> interstitialAds;
	private static HashMap<String,NativeAd> nativeAds;
	private static HashMap<String,JSONObject> configByType;
	private static RewardedAd rewardedAd;
	private static JSONObject adConfig;
	private static JSONObject adSettings;
	/**
	 * adViewPosition and interstitialPosition are overwritten by showBanner and showInterstitial
	 * just before an ad is shown.
	 */
	public static int adViewPosition = 0;
	public static int interstitialPosition = 0;
	public static int rewardedPosition = 0;

	private static List<com.utility.ad.parser.AdParser> parsers;
	/**
	 * Set on the first onActivityCreate, so parser onCreate runs once for the process rather than
	 * once per activity.
	 */
	private static boolean parsersCreated = false;
	private static CurrentActivityTracker activityTracker;

	private static Context appContext;
	
	/**
	 * Chooses the sizing rules used by getBannerHeight and getSmartBannerHeight.
	 */
	private static int bannerMode = 1;
	private static int maxBannerWidth = Integer.MAX_VALUE;
	private static boolean adjustEnabled = false;
	private static AdListener listener = null;
	/**
	 * False until the first network report finishes; that first report only records status and
	 * never reloads ads.
	 */
	private static boolean networkChecked = false;
	/**
	 * Cleared by destroyAds; nothing here sets it back to true.
	 */
	private static boolean active = true;
	private static Callback callback = null;

	/**
	 * Returns the first non-null banner, trying parsers in list order. With "_orient" set, the
	 * same parser parses the config a second time, so the wrapper gets two separate instances plus
	 * the current orientation. Returns null and logs when no parser recognises the config.
	 */
	public static synchronized AdView createAdView(JSONObject config) {
		ensureInit();
		for (com.utility.ad.parser.AdParser parser: parsers) {
			AdView ad = parser.parseAdView(config);
			if (ad != null) {
				if (config.optBoolean("_orient")) {
					AdView vAd = parser.parseAdView(config);
					return new OrientationAdView(
							appContext.getResources().getConfiguration().orientation, ad, vAd);
				}
				return ad;
			}
		}
		AdAnalytics.log("Unknow Adview define: " + config);
		return null;
	}

	/**
	 * Returns null when the key is absent or not a JSON object, because the JSONException is
	 * swallowed.
	 */
	private static JSONObject getAdConfig(String type) {
		JSONObject config = null;
		try {
			config = adConfig.getJSONObject(type);
		} catch (JSONException e) {
		}
		return config;
	}

	public static void onActivityCreate(Activity activity) {
		if (!parsersCreated) {
			parsersCreated = true;
			for (com.utility.ad.parser.AdParser parser: parsers) {
				parser.onCreate(activity);
			}
		}
		// Unlike the parsers, every cached banner gets onCreate for each new activity.
		for (AdView adView: adViews.values()) {
			adView.onCreate(activity);
		}

		// The connectivity receiver is registered while none is, on the Application rather than
		// the activity, so it outlives individual activities until destroyAds.
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			activity.getApplication().registerReceiver(connectivityReceiver, intentFilter);
		}
	}

	/**
	 * Init ad manager, called before getAdView, resumeAds, pauseAds, destroyAds
	 */
	public static synchronized void initialize(Context context, ConfigReader configReader) {

		// The raw context goes to the tracker, so an Activity passed here becomes its first
		// current activity, while appContext always holds the application context.
		appContext = context.getApplicationContext();
		activityTracker = new CurrentActivityTracker(context);
		if (appContext instanceof Application) {
			Application application = (Application) appContext;
			application.registerActivityLifecycleCallbacks(activityTracker);
		}

		// Order matters: the create methods take the first parser that accepts a config, so names
		// earlier in this list win.
		String[] parserNames = new String[] {
				"com.utility.ad.parser.PriorityAdParser",
				/// AdColony
				"com.utility.ad.adclony.AdClonyAdParser",
				/// Fyber
				"com.utility.ad.fyber.FyberAdParser",
				/// InMobi
				"com.utility.ad.inmobi.InmobiAdParser",
				/// AppLovin
				"com.utility.ad.applovin.MaxMediationAdParser",
				/// Chartboost
				"com.utility.ad.chartboost.ChartboostAdParser",
				/// Facebook
				"com.utility.ad.facebook.FacebookAdParser",
				/// Google
				"com.utility.ad.google.GoogleAdAdParser",
				"com.utility.ad.googlenative.GoogleNativeAdParser",
				/// MoPub
				"com.utility.ad.mopub.MopubAdParser",
				/// Smaato
				"com.utility.ad.smaato.SmaatoAdParser",
				/// TikTok
				"com.utility.ad.tiktok.TikTokAdParser",
				/// UnityAds
				"com.utility.ad.unity.UnityAdParser",
				/// Vungle
				"com.utility.ad.vungle.VungleAdParser",
		};

		parsers = new ArrayList<>();
		for (String name: parserNames) {
			try {
				// Each parser needs a no-arg constructor. A class missing from the classpath is
				// skipped silently, and any other reflection failure is logged and skipped.
				Object parser = Class.forName(name).getDeclaredConstructor().newInstance();
				if (parser instanceof com.utility.ad.parser.AdParser) {
					com.utility.ad.parser.AdParser obj = (com.utility.ad.parser.AdParser) parser;
					// A parser whose isSatisfied is false is logged with its status and left out,
					// so it never sees configs or lifecycle calls.
					if (obj.isSatisfied()) {
						parsers.add((com.utility.ad.parser.AdParser) parser);
					} else {
						AdAnalytics.log(String.format("failed to load parser %s, status: %s", name, obj.getStatus()));
					}
				}
			} catch (ClassNotFoundException ignored) {
			} catch (NoSuchMethodException e) {
				AdAnalytics.log(String.format("failed to load parser %s, can't find method isSatisfied() or constructor", name));
			} catch (IllegalAccessException | InstantiationException e) {
				AdAnalytics.log(String.format("failed to load parser %s, can't execute constructor", name));
			} catch (InvocationTargetException e) {
				AdAnalytics.log(String.format("failed to load parser %s, can't execute isSatisfied()", name));
			}
		}

		initAdState(configReader);
	}

	/**
	 * Init ad manager, called before getAdView, resumeAds, pauseAds, destroyAds
	 */
	public static synchronized void initialize(Context context, ConfigReader configReader,  List<com.utility.ad.parser.AdParser> parsers) {

		appContext = context.getApplicationContext();
		activityTracker = new CurrentActivityTracker(context);
		if (appContext instanceof Application) {
			Application application = (Application) appContext;
			application.registerActivityLifecycleCallbacks(activityTracker);
		}

		// Caller-supplied parsers replace the reflective list. A null or empty list leaves no
		// parsers, so every create call then logs and returns null.
		AdManager.parsers = new ArrayList<>();
		if (parsers != null && !parsers.isEmpty()) {
			for (com.utility.ad.parser.AdParser obj: parsers) {
				if (obj.isSatisfied()) {
					AdManager.parsers.add(obj);
				} else {
					AdAnalytics.log(String.format("failed to load parser %s, status: %s", obj.getClass().getName(), obj.getStatus()));
				}
			}
		}

		initAdState(configReader);
	}

	public static void setListener(AdListener l) {
		listener = l;
	}

	/**
	 * Builds the rewarded ad lazily on first use; nothing is shown when no config yields one.
	 */
	public static void showRewarded(RewardedListener listener) {
		ensureRewardedLoaded();
		if (rewardedAd != null) {
			rewardedAd.show(listener);
		}
	}

	/**
	 * A "_config" array in settings takes precedence over one in config. Entries are indexed by
	 * their "type" string: a later duplicate replaces an earlier one, and entries without a type
	 * are skipped. A non-empty "group" setting is passed to analytics.
	 */
	private synchronized static void loadConfig(ConfigReader configReader) {
		AdManager.adConfig = configReader.getConfig(ADS_CONFIG);
		AdManager.adSettings = configReader.getSettings(ADS_CONFIG);

		// Cleared first because updateConfig can call this again.
		configByType.clear();
		JSONArray array = AdManager.adSettings.optJSONArray("_config");
		if (array == null) {
			array = AdManager.adConfig.optJSONArray("_config");
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					String type = obj.optString("type", "");
					if (type != null && !type.isEmpty()) {
						configByType.put(type, obj);
					}
				}
			}
		}
		if (AdManager.adSettings != null) {
			String group = AdManager.adSettings.optString("group", "");
			if (!group.equals("")) {
				AdAnalytics.setGroup(group);
			}
		}
	}

	/**
	 * Does nothing when no ad can be built for the key; the position is stored only when an ad
	 * exists.
	 */
	public static void showBanner(String key, ViewGroup adContainer, AdViewListener listener, int position) {
		AdView ad = getAdView(key);
		if (ad != null) {
			adViewPosition = position;
			ad.setListener(listener);
			ad.show(adContainer);
		}
	}

	/**
	 * Resolves four fixed host names and ORs one bit per host into the result: 1, 2, 4 and 8 in
	 * order. A bit is set whenever the lookup returns without throwing, since an InetAddress never
	 * equals a String. If only the first and third resolve, the result is 1 | 4 = 5; 0 means none
	 * resolved. Only the first lookup's failure goes unlogged.
	 */
	private static int probeNetworkHosts() {
		int result = 0;
		try {
			/// 1 - Google
			if (!"".equals(InetAddress.getByName("google.com"))) {
				result |= 1;
			}
		} catch (Exception ignored) {
		}

		try {
			/// 2 - Google ads
			if (!"".equals(InetAddress.getByName("googleads.g.doubleclick.net"))) {
				result |= 2;
			}
		} catch (Exception e) {
			AdAnalytics.log(e.toString());
		}

		try {
			/// 4 - AppLovin
			if (!"".equals(InetAddress.getByName("ms.applovin.com"))) {
				result |= 4;
			}
		} catch (Exception e) {
			AdAnalytics.log(e.toString());
		}

		try {
			/// 8 - AppLovin
			if (!"".equals(InetAddress.getByName("ms4.applovin.com"))) {
				result |= 8;
			}
		} catch (Exception e) {
			AdAnalytics.log(e.toString());
		}
		return result;
	}

	/**
	 * Runs on a new thread because the lookups block. The thread waits one second, probes the
	 * hosts and reports them with the transport flags. The first report only sets networkChecked.
	 * Each later report reloads every cached ad on the tracked activity's UI thread, but only when
	 * wifi or mobile is connected, at least one host resolved and an activity is tracked.
	 */
	private static void reportNetworkStatus(final boolean wifi, final boolean mobile) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);

					final boolean refresh = wifi || mobile;
					int networkStatus = probeNetworkHosts();
					AdAnalytics.reportNetwork(wifi, mobile, networkStatus);
					if (!networkChecked) {
						networkChecked = true;
						return;
					}
					if (refresh && networkStatus > 0 && getCurrentActivity() != null) {
						getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshAds();
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Works out whether wifi and cellular transports are connected, then hands off to
	 * reportNetworkStatus. Returns without reporting when there is no ConnectivityManager.
	 */
	public static void refreshNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return;
		// Before Lollipop only the per-type NetworkInfo query is available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			Boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();

			NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			Boolean mobileConnected = mobileNetInfo != null && mobileNetInfo.isConnected();
			reportNetworkStatus(wifiConnected, mobileConnected);
		} else {
			Network[] networks = cm.getAllNetworks ();

			boolean wifi = false;
			boolean mobile = false;
			for (int i = 0; i < networks.length; i++){
				NetworkInfo networkInfo = cm.getNetworkInfo (networks[i]);
				NetworkCapabilities cap = cm.getNetworkCapabilities (networks[i]);
				// A VPN network is ignored even if it reports another transport; both flags can
				// end up true when several networks are up.
				if (networkInfo != null && networkInfo.isConnected() && cap != null && !cap.hasTransport (NetworkCapabilities.TRANSPORT_VPN)) { // Skip VPN and null networks
					if (cap.hasTransport (NetworkCapabilities.TRANSPORT_WIFI)) {
						wifi = true;
					}
					if (cap.hasTransport (NetworkCapabilities.TRANSPORT_CELLULAR)) {
						mobile = true;
					}
				}
			}
			reportNetworkStatus(wifi, mobile);
		}
	}

	/**
	 * Native ads are not reloaded here, only banners, interstitials and the rewarded ad.
	 */
	private static void refreshAds() {
		for (AdView adView: adViews.values()) {
			adView.reload();
		}
		for (InterstitialAd ad: interstitialAds.values()) {
			ad.reload();
		}
		if (rewardedAd != null) {
			rewardedAd.reload();
		}
	}

	/**
	 * Returns false when no ad exists. It throws IllegalArgumentException through getInterstitial
	 * when the key is in neither settings nor config.
	 */
	public static boolean showInterstitial(String key, int position) {
		InterstitialAd ad = getInterstitial(key);
		if (ad != null) {
			interstitialPosition = position;
			return ad.show();
		}
		return false;
	}

	/**
	 * Converts the screen height to dp, picks a dp constant and returns it in pixels. With density
	 * 2 and 1280 px, the screen is 640 dp, which is at most 720, so mode 1 returns 50 * 2 = 100
	 * px. With compact set and a screen under 400 dp, it returns 32 * 2 = 64 px.
	 */
	public static int getBannerHeight(boolean compact) {
		DisplayMetrics dm = AdManager.getContext().getResources().getDisplayMetrics();
		int screenHeight = (int) (dm.heightPixels / dm.density);
		// modes 1 and 6 size the banner by screen height, modes 3 and 5 always use the tall banner
		if (bannerMode == 1 || bannerMode == 6) {
			if (screenHeight <= 720) {
				return (int) ((compact && screenHeight < 400 ? 32 : 50) * dm.density);
			}
			return (int) (90 * dm.density);
		}
		if (bannerMode == 3 || bannerMode == 5) {
			return (int) (90 * dm.density);
		}
		// Modes other than 1, 3, 5 and 6 use 50 dp.
		return (int) (50 * dm.density);
	}

	/**
	 * Same first-match and "_orient" rules as createAdView.
	 */
	public synchronized static InterstitialAd createInterstitial(JSONObject config) {
		ensureInit();
		for (com.utility.ad.parser.AdParser parser: parsers) {
			InterstitialAd ad = parser.parseInterstitialAd(config);
			if (ad != null) {
				if (config.optBoolean("_orient")) {
					InterstitialAd vAd = parser.parseInterstitialAd(config);
					return new OrientationInterstitialAd(
							appContext.getResources().getConfiguration().orientation, ad, vAd);
				}
				return ad;
			}
		}
		AdAnalytics.log("Unknow Interstitial define: " + config);
		return null;
	}

	/**
	 * Returns null when settings are not loaded, or the key is missing or not an object.
	 */
	private static JSONObject getAdSettings(String key) {
		if (adSettings == null) return null;
		JSONObject config = null;
		try {
			config = adSettings.getJSONObject(key);
		} catch (JSONException e) {
		}
		return config;
	}

	/**
	 * Calls onDestroy on the parsers and every cached ad, then empties the caches so later get
	 * calls build fresh ads. The connectivity receiver is then unregistered, and a failure there,
	 * such as when none was registered, is only logged.
	 */
	public static void destroyAds(Activity activity) {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			parser.onDestroy(activity);
		}

		for (AdView adView: adViews.values()) {
			adView.onDestroy(activity);
		}
		for (InterstitialAd ad: interstitialAds.values()) {
			ad.onDestroy(activity);
		}
		if (rewardedAd != null) {
			rewardedAd.onDestroy(activity);
		}
		for (NativeAd ad: nativeAds.values()) {
			ad.onDestroy(activity);
		}

		adViews.clear();
		interstitialAds.clear();
		rewardedAd = null;
		nativeAds.clear();
		callback = null;
		active = false;
		try {
			activity.getApplication().unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Log.e("ADUNION", sw.toString());
		}
	}

	/**
	 * New maps mean that any ads cached by an earlier initialize are dropped without onDestroy.
	 */
	private static void initAdState(ConfigReader configReader) {
		AdManager.adViews = new HashMap<>();
		AdManager.interstitialAds = new HashMap<>();
		AdManager.nativeAds = new HashMap<>();
		AdManager.configByType = new HashMap<>();

		AdManager.loadConfig(configReader);

		if (ActivityHelper.getInstance().isDebug()) {
			StringBuilder info = new StringBuilder("Inner AdManager in ConfigUtility Library\n");
			info.append("VERSION: ").append("1.2.47").append('\n');
			for (com.utility.ad.parser.AdParser parser: parsers) {
				info.append(parser.getStatus()).append('\n');
			}
			AdAnalytics.log(info.toString());
		}
	}

	/**
	 * Returns the cached ad if there is one. Otherwise it tries settings and then config for the
	 * key, and caches whatever gets built. Returns null when neither source has the key or no
	 * parser accepts it.
	 */
	private synchronized static RewardedAd getRewardedAd(String key) {
		ensureInit();
		if (rewardedAd != null) return rewardedAd;
		AdAnalytics.log("create rewarded ad: " + key);
		JSONObject config = getAdSettings(key);
		if (config != null) {
			rewardedAd =  createRewardedAd(config);
		}
		if (rewardedAd == null) {
			config = getAdConfig(key);
			if (config == null) return null;
			rewardedAd = createRewardedAd(config);
		}
		return rewardedAd;
	}

	/**
	 * The first parser that returns a non-null ad wins. Rewarded and native ads get no orientation
	 * wrapper.
	 */
	public synchronized static RewardedAd createRewardedAd(JSONObject config) {
		ensureInit();
		for (com.utility.ad.parser.AdParser parser: parsers) {
			RewardedAd ad = parser.parseRewardedAd(config);
			if (ad != null) return ad;
		}
		AdAnalytics.log("Unknown Rewarded Ad define: " + config);
		return null;
	}

	public static void pauseAds(Activity activity) {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			parser.onPause(activity);
		}
		for (AdView adView: adViews.values()) {
			adView.onPause(activity);
		}
		for (InterstitialAd ad: interstitialAds.values()) {
			ad.onPause(activity);
		}
		if (rewardedAd != null) {
			rewardedAd.onPause(activity);
		}
		for (NativeAd ad: nativeAds.values()) {
			ad.onPause(activity);
		}
	}

	/**
	 * Reloads configuration only while no ad has been built, so existing ads never mix with a new
	 * config; otherwise the call is logged and ignored.
	 */
	public static void updateConfig(ConfigReader configReader) {
		if (adViews.size() == 0 && interstitialAds.size() == 0 && nativeAds.size() == 0 && AdManager.rewardedAd == null) {
			AdManager.loadConfig(configReader);
		} else {
			AdAnalytics.log("Config in AdManager not updated, because Ads created before config download successful");
		}
	}

	/**
	 * The flag changes only when the Adjust SDK class is on the classpath; otherwise it keeps its
	 * previous value.
	 */
	public static void setAdjustEnabled(boolean enabled) {
		try {
			Class.forName("com.adjust.sdk.Adjust");
			AdManager.adjustEnabled = enabled;
		} catch (ClassNotFoundException ignored) {//Adjust class not found
		}
	}

	public synchronized static NativeAd createNativeAd(JSONObject config) {
		ensureInit();
		for (com.utility.ad.parser.AdParser parser: parsers) {
			NativeAd ad = parser.parseNativeAd(config);
			if (ad != null) return ad;
		}
		AdAnalytics.log("Unknown Native Ad define: " + config);
		return null;
	}

	/**
	 * Cached per key. The settings entry is tried first, then the config entry. A failed build is
	 * not cached, so each later call tries again.
	 */
	public synchronized static AdView getAdView(String key) {
		ensureInit();
		if (adViews.containsKey(key)) return adViews.get(key);
		AdAnalytics.log("create adview: " + key);
		AdView ad = null;
		JSONObject config = getAdSettings(key);
		if (config != null) {
			ad = createAdView(config);
		}
		if (ad == null) {
			ad = createAdView(getAdConfig(key));
		}
		if (ad != null) {
			adViews.put(key, ad);
		}
		return ad;
	}

	public static void resumeAds(Activity activity) {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			parser.onResume(activity);
		}
		for (AdView adView: adViews.values()) {
			adView.onResume(activity);
		}
		for (InterstitialAd ad: interstitialAds.values()) {
			ad.onResume(activity);
		}
		if (rewardedAd != null) {
			rewardedAd.onResume(activity);
		}
		for (NativeAd ad: nativeAds.values()) {
			ad.onResume(activity);
		}
	}

	/**
	 * Same lookup as getAdView, except that a key missing from config throws
	 * IllegalArgumentException instead of returning null.
	 */
	public synchronized static InterstitialAd getInterstitial(String key) {
		ensureInit();
		if (interstitialAds.containsKey(key)) return interstitialAds.get(key);
		AdAnalytics.log("create interad: " + key);
		InterstitialAd ad = null;
		JSONObject config = getAdSettings(key);
		if (config != null) {
			ad = createInterstitial(config);
		}
		if (ad == null) {
			config = getAdConfig(key);
			if (config == null) {
				throw new IllegalArgumentException("Illegal key: " + key);
			}
			ad = createInterstitial(config);
		}
		if (ad != null) {
			interstitialAds.put(key, ad);
		}
		return ad;
	}

	/**
	 * Every create and get method calls this, so any use before initialize fails at once.
	 */
	private static void ensureInit() {
		if (appContext == null) {
			throw new NullPointerException("AdManager must init first");
		}
	}

	/**
	 * Start and stop reach only parsers and banners, while pause, resume and destroy reach every
	 * cached ad.
	 */
	public static void startAds(Activity activity) {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			parser.onStart(activity);
		}
		for (AdView adView: adViews.values()) {
			adView.onStart(activity);
		}
	}

	private static void ensureRewardedLoaded() {
		if (rewardedAd == null) {
			rewardedAd = getRewardedAd(EXTRA_KEY + "rewarded");
		}
	}

	public static void stopAds(Activity activity) {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			parser.onStop(activity);
		}
		for (AdView adView: adViews.values()) {
			adView.onStop(activity);
		}
	}

	public synchronized static Context getContext() {
		ensureInit();
		return appContext;
	}

	public static Activity getCurrentActivity() {
		if (activityTracker == null) return null;
		return activityTracker.getActivity();
	}

	public static AdListener getListener() {
		return listener;
	}

	public static int getMaxBannerWidth() {
		return maxBannerWidth;
	}

	public static Callback getCallback() {
		return callback;
	}

	public static int getBannerMode() {
		return bannerMode;
	}

	/**
	 * Outside mode 6, compact height applies only if every parser supports low smart banners,
	 * which is also true with no parsers. In mode 6, the screen width in dp, capped at
	 * maxBannerWidth, goes to each parser and the largest adaptive height in pixels wins. For
	 * example, 360 dp at density 3 with parsers returning 50 and 60 gives 180 px. With no parsers
	 * the height stays -1 and the non-compact fallback applies.
	 */
	public static int getSmartBannerHeight() {
		if (bannerMode != 6) {
			boolean compact = true;
			for (com.utility.ad.parser.AdParser parser: parsers) {
				if (!parser.supportLowSmartBanner()) {
					compact = false;
					break;
				}
			}
			return getBannerHeight(compact);
		}
		DisplayMetrics dm = AdManager.getContext().getResources().getDisplayMetrics();
		int usedWidth = (int) (dm.widthPixels / dm.density);
		usedWidth = Math.min(maxBannerWidth, usedWidth);
		int height = -1;
		for (com.utility.ad.parser.AdParser parser: parsers) {
			height = Math.max(height, (int) (parser.getAdaptiveBannerHeight(usedWidth) * dm.density));
		}
		if (height < 0) {
			return getBannerHeight(false);
		}
		return height;
	}

	public static boolean isAdjustEnabled() {
		return adjustEnabled;
	}

	public static boolean isRewardedReady() {
		return rewardedAd != null && rewardedAd.isReady();
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Parsers are asked in order, and the first that handles the back press stops the loop.
	 */
	public static boolean handleBackPressed() {
		for (com.utility.ad.parser.AdParser parser: parsers) {
			if (parser.onBackPressed()) return true;
		}
		return false;
	}

	public static boolean isRewardedLoaded() {
		return rewardedAd != null && rewardedAd.isLoaded();
	}
}
