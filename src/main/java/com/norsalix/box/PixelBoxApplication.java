/*
 * Sets up the process-wide state when the app starts. onCreate initialises the trackers and
 * analytics, opens the database session, starts ads, and then writes first-run defaults into
 * PrefsStore. The defaults cover feature toggles, tool counts, the first installed version, a
 * one-time coin and reward group, and an IAB activity type. Most defaults are written only when no
 * stored value exists, so later launches keep whatever was saved before.
 */
package com.norsalix.box;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;

import com.norsalix.box.bean.dao.DaoMaster;
import com.norsalix.box.bean.dao.DaoSession;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;

import java.util.Random;

public class PixelBoxApplication extends MultiDexApplication {
    private SQLiteDatabase database;
    private DaoMaster.DevOpenHelper dbHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Reads each setting with a fallback and writes it straight back, so every key ends up
     * explicitly stored after the first launch.
     */
    private void initDefaultSettings() {
        boolean firstInstall = ActivityTracker.isFirstInstall();
        int coinValue = 1;
        // The magnifier falls back to off on a first install or a large screen, and to on
        // otherwise; a value that is already stored is kept either way.
        if (firstInstall || ScreenUtils.isLargeScreen()) {
            PrefsStore.putBoolean("MAGNIFIER_ENABLE", PrefsStore.getBoolean("MAGNIFIER_ENABLE", false));
        } else {
            PrefsStore.putBoolean("MAGNIFIER_ENABLE", PrefsStore.getBoolean("MAGNIFIER_ENABLE", true));
        }
        PrefsStore.putBoolean("BGM_ENABLE", PrefsStore.getBoolean("BGM_ENABLE", true));
        int smartColoringCount = PrefsStore.getInt("SMART_COLORING_COUNT", 3);
        int findColorCount = PrefsStore.getInt("FIND_COLOR_COUNT", 3);
        int protectedColoringCount = PrefsStore.getInt("PROTECTED_COLORING_COUNT", 3);
        PrefsStore.putInt("SMART_COLORING_COUNT", smartColoringCount);
        PrefsStore.putInt("FIND_COLOR_COUNT", findColorCount);
        PrefsStore.putInt("PROTECTED_COLORING_COUNT", protectedColoringCount);
        // A stored 0 counts as "not recorded yet", so the version code is saved only once and only
        // on a first install.
        if (PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE") == 0 && ActivityTracker.isFirstInstall()) {
            try {
                PrefsStore.putInt("FIRST_INSTALLED_VERSION_CODE", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // -1 marks that the coin economy has never been written; the whole block therefore runs
        // once per install.
        if (PrefsStore.getInt("COIN_VALUE", -1) == -1) {
            int completePicCoinReward = 20;
            int rewardedAdCoinReward = 15;
            int loopCoinReward = 15;
            // New installs are randomly put into one of three reward groups
            if (ActivityTracker.isFirstInstall()) {
                // nextInt(3) yields 0, 1 or 2: 0 keeps coin value 1 with rewards 20/15/15, 1 gives
                // 2 with 30/25/25, and 2 reaches the else-if and gives 3 with 25/20/20. Upgrades
                // skip the draw and keep group 0.
                int random = new Random().nextInt(3);
                if (random == 1) {
                    coinValue = 2;
                    completePicCoinReward = 30;
                    rewardedAdCoinReward = 25;
                    loopCoinReward = 25;
                } else if (random != 0) {
                    coinValue = 3;
                    completePicCoinReward = 25;
                    rewardedAdCoinReward = 20;
                    loopCoinReward = 20;
                }
            }
            PrefsStore.putInt("COIN_VALUE", coinValue);
            // The single completion reward stays 10 in every group; only the doubled value varies.
            PrefsStore.putInt("COMPLETE_PIC_COIN_REWARD", 10);
            PrefsStore.putInt("COMPLETE_PIC_COIN_REWARD_DOUBLE", completePicCoinReward);
            PrefsStore.putInt("REWARDED_AD_COIN_REWARD", rewardedAdCoinReward);
            PrefsStore.putInt("LOOP_COIN_REWARD", loopCoinReward);
            PrefsStore.putInt("UNLOCK_PIC_ONE_COIN_COST", 30);
            PrefsStore.putInt("UNLOCK_PIC_TWO_COIN_COST", 60);
            PrefsStore.putInt("IMPORT_COIN_COST", 30);
            PrefsStore.putInt("TOOL_COIN_COST", 25);
            PrefsStore.putInt("FESTIVAL_COIN_COST", 30);
        }
    }

    /**
     * The session is created once here and shared through getDaoSession; it stays null until
     * onCreate reaches initDatabase.
     */
    private void initDatabase() {
        this.dbHelper = new DaoMaster.DevOpenHelper(this, "pixelbox-db", null);
        this.database = this.dbHelper.getWritableDatabase();
        this.daoMaster = new DaoMaster(this.database);
        this.daoSession = this.daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return this.daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ActivityTracker is initialised before initDefaultSettings runs, because that method
        // queries it.
        ActivityTracker.init(this);
        PixelRepository.init();
        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(true);
        // Flurry continues a session only if the app returns within 10 milliseconds.
        builder.withContinueSessionMillis(10L);
        builder.build(this, "YOUR_API_KEY");
        initDatabase();
        AdManager.getInstance().init(this);
        initDefaultSettings();
        if (PrefsStore.getInt("IAB_ACTIVITY_TYPE", -1) == -1) {
            // Draws 0 or 1 once and then keeps it for the life of the install.
            PrefsStore.putInt("IAB_ACTIVITY_TYPE", new Random().nextInt(2));
        }
        PixelRepository.removeDeletedPics(this);
    }
}
