/*
 * Wraps the ad libraries for the app. It initializes the mediation parsers, loads and shows an
 * interstitial under placement "inter", and runs one rewarded-ad request at a time through
 * showWithTimeout. A request stores its AdCallback and resets the per-request flags. The rewarded
 * listener, the interstitial listener and TimeoutHandler then read and change those same flags to
 * decide which outcome reaches the callback before dropping it. If no rewarded ad shows within the
 * load timeout, an interstitial can stand in, and its dismissal counts as the reward. Each show
 * also toggles the background music flag and logs analytics events with Flurry.
 */
package com.norsalix.box.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norsalix.box.AdConfig;
import com.norsalix.box.bean.holder.ValueHolder;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.facebook.FacebookAdParser;
import com.utility.ad.google.GoogleAdAdParser;
import com.utility.ad.parser.AdParser;
import com.utility.ad.parser.PriorityAdParser;
import com.utility.ad.unity.UnityAdParser;
import com.utility.ad.vungle.VungleAdParser;

import org.greenrobot.eventbus.EventBus;

import app.ads.ad.interstitial.InterstitialAd2;
import app.ads.ad.interstitial.InterstitialAdListener2;
import app.ad.reward.RewardAdBase;
import app.ad.reward.RewardAdListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdManager {

    /**
     * Set when the interstitial reports a successful load and cleared on failure or once it is
     * shown, so it stands for one loaded ad not yet displayed.
     */
    private boolean interLoaded;
    private InterstitialAd2 interstitialAd;
    private AdCallback callback;
    private boolean interShowing;
    private boolean rewardShowing;
    /**
     * True from showWithTimeout until the request ends with a reward, a dismissal, a load failure
     * or the show timeout; while it is false, listener events skip the branches that report an
     * outcome.
     */
    private boolean pendingShow;
    /**
     * True once a rewarded ad has appeared for the current request, whether showRewarded succeeded
     * at once or onShow came later; it blocks the load failure and success paths and keeps an
     * interstitial dismissal from granting the reward.
     */
    private boolean rewardShown;
    /**
     * Set when message 0 hands the request to an interstitial; afterwards a late rewarded load
     * result, success or failure, no longer touches the callback.
     */
    private boolean timedOut;
    /**
     * Set by onFinishWithReward and read on rewarded dismissal to choose between onRewarded and
     * onNotShown.
     */
    private boolean rewardEarned;
    /**
     * Placement tag for analytics; when null or empty, as with show(callback, timeout,
     * showTimeout), the rewarded events are not logged.
     */
    private String where;

    /**
     * new Handler() binds to the looper of the thread that runs this initializer, so getInstance
     * must first be called on a thread with a Looper, and the timeout messages are handled on that
     * thread.
     */
    private TimeoutHandler timeoutHandler = new TimeoutHandler();
    private static volatile AdManager instance;

    private AdManager() {
    }

    /**
     * Names the event from COIN_VALUE and passes the placement. FIRST_INSTALLED_VERSION_CODE 20
     * adds " 1.3.16" for any value; otherwise only value 1 gets a suffix, " 1.3.15" for 19 or "
     * 1.3.14" for 0. Value 1 with code 19 gives "Value1:Show Rewarded Ad 1.3.15"; value 2 with
     * code 19 stays "Value2:Show Rewarded Ad".
     */
    private void logRewardedShow() {
        if (!TextUtils.isEmpty(where)) {
            int value = PrefsStore.getInt("COIN_VALUE");
            Map<String, String> params = new HashMap<>();
            params.put("where", where);
            String event = "Value" + value + ":Show Rewarded Ad";
            int installedVersion = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (installedVersion == 20) {
                event += " 1.3.16";
            } else if (value == 1) {
                if (installedVersion == 19) {
                    event += " 1.3.15";
                } else if (installedVersion == 0) {
                    event += " 1.3.14";
                }
            }
            FlurryAgent.logEvent(event, params);
        }
    }

    private void logRewardedReward() {
        if (!TextUtils.isEmpty(where)) {
            int value = PrefsStore.getInt("COIN_VALUE");
            Map<String, String> params = new HashMap<>();
            // Day number counted from the first launch, starting at 1: a reward on the launch day
            // gives "DAY1", one on the next day "DAY2".
            int dayCount = DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1;
            params.put("date", "DAY" + dayCount);
            params.put("where", where);
            // The suffix follows the same FIRST_INSTALLED_VERSION_CODE rules as logRewardedShow.
            String event = "Value" + value + ":Get Coins success by video";
            int installedVersion = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (installedVersion == 20) {
                event += " 1.3.16";
            } else if (value == 1) {
                if (installedVersion == 19) {
                    event += " 1.3.15";
                } else if (installedVersion == 0) {
                    event += " 1.3.14";
                }
            }
            FlurryAgent.logEvent(event, params);
        }
    }

    /**
     * Logs every interstitial show with no placement check and no parameters; the name and suffix
     * are built as in logRewardedShow.
     */
    private void logInterShow() {
        int value = PrefsStore.getInt("COIN_VALUE");
        String event = "Value" + value + ":Show Inter Ad";
        int installedVersion = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
        if (installedVersion == 20) {
            event += " 1.3.16";
        } else if (value == 1) {
            if (installedVersion == 19) {
                event += " 1.3.15";
            } else if (installedVersion == 0) {
                event += " 1.3.14";
            }
        }
        FlurryAgent.logEvent(event);
    }

    /**
     * Double-checked locking over the volatile field builds one shared instance even when several
     * threads call this at once.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while either kind of ad is on screen, between its onShow and onDismiss.
     */
    public boolean isAdShowing() {
        return interShowing || rewardShowing;
    }

    public boolean isInterLoaded() {
        return interLoaded;
    }

    public boolean isRewardedReady() {
        return app.ads2.AdManager.isRewardedReady();
    }

    /**
     * Asks the ad library for an interstitial on each call and attaches a listener that tracks its
     * load and show state; if the library returns null, nothing is attached and interLoaded keeps
     * its previous value.
     */
    public void loadInterstitial() {
        interstitialAd = app.ads2.AdManager.loadInterstitialAd("inter");
        if (interstitialAd != null) {
            interstitialAd.setListener(new InterstitialAdListener2() {
                @Override
                public void onFailure(InterstitialAd2 ad) {
                    Logger.debug("Inter Ad onFailure");
                    interLoaded = false;
                }

                @Override
                public void onSuccess(InterstitialAd2 ad) {
                    Logger.debug("Inter Ad onSuccess");
                    interLoaded = true;
                }

                @Override
                public void onClick(InterstitialAd2 ad) {
                }

                @Override
                public void onDismiss(InterstitialAd2 ad) {
                    Logger.debug("Inter Ad onDismiss");
                    interShowing = false;
                    // With BGM_ENABLE on, onShow sets the BgmManager play flag and this clears it,
                    // which decides whether music resumes on the next audio focus gain.
                    if (PrefsStore.getBoolean("BGM_ENABLE")) {
                        BgmManager.getInstance().setPlayEnabled(false);
                    }
                    // An interstitial closing while a rewarded request is still pending, with no
                    // rewarded ad shown, counts as the reward: it logs, then reports onRewarded
                    // and onDismiss. The callback is dropped either way, so later events cannot
                    // reach it.
                    if (callback != null) {
                        if (pendingShow && !rewardShown) {
                            // Held here: the reward may start another request or cancel this one.
                            AdCallback request = callback;
                            pendingShow = false;
                            logRewardedReward();
                            callback.onRewarded();
                            request.onDismiss();
                        }
                        callback = null;
                    }
                }

                @Override
                public void onShow(InterstitialAd2 ad, String action, String url) {
                    Logger.debug("Inter Ad onShow");
                    // The shown ad is used up, so a new one has to come from another
                    // loadInterstitial call.
                    interShowing = true;
                    interLoaded = false;
                    if (PrefsStore.getBoolean("BGM_ENABLE")) {
                        BgmManager.getInstance().setPlayEnabled(true);
                    }
                    logInterShow();
                }
            });
        }
    }

    /**
     * Installs the only rewarded listener that drives the request state; without it, no load
     * result, show or dismissal reaches the flags or the callback.
     */
    public void registerRewardListener() {
        app.ads2.AdManager.setRewardListener(new RewardAdListener() {
            @Override
            public void onFailure(RewardAdBase ad) {
                Logger.debug("Rewarded Ad onFailure");
                // A failure reports onLoadFailed only while the request is still waiting, not
                // after a timeout switched to an interstitial and not after an ad already showed.
                // Both timers are cancelled so neither message fires later for this request.
                if (callback != null && pendingShow && !timedOut && !rewardShown) {
                    timeoutHandler.removeMessages(0);
                    timeoutHandler.removeMessages(1);
                    pendingShow = false;
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onSuccess(RewardAdBase ad) {
                Logger.debug("Rewarded Ad onSuccess");
                // Timers are cancelled on every load success, even when no request is pending, and
                // a pending request gets the ad shown right away.
                timeoutHandler.removeMessages(0);
                timeoutHandler.removeMessages(1);
                if (callback != null && pendingShow && !timedOut && !rewardShown) {
                    app.ads2.AdManager.showRewarded();
                }
            }

            @Override
            public void onClick(RewardAdBase ad) {
            }

            @Override
            public void onDismiss(RewardAdBase ad) {
                Logger.debug("Rewarded Ad onDismiss");
                // This part runs whether or not a request is active, so the music flag and the
                // ValueHolder event follow every rewarded dismissal.
                rewardShowing = false;
                if (callback != null) {
                    // Held here: the reward may start another request or cancel this one.
                    AdCallback request = callback;
                    pendingShow = false;
                    // rewardEarned picks the outcome: onRewarded for a completed view, otherwise
                    // onNotShown. onDismiss follows in both cases, and then the callback is
                    // dropped.
                    if (rewardEarned) {
                        logRewardedReward();
                        callback.onRewarded();
                    } else {
                        callback.onNotShown();
                    }
                    request.onDismiss();
                    callback = null;
                }
                if (PrefsStore.getBoolean("BGM_ENABLE")) {
                    BgmManager.getInstance().setPlayEnabled(false);
                }
                // ValueHolder(1) marks a rewarded dismissal on the EventBus, and ValueHolder(0) in
                // onShow marks its start.
                EventBus.getDefault().post(new ValueHolder(1));
            }

            @Override
            public void onShow(RewardAdBase ad, String action, String url) {
                Logger.debug("Rewarded Ad onShow");
                rewardShowing = true;
                if (callback != null) {
                    // onAdStarted and rewardShown apply only to an active request; an ad shown
                    // after cancelShow still cancels the timers and logs.
                    callback.onAdStarted();
                    rewardShown = true;
                }
                // Once an ad is visible, neither the load timeout nor the show timeout may fire,
                // since either would end the request early.
                timeoutHandler.removeMessages(0);
                timeoutHandler.removeMessages(1);
                if (PrefsStore.getBoolean("BGM_ENABLE")) {
                    BgmManager.getInstance().setPlayEnabled(true);
                }
                EventBus.getDefault().post(new ValueHolder(0));
                logRewardedShow();
            }

            @Override
            public void onFinishWithReward(RewardAdBase ad) {
                Logger.debug("Rewarded Ad onFinishWithReward");
                if (callback != null) {
                    // onAdClosed is sent when the reward is earned, before the dismissal; the flag
                    // then makes onDismiss report onRewarded.
                    callback.onAdClosed();
                    rewardEarned = true;
                }
            }
        });
    }

    /**
     * Registers the six network parsers and the bundled config with the ad library and turns its
     * debug mode off.
     */
    public void init(Context context) {
        ArrayList<AdParser> parsers = new ArrayList<>();
        parsers.add(new GoogleAdAdParser());
        parsers.add(new PriorityAdParser());
        parsers.add(new FacebookAdParser());
        parsers.add(new VungleAdParser());
        parsers.add(new MaxMediationAdParser());
        parsers.add(new UnityAdParser());
        app.ads.AdManager.getInstance()
                .initialize(context, "adconfig.example", AdConfig.getAdConfig(), parsers);
        app.ads.AdManager.getInstance().setDebug(false);
    }

    /**
     * Calls showInterstitial for placement "inter" with the given timeout in seconds and returns
     * its boolean as is; TimeoutHandler takes a true result as the signal that the interstitial
     * stands in for the rewarded ad.
     */
    public boolean isInterReady(int timeoutSeconds) {
        return app.ads2.AdManager.showInterstitial("inter", timeoutSeconds);
    }

    public void show(AdCallback callback, String where) {
        // Gives a rewarded ad 8000 ms to load before an interstitial may stand in, with no show
        // timeout.
        showWithTimeout(callback, 8000, -1, where);
    }

    /**
     * Passes no placement, so no rewarded analytics events are logged for this request.
     */
    public void show(AdCallback callback, long timeout, long showTimeout) {
        showWithTimeout(callback, timeout, showTimeout, null);
    }

    /**
     * timeout and showTimeout are in milliseconds, and a negative value arms no timer, as
     * show(callback, where) does with -1 for showTimeout. After timeout an interstitial may stand
     * in for the rewarded ad (message 0). If the rewarded ad is ready, it is shown at once,
     * rewardShown starts true and no timer is armed.
     */
    public void showWithTimeout(AdCallback callback, long timeout, long showTimeout, String where) {
        // Replaces any earlier request's callback without notifying it; the flags below reset the
        // per-request state that all listeners read.
        this.callback = callback;
        pendingShow = true;
        rewardShown = false;
        timedOut = false;
        rewardEarned = false;
        this.where = where;
        rewardShown = app.ads2.AdManager.showRewarded();
        // For example, show(callback, where) with no ad ready arms message 0 at 8000 ms and, since
        // showTimeout is -1, no message 1.
        if (!rewardShown && timeout >= 0) {
            timeoutHandler.sendEmptyMessageDelayed(0, timeout);
        }
        if (!rewardShown && showTimeout >= 0) {
            // Message 1 ends the request with onLoadFailed if no ad has appeared within
            // showTimeout.
            Message message = timeoutHandler.obtainMessage(1);
            timeoutHandler.sendMessageDelayed(message, showTimeout);
        }
    }

    /**
     * Dropping the callback silences every listener path for this request; pendingShow stays set,
     * but every branch that reports an outcome first checks for a non-null callback.
     */
    public void cancelShow() {
        callback = null;
        timeoutHandler.removeMessages(0);
        timeoutHandler.removeMessages(1);
    }

    /**
     * A request ends with onRewarded then onDismiss, with onNotShown then onDismiss, or with
     * onLoadFailed alone; onAdReady, onAdStarted and onAdClosed report progress along the way.
     */
    public interface AdCallback {

        void onNotShown();

        void onLoadFailed();

        void onAdReady();

        void onAdClosed();

        void onAdStarted();

        void onRewarded();

        void onDismiss();
    }

    private class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // what 0 is the load timeout and what 1 the show timeout, both posted by
            // showWithTimeout.
            switch (msg.what) {
                case 0:
                    // When isInterReady(5) returns true, the request switches to the interstitial:
                    // later rewarded results are ignored, and message 1 is removed so it cannot
                    // fail the request. When it returns false, the request keeps waiting for the
                    // rewarded ad or message 1.
                    if (callback != null && isInterReady(5)) {
                        timedOut = true;
                        removeMessages(1);
                        callback.onAdReady();
                    }
                    break;
                case 1:
                    if (callback != null) {
                        // Clearing pendingShow keeps a later interstitial dismissal from granting
                        // a reward, and removing message 0 stops an interstitial from being tried.
                        pendingShow = false;
                        callback.onLoadFailed();
                        removeMessages(0);
                    }
                    break;
            }
        }
    }
}
