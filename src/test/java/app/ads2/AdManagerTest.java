/*
 * Runs the ad library end to end under Robolectric. Each test sets it up through start, using
 * either the bundled config or an inline JSON config. It then drives loads and shows through the
 * static app.ads2.AdManager while idle moves the paused main looper. Listeners record callbacks as
 * strings in events, and each test asserts the exact list, so an extra, missing or reordered
 * callback fails it. tearDown passes the same activity to onDestroy, and AppTestRule clears the
 * singletons between tests.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.norsalix.box.AdConfig;
import com.utility.ad.applovin.ApplovinRewardedAd2;
import com.utility.ad.applovin.MaxInterstitial;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.facebook.FacebookAdParser;
import com.utility.ad.google.GoogleAdAdParser;
import com.utility.ad.parser.AdParser;
import com.utility.ad.parser.PriorityAdParser;
import com.utility.ad.unity.UnityAdParser;
import com.utility.ad.vungle.VungleAdParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.banner.BannerAdBase;
import app.ad.banner.BannerAdListener;
import app.ad.banner.PriorityBannerAd;
import app.ad.reward.RewardAdBase;
import app.ad.reward.RewardAdListener;
import app.ads.ad.interstitial.InterstitialAd2;
import app.ads.ad.interstitial.InterstitialAdListener2;
import com.norsalix.box.AppTestRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * Sets the library up as the app does: the parser list of manager/AdManager.init, the bundled
     * config (or the given one), then onCreate with the first activity.
     */
    private void start(String config) {
        // setup() takes the activity through create, start and resume, so it is already live
        // before the library sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdParser> parsers = Arrays.asList(new GoogleAdAdParser(), new PriorityAdParser(), new FacebookAdParser(),
                new VungleAdParser(), new MaxMediationAdParser(), new UnityAdParser());
        // Two AdManager classes take part. The app.ads instance is initialized with the name, the
        // config and the parsers, and the static app.ads2 class gets the lifecycle calls.
        app.ads.AdManager.getInstance().initialize(activity, "adconfig.example", config, parsers);
        AdManager.onCreate(activity);
        idle(0);
    }

    private static void idle(long millis) {
        // Unlike AppTestRule.idle, this moves only the looper clock and never sleeps. idle(0) just
        // runs what is already due, and idle(100000) costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void tearDown() {
        AdManager.onDestroy(activity);
    }

    @Test
    public void bundledConfigSetsUpTheParsers() {
        start(AdConfig.getAdConfig());

        // With the bundled config, the banner entry must come out as a priority banner and inter
        // as a MaxInterstitial, and MaxMediationAdParser.ApplovinInited must be set.
        assertTrue(MaxMediationAdParser.ApplovinInited);
        assertTrue(AdManager.loadAdView("banner") instanceof PriorityBannerAd);
        assertTrue(AdManager.loadInterstitialAd("inter") instanceof MaxInterstitial);
    }

    @Test
    public void rewardedAdShowsThenRewardsThenCloses() {
        start(AdConfig.getAdConfig());
        AdManager.setRewardListener(new RewardAdListener() {
            @Override
            public void onSuccess(RewardAdBase ad) {
                events.add("loaded " + (ad instanceof ApplovinRewardedAd2) + " " + ad.getUnitId());
            }

            @Override
            public void onFailure(RewardAdBase ad) {
                events.add("failed");
            }

            @Override
            public void onShow(RewardAdBase ad, String network, String unitId) {
                events.add("shown " + network);
            }

            @Override
            public void onFinishWithReward(RewardAdBase ad) {
                events.add("rewarded");
            }

            @Override
            public void onDismiss(RewardAdBase ad) {
                events.add("dismissed");
            }

            @Override
            public void onClick(RewardAdBase ad) {
                events.add("clicked");
            }
        });
        // The test makes no load call; setup alone must leave the rewarded ad ready within 500 ms.
        idle(500);
        assertTrue(AdManager.isRewardedReady());

        assertTrue(AdManager.showRewarded());
        idle(500);

        // The last entry is a second load with the same unit id after the dismissal, so a
        // dismissed rewarded ad is replaced without being asked.
        assertEquals(Arrays.asList("loaded true YOUR_REWARDED_AD_UNIT_ID", "shown max", "rewarded", "dismissed",
                "loaded true YOUR_REWARDED_AD_UNIT_ID"), events);
    }

    @Test
    public void interstitialShowsOnceLoaded() {
        start(AdConfig.getAdConfig());
        InterstitialAd2 ad = AdManager.loadInterstitialAd("inter");
        assertFalse(AdManager.showInterstitial("inter", 2));

        // The listener is attached after the load has started. The loaded event still arrives
        // because the result comes only when the looper runs.
        ad.setListener(new InterstitialAdListener2() {
            @Override
            public void onSuccess(InterstitialAd2 ad) {
                events.add("loaded");
            }

            @Override
            public void onFailure(InterstitialAd2 ad) {
                events.add("failed");
            }

            @Override
            public void onShow(InterstitialAd2 ad, String network, String unitId) {
                events.add("shown " + unitId);
            }

            @Override
            public void onDismiss(InterstitialAd2 ad) {
                events.add("dismissed");
            }

            @Override
            public void onClick(InterstitialAd2 ad) {
                events.add("clicked");
            }
        });
        idle(500);
        assertTrue(AdManager.showInterstitial("inter", 2));
        idle(500);

        // The position passed to the successful show, here 2, is the value recorded.
        assertEquals(2, AdManager.interstitialPosition);
        // As with rewarded ads, the dismissal is followed by a new load.
        assertEquals(Arrays.asList("loaded", "shown YOUR_INTERSTITIAL_AD_UNIT_ID", "dismissed", "loaded"), events);
    }

    /**
     * Loaded entries carry describe() and the unit id, so they name the child that actually
     * loaded.
     */
    private final BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void onClick(BannerAdBase ad) {
            events.add("clicked");
        }

        @Override
        public void onSuccess(BannerAdBase ad) {
            events.add("loaded " + ad.describe() + " " + ad.getUnitId());
        }

        @Override
        public void onFailure(BannerAdBase ad) {
            events.add("failed");
        }
    };

    @Test
    public void bannerFromThePriorityListGoesIntoTheContainer() {
        start(AdConfig.getAdConfig());
        FrameLayout container = new FrameLayout(activity);

        AdManager.showAdView("banner", container, bannerListener, 2);
        idle(500);

        // Only one child of the priority list loads, and only its AdView is added, so the
        // container holds a single child.
        assertEquals(Arrays.asList("loaded google ca-app-pub-0000000000000000/0000000002"), events);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void priorityBannerFallsBackWhenTheFirstFails() {
        // Three google children. The first and third have an empty id, which fails to load here,
        // and only the middle one has a usable id.
        start("{\"ad\":{\"banner\":{\"type\":\"priority\",\"ad\":[{\"type\":\"google\",\"id\":\"\",\"valid\":30},"
                + "{\"type\":\"google\",\"id\":\"second\",\"valid\":30},{\"type\":\"google\",\"id\":\"\",\"valid\":30}]}}}");
        FrameLayout container = new FrameLayout(activity);

        AdManager.showAdView("banner", container, bannerListener, 3);
        idle(500);

        // No failed event reaches the listener even though the first child failed, so the priority
        // banner reports only its overall result.
        assertEquals(Arrays.asList("loaded google second"), events);
        assertEquals(1, container.getChildCount());
        // After the fallback, the banner looked up by name reports the unit id "second", the child
        // that succeeded.
        assertEquals("second", AdManager.loadAdView("banner").getUnitId());
    }

    @Test
    public void failedBannerIsReloadedAfterTheActivityStarts() {
        start("{\"ad\":{\"banner\":{\"type\":\"google\",\"id\":\"\",\"valid\":30}}}");
        FrameLayout container = new FrameLayout(activity);

        AdManager.showAdView("banner", container, bannerListener, 0);
        AdManager.onStart(activity);
        // 100 s of looper time lets several periodic checks run. Two failures in all show that a
        // failed banner is retried, but not on every check.
        idle(100000);

        // The first check loads, the next one clears the failure, the third reloads.
        assertEquals(Arrays.asList("failed", "failed"), events);
    }

    @Test
    public void interstitialOnlyInTheUpdatedConfigWithAnUnknownTypeIsNull() throws Exception {
        // The cached update, stored shifted as the config server sends it.
        byte[] update = "{\"ad\":{\"inter2\":{\"type\":\"unknown\"}}}".getBytes("UTF-8");
        for (int i = 0; i < update.length; i++) {
            update[i] -= 43;
        }
        // The update is written to the app's files dir in private mode before start runs, so it is
        // already there while the library sets up.
        try (java.io.FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("ccdata.db", 0)) {
            out.write(update);
        }
        start(AdConfig.getAdConfig());

        // inter2 exists only in the update, and its type matches no parser, so nothing is built
        // and the show returns false.
        assertFalse(AdManager.showInterstitial("inter2", 1));
    }

    @Test
    public void facebookBannerStaysInItsContainerAfterTheActivityStarts() {
        start("{\"ad\":{\"banner\":{\"type\":\"facebook\",\"id\":\"fb\",\"valid\":30}}}");
        FrameLayout container = new FrameLayout(activity);
        AdManager.showAdView("banner", container, bannerListener, 0);
        idle(500);

        // onStart comes after the banner is attached. The assertions check that the banner stays
        // in its container and that no further callback fires.
        AdManager.onStart(activity);

        assertEquals(Arrays.asList("loaded facebook fb"), events);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void unityInterstitialIsNotShownBeforeAnActivityResumes() {
        start("{\"ad\":{\"inter\":{\"type\":\"unity\",\"gameid\":\"game\",\"placeid\":\"video\"}}}");
        AdManager.loadInterstitialAd("inter");
        // The next activity's create initializes the SDK with the parsed game id.
        AdManager.onCreate(activity);

        // No activity has resumed since the interstitial was loaded, so the show must return
        // false.
        assertFalse(AdManager.showInterstitial("inter", 1));
    }
}
