/*
 * Runs the launcher screen's startup work: counting launches, handing out coin rewards, refreshing
 * sign-in state and sending usage events to Flurry and GameAnalytics. A CatalogLoader built in the
 * constructor reports back through one callback object, which pushes categories, coins and sign-in
 * state to the CategoryView. launchIntent reads and writes many PrefsStore keys and stamps
 * LAST_LAUNCH_TIME last. Because of that, every "days since last launch" check inside it measures
 * the gap from the previous launch. onResume starts the first catalog load and later reloads it
 * only after a day has passed since LAST_NEW_PIC_TIME.
 */
package com.norsalix.box.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.loader.CatalogLoader;
import com.norsalix.box.loader.CatalogLoaderImpl;
import com.norsalix.box.manager.BgmManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.SignInManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.CategoryView;

import com.flurry.android.FlurryAgent;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.GAResourceFlowType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class LaunchPresenterImpl implements LibraryView {

    /**
     * Screen that receives every result. It is set once in the constructor, and the callback below
     * writes to it directly.
     */
    private CategoryView view;
    private CatalogLoader loader;
    /**
     * Null until the first onCategoriesLoaded arrives. onResume treats null as "never loaded" and
     * calls load again on every resume until a result comes back.
     */
    private List<Catagory> categories;

    /**
     * Field initializers run before the constructor body, so this object already exists when it is
     * passed to CatalogLoaderImpl.
     */
    private CatalogLoader.CatalogCallback callback = new CatalogLoader.CatalogCallback() {
        @Override
        public void onCategoriesLoaded(ArrayList<Catagory> classifies, List<String> availablePictures) {
            // The list is stored before the view is updated, so the next onResume sees the catalog
            // as loaded.
            categories = classifies;
            view.showCategories(classifies, availablePictures);
        }

        @Override
        public void onCoinsLoaded(int delta) {
            view.updateCoins(delta);
        }

        @Override
        public void onSignInQueried(boolean signedInToday, int days) {
            // The sign-in icon and offer are refreshed only while today's sign-in is open. The
            // deleted-picture refund runs either way.
            if (!signedInToday) {
                view.updateSignIn(days, false);
                view.refreshSignInIcon();
                view.offerSignIn();
            }
            showDeletedCountMessage();
        }
    };

    /**
     * Builds the loader around the shared callback. All later loader results go to the view given
     * here.
     */
    public LaunchPresenterImpl(CategoryView view) {
        this.view = view;
        this.loader = new CatalogLoaderImpl(callback);
    }

    /**
     * Pays back coins for deleted pictures and clears the pending count. The count is zeroed
     * before coins are added, so a second call with nothing new deleted finds 0 and does nothing.
     * Example: a stored count of 3 gives 60 coins, and the message string is formatted with 60.
     */
    private void showDeletedCountMessage() {
        int deletedCount = PrefsStore.getInt("DELETE_PIC_COUNT");
        if (deletedCount > 0) {
            PrefsStore.putInt("DELETE_PIC_COUNT", 0);
            // 20 coins are given back for every deleted picture
            int rewards = 20 * deletedCount;
            CoinManager.getInstance().addCoins(rewards);
            // Posts the new total read back from CoinManager after the credit, with 0 as the
            // second ProgressState argument. The reward methods below pass 1 there.
            EventBus.getDefault()
                    .post(new ProgressState(CoinManager.getInstance().getCoins(), 0));
            view.showMessage(ActivityTracker.getApplication().getString(R.string.msg_remove_image, rewards));
        }
    }

    /**
     * Each report runs only on a first install and only once, because the report method itself
     * sets its HAD_SEND flag. The first-launch report also waits until LAUNCH_COUNT is above 1.
     * The first-day report waits until the install date is no longer today.
     */
    @Override
    public void sendInstallStats() {
        if (ActivityTracker.isFirstInstall()) {
            if (!PrefsStore.getBoolean("HAD_SEND_FIRST_LAUNCH_DATA") && PrefsStore.getInt("LAUNCH_COUNT") > 1) {
                sendFirstLaunchStats();
            }
            if (!PrefsStore.getBoolean("HAD_SEND_FIRST_DAY_DATA") && !DateUtils.isInstalledToday()) {
                sendFirstDayStats();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the background music player that launchIntent may have started.
        BgmManager.getInstance().release();
    }

    @Override
    public void onResume() {
        // After the first load, the catalog and sign-in state are fetched again only when at least
        // one whole day has passed since LAST_NEW_PIC_TIME. Example: resuming an hour after that
        // time does nothing.
        if (categories != null) {
            long lastTime = PrefsStore.getLong("LAST_NEW_PIC_TIME");
            long currentTime = System.currentTimeMillis();
            int days = DateUtils.daysBetween(lastTime, currentTime);
            if (days >= 1) {
                loader.load();
                loader.querySignIn();
            }
        } else {
            // The first load skips querySignIn.
            loader.load();
        }
    }

    /**
     * Reads the streak and today's state straight from SignInManager instead of going through the
     * loader, so the icon refreshes without waiting for a callback.
     */
    @Override
    public void refreshSignIn() {
        int streak = SignInManager.getInstance().getStreak();
        boolean isSign = SignInManager.getInstance().isSignedInToday();
        view.updateSignIn(streak, isSign);
        view.refreshSignInIcon();
    }

    @Override
    public void launchIntent(Intent intent) {
        // The count is stored before anything else reads it. Both the `launchCount > 1` check
        // below and the LAUNCH_COUNT check in sendInstallStats see the new value.
        int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
        launchCount++;
        PrefsStore.putInt("LAUNCH_COUNT", launchCount);
        // On the very first launch the stored time is 0. The local variable is then set to now, so
        // the guide check below sees a gap of 0 days and skips the guide on that launch.
        long first_launch_time = PrefsStore.getLong("FIRST_LAUNCH_TIME");
        if (first_launch_time == 0) {
            first_launch_time = System.currentTimeMillis();
            PrefsStore.putLong("FIRST_LAUNCH_TIME", System.currentTimeMillis());
        }

        // The default of now means a launch with no stored LAST_LAUNCH_TIME counts as a 0-day gap.
        // The 7-, 1- and 3-day checks further down then all fail for it.
        long last_launch_time = PrefsStore.getLong("LAST_LAUNCH_TIME", System.currentTimeMillis());
        loader.queryCount();

        // The guide appears at most once. It needs HAS_IMPORT_PIC unset and at least two days
        // since the first launch, and HAS_SHOW_GUIDE_VIEW is set as soon as it is shown.
        if (!PrefsStore.getBoolean("HAS_IMPORT_PIC") && !PrefsStore.getBoolean("HAS_SHOW_GUIDE_VIEW") &&
                DateUtils.daysBetween(first_launch_time, System.currentTimeMillis()) >= 2) {
            view.showGuideView();
            PrefsStore.putBoolean("HAS_SHOW_GUIDE_VIEW", true);
        }
        // After a week or more away, the three NOTIFICATION_TYPE counters are reset to 0.
        if (DateUtils.daysBetween(last_launch_time, System.currentTimeMillis()) >= 7) {
            PrefsStore.putInt("NOTIFICATION_TYPE_1", 0);
            PrefsStore.putInt("NOTIFICATION_TYPE_2", 0);
            PrefsStore.putInt("NOTIFICATION_TYPE_3", 0);
        }

        // Parameters for the "Open App" event: the hour of the day (0-23), where the launch came
        // from, and a coin-value label added below.
        Map<String, String> param = new HashMap<>();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        param.put("time", hour + "");
        param.put("from", "launcher");
        // A notification launch names, in the NOTIFICATION_TYPE extra, the PrefsStore key to
        // reset. When that extra is empty, nothing is reset and the notification events are not
        // logged, but "from" is still set to notification.
        if (intent != null && intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
            param.put("from", "notification");
            String notificationType = intent.getStringExtra("NOTIFICATION_TYPE");
            String notificationTypeStr = intent.getStringExtra("NOTIFICATION_TYPE_STR");
            if (!TextUtils.isEmpty(notificationType)) {
                PrefsStore.putInt(notificationType, 0);
                Map<String, String> map = new HashMap<>();
                map.put("type", notificationTypeStr);
                FlurryAgent.logEvent("Open App From Notification", map);
                GameAnalytics.addDesignEvent("Open App From Notification");
            }
        }

        Logger.log(param.get("from"));
        // When COIN_VALUE is 1, the label gets a suffix chosen by FIRST_INSTALLED_VERSION_CODE.
        // The entry is added only when that code is 19 or 0. Any other COIN_VALUE gets the plain
        // "Value" plus number label.
        int coin_value = PrefsStore.getInt("COIN_VALUE");
        if (coin_value == 1) {
            int value = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (value == 19) {
                param.put("coin value", "Value" + coin_value + " 1.3.15");
            } else if (value == 0) {
                param.put("coin value", "Value" + coin_value + " 1.3.14");
            }
        } else {
            param.put("coin value", "Value" + coin_value);
        }
        // A one-time device event. Code 20 appends its suffix whatever COIN_VALUE is. Codes 19 and
        // 0 append theirs only when COIN_VALUE is 1. Example: COIN_VALUE 2 with code 19 gives just
        // "Value2:Devices".
        if (!PrefsStore.getBoolean("HAD_SEND_COIN_VALUE")) {
            String eventName = "Value" + coin_value + ":Devices";
            int value = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (value == 20) {
                eventName += " 1.3.16";
            } else if (coin_value == 1) {
                if (value == 19) {
                    eventName += " 1.3.15";
                } else if (value == 0) {
                    eventName += " 1.3.14";
                }
            }
            Logger.log(eventName + " " + FlurryAgent.logEvent(eventName));
            GameAnalytics.addDesignEvent(eventName);
            // The flag is set right after sending, so this block runs on one launch only. The
            // custom dimension is set only when the stored code is 20.
            PrefsStore.putBoolean("HAD_SEND_COIN_VALUE", true);
            if (PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE") == 20) {
                GameAnalytics.setCustomDimension01("Value" + coin_value);
            }
        }

        FlurryAgent.logEvent("Open App", param);
        GameAnalytics.addDesignEvent("Open App");

        // Logs how many pictures were opened in the previous session, then resets the counter. On
        // the first launch this is skipped, so that session's opens carry over into the next
        // report.
        if (launchCount > 1) {
            HashMap<String, String> params = new HashMap<>();
            int count = PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION");
            params.put("count", count + "");
            FlurryAgent.logEvent("Open pictures count/session", params);
            PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", 0);
        }

        // Restarts the count of notifications since the last launch.
        PrefsStore.putInt("NOTIFICATION_COUNT_FROM_LAST_LAUNCH", 0);

        // Loads the picture order and the locked and completed id sets used by the daily
        // statistics below.
        List<String> orders = PixelRepository.getOrder();
        Set<String> locks = PixelRepository.loadLockSet();
        Set<String> set = PixelRepository.loadCompleteSet();

        try {
            PackageManager packageManager = ActivityTracker.getApplication().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ActivityTracker.getApplication().getPackageName(), 0);
            // Days since install come from the package's firstInstallTime. The statistics are sent
            // at most once per calendar-day gap: only when the app is at least a day old and at
            // least a day has passed since the previous launch.
            int days = DateUtils.daysBetween(packageInfo.firstInstallTime, System.currentTimeMillis());
            if (days >= 1 && DateUtils.daysBetween(last_launch_time, System.currentTimeMillis()) >= 1) {
                int done = set.size();
                GameAnalytics.addDesignEvent("Done:" + days, done);
                // pictures that are neither completed nor locked
                String[] all = new String[orders.size()];
                List<String> copyAll = new ArrayList<>(Arrays.asList(all));
                Collections.copy(copyAll, orders);
                copyAll.removeAll(set);
                copyAll.removeAll(locks);
                int freeAndClean = copyAll.size();
                Logger.log("all:" + orders.size());
                Logger.log("complete:" + set.size());
                Logger.log("lock:" + locks.size());
                Logger.log("freeAndCleanCount:" + freeAndClean);
                GameAnalytics.addDesignEvent("FreeAndClean:" + days, freeAndClean);

                // every unlocked picture has been completed
                String[] strings = new String[orders.size()];
                List<String> dst = new ArrayList<String>(Arrays.asList(strings));
                Collections.copy(dst, orders);
                dst.removeAll(locks);
                if (set.containsAll(dst)) {
                    int count = PrefsStore.getInt("NO_PIC_COUNT");
                    count++;
                    PrefsStore.putInt("NO_PIC_COUNT", count);
                    GameAnalytics.addDesignEvent("NO Picture:" + count);
                    if (!PrefsStore.getBoolean("HAD_SEND_NO_PIC_DATA")) {
                        PrefsStore.putBoolean("HAD_SEND_NO_PIC_DATA", true);
                        GameAnalytics.addDesignEvent("First NO Picture:" + days);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Once at least seven days have passed since the first launch, a USER_TYPE other than 1
        // without HAS_SUBSCRIBED becomes 2. NON_PAYING_TIME is stamped only the first time, so
        // later launches keep the original date.
        if (PrefsStore.getInt("USER_TYPE") != 1 && DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) >= 7) {
            if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                PrefsStore.putInt("USER_TYPE", 2);
                if (PrefsStore.getLong("NON_PAYING_TIME") == 0) {
                    PrefsStore.putLong("NON_PAYING_TIME", System.currentTimeMillis());
                }
            }
        }

        // Fifteen days after NON_PAYING_TIME, a USER_TYPE of 2 gets REST_OF_PROMOTION_COUNT set to
        // 3. The HAS_PROMOTION_15 flag keeps this from being granted again.
        if (!PrefsStore.getBoolean("HAS_PROMOTION_15") && PrefsStore.getInt("USER_TYPE") == 2 && DateUtils.daysBetween(PrefsStore.getLong("NON_PAYING_TIME"), System.currentTimeMillis()) >= 15) {
            PrefsStore.putInt("REST_OF_PROMOTION_COUNT", 3);
            PrefsStore.putBoolean("HAS_PROMOTION_15", true);
        }

        // With music enabled, the app's own music starts only when no other music is playing.
        // Otherwise the event records that the user already had music on.
        if (PrefsStore.getBoolean("BGM_ENABLE")) {
            AudioManager audioManager = (AudioManager) ActivityTracker.getApplication().getSystemService(Context.AUDIO_SERVICE);
            if (!audioManager.isMusicActive()) {
                BgmManager.getInstance().play();
            } else {
                FlurryAgent.logEvent("Open App With Music");
            }
        }

        AudioManager audioManager = (AudioManager) ActivityTracker.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A one-time music prompt. It needs no music playing, music disabled in the app, and a gap
        // of at least three days since the previous launch.
        if (!audioManager.isMusicActive() && !PrefsStore.getBoolean("FIRST_RETURN_NO_MUSIC") && DateUtils.daysBetween(last_launch_time, System.currentTimeMillis()) >= 3) {
            if (!PrefsStore.getBoolean("BGM_ENABLE")) {
                PrefsStore.putBoolean("FIRST_RETURN_NO_MUSIC", true);
                view.showMusicPrompt();
            }
        }

        if (PrefsStore.getInt("USER_TYPE") == 1) {
            PrefsStore.putBoolean("HAS_SUBSCRIBED_BEFORE", true);
        }

        // Written last, so every gap check above compares against the previous launch and not this
        // one.
        PrefsStore.putLong("LAST_LAUNCH_TIME", System.currentTimeMillis());
    }

    @Override
    public void onDataChanged() {
        // Only sign-in is queried again. Its callback also runs the deleted-picture refund, so a
        // changed delete count is paid out here.
        this.loader.querySignIn();
    }

    @Override
    public void grantSignInReward(int count, Map<String, Integer> details, int multiplier) {
        // The total is worked out before addCoins and sent to the view and the event. Example:
        // count 10 and multiplier 2 add 20 coins to a balance of 100 and report 120. Each details
        // entry is also multiplied and added to the PrefsStore int under its key, so {"K": 1} with
        // multiplier 2 adds 2 to K.
        int reward = count * multiplier;
        int coin = CoinManager.getInstance().getCoins() + reward;
        CoinManager.getInstance().addCoins(reward);
        for (Map.Entry<String, Integer> entry : details.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue() * multiplier;
            int oldCount = PrefsStore.getInt(key);
            oldCount += value;
            PrefsStore.putInt(key, oldCount);
        }

        view.showGetCoinAnim(reward);
        view.updateCoins(coin);
        EventBus.getDefault().post(new ProgressState(coin, 1));
    }

    @Override
    public void grantRewardedCoins(boolean updateView) {
        // The amount comes from the REWARDED_AD_COIN_REWARD pref, and a missing key gives whatever
        // PrefsStore.getInt returns by default. As in grantSignInReward, the reported total is the
        // balance before the credit plus the reward.
        int rewarded = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int coin = CoinManager.getInstance().getCoins() + rewarded;
        CoinManager.getInstance().addCoins(rewarded);
        view.showGetCoinAnim(rewarded);
        // The coin display is updated only if updateView is set. The ProgressState event is
        // posted in both cases.
        if (updateView) {
            view.updateCoins(coin);
        }
        EventBus.getDefault().post(new ProgressState(coin, 1));
    }

    /**
     * The flag is written first, so sendInstallStats will not call this again. Each counter is
     * sent as a separate Flurry event with a single string "count" parameter.
     */
    private void sendFirstDayStats() {
        PrefsStore.putBoolean("HAD_SEND_FIRST_DAY_DATA", true);
        int open_count = PrefsStore.getInt("OPEN_COUNT");
        int complete_count = PrefsStore.getInt("COMPLETE_COUNT");
        int share_map_count = PrefsStore.getInt("ENTER_SHARE_COUNT");
        int save_count = PrefsStore.getInt("SAVE_COUNT");
        int share_ins_count = PrefsStore.getInt("SHARE_INS_COUNT");
        int share_fb_count = PrefsStore.getInt("SHARE_FB_COUNT");
        int share_other_count = PrefsStore.getInt("SHARE_OTHER_COUNT");

        Map<String, String> map2 = new HashMap<>();
        map2.put("count", open_count + "");
        Map<String, String> map3 = new HashMap<>();
        map3.put("count", complete_count + "");
        Map<String, String> map4 = new HashMap<>();
        map4.put("count", share_map_count + "");
        Map<String, String> map5 = new HashMap<>();
        map5.put("count", save_count + "");
        Map<String, String> map6 = new HashMap<>();
        map6.put("count", share_ins_count + "");
        Map<String, String> map7 = new HashMap<>();
        map7.put("count", share_fb_count + "");
        Map<String, String> map8 = new HashMap<>();
        map8.put("count", share_other_count + "");
        FlurryAgent.logEvent("First Day Open Picture", map2);
        FlurryAgent.logEvent("First Day Complete Picture", map3);
        FlurryAgent.logEvent("First Day Enter Share", map4);
        FlurryAgent.logEvent("First Day Save", map5);
        FlurryAgent.logEvent("First Day Share-ins", map6);
        FlurryAgent.logEvent("First Day Share-fb", map7);
        FlurryAgent.logEvent("First Day Share-other", map8);

        int show_count = PrefsStore.getInt("GIFT_BUTTON_SHOW_COUNT");
        int click_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_CLICK_REWARDED_COUNT");
        int show_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_SHOW_REWARDED_COUNT");
        int finish_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_FINISH_REWARDED_COUNT");
        int cancel_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT");
        int get_coins_success_count = PrefsStore.getInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT");
        Map<String, String> m1 = new HashMap<>();
        m1.put("count", show_count + "");

        Map<String, String> m2 = new HashMap<>();
        m2.put("count", click_rewarded_count + "");

        Map<String, String> m3 = new HashMap<>();
        m3.put("count", show_rewarded_count + "");

        Map<String, String> m4 = new HashMap<>();
        m4.put("count", finish_rewarded_count + "");

        Map<String, String> m5 = new HashMap<>();
        m5.put("count", cancel_rewarded_count + "");

        Map<String, String> m6 = new HashMap<>();
        m6.put("count", get_coins_success_count + "");

        FlurryAgent.logEvent("First Day Gift Button:Show", m1);
        FlurryAgent.logEvent("First Day Gift Button:Click Rewarded", m2);
        FlurryAgent.logEvent("First Day Gift Button:Show Rewarded Ad", m3);
        FlurryAgent.logEvent("First Day Gift Button:Finish Rewarded Ad", m4);
        FlurryAgent.logEvent("First Day Gift Button:Cancel Rewarded Ad", m5);
        FlurryAgent.logEvent("First Day Gift Button:Get Coins success", m6);
    }

    /**
     * The flag is written first, as in sendFirstDayStats. It sends the same Flurry counters under
     * "First Launch" names, and also sends GameAnalytics resource events. The Share resource event
     * sums the three share counts, so ins 2, fb 1 and other 0 report 3.
     */
    private void sendFirstLaunchStats() {
        PrefsStore.putBoolean("HAD_SEND_FIRST_LAUNCH_DATA", true);
        int open_count = PrefsStore.getInt("OPEN_COUNT");
        int complete_count = PrefsStore.getInt("COMPLETE_COUNT");
        int share_map_count = PrefsStore.getInt("ENTER_SHARE_COUNT");
        int save_count = PrefsStore.getInt("SAVE_COUNT");
        int share_ins_count = PrefsStore.getInt("SHARE_INS_COUNT");
        int share_fb_count = PrefsStore.getInt("SHARE_FB_COUNT");
        int share_other_count = PrefsStore.getInt("SHARE_OTHER_COUNT");
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, "count", open_count, "First Launch", "Open");
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, "count", complete_count, "First Launch", "Complete");
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, "count", share_map_count, "First Launch", "Enter Share");
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, "count", save_count, "First Launch", "Save");
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, "count", share_ins_count + share_fb_count + share_other_count, "First Launch", "Share");

        Map<String, String> map2 = new HashMap<>();
        map2.put("count", open_count + "");
        Map<String, String> map3 = new HashMap<>();
        map3.put("count", complete_count + "");
        Map<String, String> map4 = new HashMap<>();
        map4.put("count", share_map_count + "");
        Map<String, String> map5 = new HashMap<>();
        map5.put("count", save_count + "");
        Map<String, String> map6 = new HashMap<>();
        map6.put("count", share_ins_count + "");
        Map<String, String> map7 = new HashMap<>();
        map7.put("count", share_fb_count + "");
        Map<String, String> map8 = new HashMap<>();
        map8.put("count", share_other_count + "");
        FlurryAgent.logEvent("First Launch Open Picture", map2);
        FlurryAgent.logEvent("First Launch Complete Picture", map3);
        FlurryAgent.logEvent("First Launch Enter Share", map4);
        FlurryAgent.logEvent("First Launch Save", map5);
        FlurryAgent.logEvent("First Launch Share-ins", map6);
        FlurryAgent.logEvent("First Launch Share-fb", map7);
        FlurryAgent.logEvent("First Launch Share-other", map8);

        int show_count = PrefsStore.getInt("GIFT_BUTTON_SHOW_COUNT");
        int click_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_CLICK_REWARDED_COUNT");
        int show_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_SHOW_REWARDED_COUNT");
        int finish_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_FINISH_REWARDED_COUNT");
        int cancel_rewarded_count = PrefsStore.getInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT");
        int get_coins_success_count = PrefsStore.getInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT");
        Map<String, String> m1 = new HashMap<>();
        m1.put("count", show_count + "");

        Map<String, String> m2 = new HashMap<>();
        m2.put("count", click_rewarded_count + "");

        Map<String, String> m3 = new HashMap<>();
        m3.put("count", show_rewarded_count + "");

        Map<String, String> m4 = new HashMap<>();
        m4.put("count", finish_rewarded_count + "");

        Map<String, String> m5 = new HashMap<>();
        m5.put("count", cancel_rewarded_count + "");

        Map<String, String> m6 = new HashMap<>();
        m6.put("count", get_coins_success_count + "");

        FlurryAgent.logEvent("First Launch Gift Button:Show", m1);
        FlurryAgent.logEvent("First Launch Gift Button:Click Rewarded", m2);
        FlurryAgent.logEvent("First Launch Gift Button:Show Rewarded Ad", m3);
        FlurryAgent.logEvent("First Launch Gift Button:Finish Rewarded Ad", m4);
        FlurryAgent.logEvent("First Launch Gift Button:Cancel Rewarded Ad", m5);
        FlurryAgent.logEvent("First Launch Gift Button:Get Coins success", m6);
    }
}
