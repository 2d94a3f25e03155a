/*
 * Tracks the app's activities through lifecycle callbacks that init registers. It keeps a list of
 * live activities, a weak reference to the one most recently created, started or resumed, and
 * counters that tell foreground from background. When the number of started activities reaches
 * zero, background music pauses and the app is marked as in background. On a later return, the app
 * may offer a coin dialog whose rewarded ad adds coins and grants a randomly picked tool count.
 * That grant goes over the EventBus to an open coloring screen, or else into preferences. init
 * must run before getApplication or isFirstInstall.
 */
package com.norsalix.box.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.holder.NameCount;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.manager.BgmManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.ui.CameraActivity;
import com.norsalix.box.ui.ColoringActivity;
import com.norsalix.box.ui.MainActivity;
import com.norsalix.box.widgets.dialog.GetCoinDialog;
import com.flurry.android.FlurryAgent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Static-only holder; all state lives in class fields shared by the callbacks, the dialog listener
 * and the public queries.
 */
public final class ActivityTracker {
    /**
     * Set only by init and held for the whole process so the callbacks can reach system services.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static Application application;
    /**
     * Activities in creation order; each is removed when destroyed, so the list holds every
     * activity not yet destroyed.
     */
    static List<Activity> activities;
    /**
     * True between the stop that leaves no started activity and the next start, or until the last
     * activity is destroyed.
     */
    private static boolean inBackground;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private static int pauseCount;
    private static int resumeCount;
    /**
     * Never reset after class init; startCount minus stopCount is the number of currently started
     * activities.
     */
    private static int startCount;
    private static int stopCount;
    /**
     * Weak so a finished activity is not kept alive by this static field.
     */
    static WeakReference<Activity> topActivity;

    /**
     * Holds the values of one coin dialog so its buy button can run a rewarded ad and apply the
     * reward afterwards.
     */
    static final class CoinDialogListener implements BaseDialog.ButtonListener {
        final Activity activity;
        final int coinValue;
        final int coins;
        final int count;
        final GetCoinDialog dialog;
        final String key;

        /**
         * coinValue only labels analytics events, while coins is the amount actually granted.
         */
        CoinDialogListener(int coinValue, GetCoinDialog getCoinDialog, int coins, Activity activity, String key, int count) {
            this.coinValue = coinValue;
            this.dialog = getCoinDialog;
            this.coins = coins;
            this.activity = activity;
            this.key = key;
            this.count = count;
        }

        @Override
        public void onBuyClick() {
            // Event names are built by concatenation, e.g. coinValue 5 gives "Coins Dialog5:Click
            // Rewarded".
            FlurryAgent.logEvent("Coins Dialog" + this.coinValue + ":Click Rewarded");
            // Loading stays on until the ad reports it was not shown or the dialog is dismissed.
            this.dialog.setLoading(true);
            AdManager.getInstance().showWithTimeout(new RewardAdListener(this), 0, -1, "Coins Dialog");
        }

        @Override
        public void onSubscribeClick() {
        }

        /**
         * Routes each ad outcome to the dialog and to analytics; outer gives access to the
         * dialog's values.
         */
        class RewardAdListener extends AdCallbackAdapter {
            final CoinDialogListener outer;

            RewardAdListener(CoinDialogListener coinDialogListener) {
                super();

                this.outer = coinDialogListener;
            }

            @Override
            public void onLoadFailed() {
                this.outer.dialog.showAdLoadFailed();
            }

            @Override
            public void onNotShown() {
                this.outer.dialog.setLoading(false);
                FlurryAgent.logEvent("Coins Dialog" + this.outer.coinValue + ":Cancel Rewarded Ad");
            }

            @Override
            public void onDismiss() {
                // Guarded so a dialog that is already closed is not dismissed again.
                if (this.outer.dialog.isShowing()) {
                    this.outer.dialog.dismiss();
                }
            }

            @Override
            public void onAdReady() {
                FlurryAgent.logEvent("Coins Dialog" + this.outer.coinValue + ":Show Inter Ad");
            }

