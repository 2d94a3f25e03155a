/*
 * Checks the retry schedule of RetryRewardAd with a subclass whose loads fail a set number of
 * times before one fills. The test drives the paused main looper and moves its clock itself. Each
 * load result is posted, not delivered inside loadAd, so the load counter moves at once while
 * readiness and listener events wait for the looper.
 */
package app.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.norsalix.box.AppTestRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryRewardAdTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /**
     * An ad whose network answers its first loads with no fill, then fills.
     */
    private static class NoFillAd extends RetryRewardAd {
        private final int noFills;
        int loads;
        boolean ready;

        NoFillAd(int noFills) {
            this.noFills = noFills;
        }

        @Override
        protected void loadAd() {
            // The test is ++loads > noFills. With noFills 4, loads 1 to 4 post a failure and load
            // 5 posts a success.
            final boolean fill = ++loads > noFills;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ready = fill;
                    if (fill) {
                        onSuccess(NoFillAd.this);
                    } else {
                        onFailure(NoFillAd.this);
                    }
                }
            });
        }

        @Override
        protected boolean hasReadyAd() {
            return ready;
        }

        @Override
        public boolean tryShowAd() {
            return false;
        }

        @Override
        public String describe() {
            return "no fill";
        }

        @Override
        public String getUnitId() {
            return "unit";
        }
    }

    /**
     * idleFor moves the looper clock and runs everything that falls due in that span, so scheduled
     * retries fire without any real waiting.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void failedLoadIsRetriedThreeTimesThenRestartedWhenAsked() {
        final List<String> events = new ArrayList<>();
        NoFillAd ad = new NoFillAd(4);
        ad.setListener(new RewardAdListener() {
            @Override
            public void onSuccess(RewardAdBase ad) {
                events.add("loaded");
            }

            @Override
            public void onFailure(RewardAdBase ad) {
                events.add("failed");
            }

            @Override
            public void onShow(RewardAdBase ad, String network, String unitId) {
            }

            @Override
            public void onFinishWithReward(RewardAdBase ad) {
            }

            @Override
            public void onDismiss(RewardAdBase ad) {
            }

            @Override
            public void onClick(RewardAdBase ad) {
            }
        });
        // By the 29 s mark only one load has run, so no retry comes earlier than that.
        idle(29);
        assertEquals(1, ad.loads);
        idle(200);
        // The first load and three retries 30 s apart all failed; no fourth retry comes.
        assertEquals(4, ad.loads);
        // isAdReady is the only call between this count of four and the count of five below. The
        // fifth load is the one that fills, and its posted result lands during idle(1).
        assertFalse(ad.isAdReady());
        idle(1);

        assertEquals(5, ad.loads);
        assertTrue(ad.isAdReady());
        // There is one failed event for each failed load, then loaded for the fill, in that order.
        assertEquals(Arrays.asList("failed", "failed", "failed", "failed", "loaded"), events);
    }
}