            @Override
            public void onRewarded() {
                FlurryAgent.logEvent("Coins Dialog" + this.outer.coinValue + ":Get Coins success");
                // Coins are added before reading the balance, so the posted ProgressState carries
                // the new total.
                CoinManager.getInstance().addCoins(this.outer.coins);
                int coins = CoinManager.getInstance().getCoins();
                ProgressState progressState = new ProgressState(coins);
                Activity activity = this.outer.activity;
                // Progress is 1 for the main screen and 2 for the coloring screen; for other
                // screens it is not set here.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showGetCoinAnim(this.outer.coins);
                    progressState.setProgress(1);
                } else if (activity instanceof ColoringActivity) {
                    ((ColoringActivity) activity).showGetCoinAnim(this.outer.coins);
                    progressState.setProgress(2);
                }
                EventBus.getDefault().post(progressState);
                boolean coloringOpen = false;
                // Checks every live activity, not only the one that showed the dialog.
                for (int i = 0; i < ActivityTracker.activities.size(); i++) {
                    if (ActivityTracker.activities.get(i) instanceof ColoringActivity) {
                        coloringOpen = true;
                    }
                }
                // An open coloring screen applies the reward itself; otherwise store it in prefs
                if (coloringOpen) {
                    EventBus.getDefault().post(new NameCount(this.outer.key, this.outer.count));
                    return;
                }
                // A key that was never stored starts at 3, e.g. count 1 stores 4.
                int total = PrefsStore.getInt(this.outer.key, 3) + this.outer.count;
                PrefsStore.putInt(this.outer.key, total);
                // 65535 matches no branch below, so an unknown key updates no LAST_ADD counter.
                char c = 65535;
                switch (this.outer.key) {
                    case "QUICK_COLORING":
                        c = 3;
                        break;
                    case "FIND_COLOR_COUNT":
                        c = 1;
                        break;
                    case "SMART_COLORING_COUNT":
                        c = 0;
                        break;
                    case "PROTECTED_COLORING_COUNT":
                        c = 2;
                        break;
                }
                // The LAST_ADD keys accumulate each count granted through this stored path.
                if (c == 0) {
                    PrefsStore.putInt("LAST_ADD_SMART_COLORING_COUNT", PrefsStore.getInt("LAST_ADD_SMART_COLORING_COUNT") + this.outer.count);
                } else if (c == 1) {
                    PrefsStore.putInt("LAST_ADD_FIND_COLOR_COUNT", PrefsStore.getInt("LAST_ADD_FIND_COLOR_COUNT") + this.outer.count);
                } else if (c == 2) {
                    PrefsStore.putInt("LAST_ADD_PROTECTED_COLORING_COUNT", PrefsStore.getInt("LAST_ADD_PROTECTED_COLORING_COUNT") + this.outer.count);
                } else if (c == 3) {
                    PrefsStore.putInt("LAST_ADD_QUICK_COLORING_COUNT", PrefsStore.getInt("LAST_ADD_QUICK_COLORING_COUNT") + this.outer.count);
                }
            }

            @Override
            public void onAdStarted() {
                FlurryAgent.logEvent("Coins Dialog" + this.outer.coinValue + ":Show Rewarded Ad");
            }

            @Override
            public void onAdClosed() {
                FlurryAgent.logEvent("Coins Dialog" + this.outer.coinValue + ":Finish Rewarded Ad");
            }
        }
    }

    static {
        startCount = 0;
        resumeCount = 0;
        pauseCount = 0;
        stopCount = 0;
        // Created once in the static block and registered by init.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityTracker.activities.add(activity);
                // A new activity becomes the top one immediately, before it starts.
                ActivityTracker.setTopActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.activities.remove(activity);
                // Clearing the flag when the last activity is gone stops a new launch in the same
                // process from being treated as a return from background.
                if (ActivityTracker.activities.size() == 0) {
                    ActivityTracker.inBackground = false;
                    Logger.log("退出应用");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.pauseCount = ActivityTracker.pauseCount + 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.setTopActivity(activity);
                ActivityTracker.resumeCount = ActivityTracker.resumeCount + 1;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.setTopActivity(activity);
                ActivityTracker.startCount = ActivityTracker.startCount + 1;
                // After the increment, one started activity gives start 1, stop 0, difference 1.
                if (ActivityTracker.startCount - ActivityTracker.stopCount > 0) {
                    // Music starts only when enabled and no other audio stream is already playing
                    // music.
                    if (PrefsStore.getBoolean("BGM_ENABLE") && ActivityTracker.application != null && !((AudioManager) ActivityTracker.application.getSystemService("audio")).isMusicActive()) {
                        BgmManager.getInstance().play();
                    }
                    // Only set when a stop brought the started count to zero, so this branch marks
                    // a real return from background.
                    if (ActivityTracker.inBackground) {
                        ActivityTracker.inBackground = false;
                        // Requires at least one earlier start.
                        if (ActivityTracker.startCount > 1) {
                            Logger.log("前台");
                            // Back from background: offer coins for watching an ad
                            if (!(activity instanceof CameraActivity)) {
                                // The offer needs a non-subscriber, no other dialog or ad on
                                // screen, and a rewarded or interstitial ad already loaded.
                                if (!PrefsStore.getBoolean("HAS_SUBSCRIBED") && !BaseDialog.isAnyShowing() && !AdManager.getInstance().isAdShowing() && (AdManager.getInstance().isRewardedReady() || AdManager.getInstance().isInterLoaded())) {
                                    // Grants one use of the picked tool plus the configured coin
                                    // reward.
                                    ActivityTracker.showCoinDialog(activity, PrefsStore.getInt("REWARDED_AD_COIN_REWARD"), ActivityTracker.pickRewardKey(), 1);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.stopCount = ActivityTracker.stopCount + 1;
                // Because the next activity starts before the previous one stops, switching
                // screens never drops the difference to zero. For example, A starts (1,0), B
                // starts (2,0), A stops (2,1), B stops (2,2): only then is the app in background.
                if (ActivityTracker.startCount - ActivityTracker.stopCount == 0) {
                    if (PrefsStore.getBoolean("BGM_ENABLE")) {
                        BgmManager.getInstance().pause();
                    }
                    Logger.log("后台");
                    ActivityTracker.inBackground = true;
                }
            }
        };
        // Safe to create after the callbacks because no callback can fire before init registers
        // them.
        activities = new LinkedList();
    }

    /**
     * Fails loudly instead of returning null when init has not run.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        throw new NullPointerException("u should init first");
    }

    public static boolean isAppForeground() {
        // True while at least one activity is started and not yet stopped.
        if (startCount > stopCount) {
            return true;
        }
        return false;
    }

    public static boolean isFirstInstall() {
        boolean firstInstall = false;
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            // Equal install and update times mean the app has not been updated since it was
            // installed.
            if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                firstInstall = true;
            }
            return firstInstall;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the app is reported as not a first install.
            e.printStackTrace();
            return false;
        }
    }

    // Weighted pick: 55% smart, 20% quick, 20% find color, 5% protected
    private static String pickRewardKey() {
        // roll is 0 to 99: e.g. 30 gives smart, 60 quick, 80 find color, 97 protected.
        int roll = new Random().nextInt(100);
        if (roll < 55) {
            return "SMART_COLORING_COUNT";
        }
        if (roll < 75) {
            return "QUICK_COLORING";
        }
        if (roll < 95) {
            return "FIND_COLOR_COUNT";
        }
        return "PROTECTED_COLORING_COUNT";
    }

    /**
     * coins is the coin reward; key and count are the tool key and count. COIN_VALUE only names the
     * analytics events.
     */
    private static void showCoinDialog(Activity activity, int coins, String key, int count) {
        // Read again on each show, so event labels follow the current preference.
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        GetCoinDialog getCoinDialog = new GetCoinDialog(activity, coins, key, count);
        // The listener gets the same dialog so ad callbacks can switch its loading state and close
        // it.
        getCoinDialog.setButtonListener(new CoinDialogListener(coinValue, getCoinDialog, coins, activity, key, count));
        getCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal, including after a reward or a cancel, abandons a pending ad show.
                AdManager.getInstance().cancelShow();
            }
        });
        getCoinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel only logs here; the dismiss listener still runs afterwards.
                FlurryAgent.logEvent("Coins Dialog" + coinValue + ":Cancel");
            }
        });
        getCoinDialog.show();
        FlurryAgent.logEvent("Coins Dialog" + coinValue + ":Show");
    }

    public static void init(Application app) {
        application = app;
        // Each call registers the callbacks again, so every lifecycle event would be counted once
        // per call.
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static void setTopActivity(Activity activity) {
        WeakReference<Activity> weakReference = topActivity;
        // Also replaces the reference when its target has been collected and get returns null.
        if (weakReference == null || !activity.equals(weakReference.get())) {
            topActivity = new WeakReference<>(activity);
        }
    }
}
