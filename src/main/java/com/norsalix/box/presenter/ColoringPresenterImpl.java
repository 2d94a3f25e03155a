/*
 * Drives the picture-coloring screen. The constructor hands the content loader a callback, and
 * setPicture starts the load. That callback checks the loaded board and progress, works out the
 * first unfinished color and how many of its squares remain, then initializes the view and
 * possibly starts the completion timer. Tool grants, coin spending and rewarded-coin payouts are
 * kept in PrefsStore and CoinManager, and each coin change is posted on the EventBus as a
 * ProgressState. Completions are recorded in the CompleteReward table and logged to analytics.
 * Saving goes through ImageSaver, which reports back to the view. keepScreenOn must run before
 * onStart or onStop, since only it creates the wake lock.
 */
package com.norsalix.box.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.WindowManager;

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Slot;
import com.norsalix.box.bean.dao.CompleteReward;
import com.norsalix.box.bean.dao.CompleteRewardDao;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.loader.ContentLoader;
import com.norsalix.box.loader.ContentLoaderImpl;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.ImageSaver;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.ColoringView;

import com.gameanalytics.sdk.GameAnalytics;
import com.flurry.android.FlurryAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ColoringPresenterImpl
implements ColoringPresenter {
    /**
     * The view is also the hosting Activity; see the cast in the constructor.
     */
    private ColoringView view;
    /**
     * Taken from the loaded board's size; used as the denominator of the share percentage and as
     * the logged square count.
     */
    private int squareCount;
    private int regionCount;
    private String pictureName;
    private String groupName;
    /**
     * Reference board from the last successful load; its grid holds the target color per cell,
     * with -1 for cells that need no color.
     */
    private Board picture;
    /**
     * Player's progress for the picture; its grid is compared cell by cell against picture.grid.
     */
    private Backup pictureState;
    private Activity activity;
    /**
     * Null until keepScreenOn runs; onStart and onStop dereference it.
     */
    private PowerManager.WakeLock wakeLock;
    private ContentLoader loader;
    /**
     * Completion timer start in epoch milliseconds, with 0 meaning not timing; it is cleared by
     * onStop and after a timed completion.
     */
    private long startTime;
    /**
     * Receives the loader's results and is the only place that fills picture, pictureState and the
     * counters.
     */
    private ContentLoader.ContentListener loadCallback = new ContentLoader.ContentListener(){

        @Override
        public void onLoaded(Board metaData, Backup colorData, List<Slot> countData) {
            // Any missing piece, an empty grid or an empty slot list sends the view to its error
            // state and leaves the previous fields untouched.
            if (metaData == null || metaData.cells == null || metaData.grid == null || metaData.grid.length <= 0 || metaData.grid[0].length <= 0 || colorData == null || colorData.rows == null || colorData.grid == null || countData.size() <= 0) {
                Logger.log("onLoadFinished onLoadError");
                ColoringPresenterImpl.this.view.onLoadError();
                return;
            }
            ColoringPresenterImpl.this.picture = metaData;
            ColoringPresenterImpl.this.pictureState = colorData;
            ColoringPresenterImpl.this.squareCount = metaData.size;
            // Lowest color index that still has an unpainted square, or -1 when every colored cell
            // already matches.
            int currentEnableColor = ColoringPresenterImpl.this.findFirstUnfinishedColor(ColoringPresenterImpl.this.picture.grid, ColoringPresenterImpl.this.pictureState.grid);
            // Squares of that starting color the player still has to paint, passed to the view
            // with the color.
            int currentColorSquaresCount = ColoringPresenterImpl.this.countRemainingSquares(ColoringPresenterImpl.this.picture.grid, ColoringPresenterImpl.this.pictureState.grid, currentEnableColor);
            ColoringPresenterImpl.this.regionCount = ColoringPresenterImpl.this.pictureState.rows.size();
            ColoringPresenterImpl.this.view.init(metaData, colorData, countData, currentEnableColor, currentColorSquaresCount);
            // Timing starts only when the saved state has no rows, so a picture resumed with
            // progress logs no completion time.
            if (ColoringPresenterImpl.this.pictureState.rows.size() == 0) {
                ColoringPresenterImpl.this.startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onEmpty() {
            Logger.log("onLoadError");
            ColoringPresenterImpl.this.view.onLoadError();
        }

    };

    /**
     * The view must be an Activity implementation, because window flags, the power service and the
     * wake lock all come from it.
     */
    public ColoringPresenterImpl(ColoringView view) {
        this.view = view;
        this.activity = (Activity)view;
        this.loader = new ContentLoaderImpl(this.loadCallback);
    }

    @Override
    public void keepScreenOn() {
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The partial lock keeps the CPU running, and the window flag keeps the display on.
        this.wakeLock = ((PowerManager)this.activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        this.wakeLock.acquire();
        this.view.updateCoinCount(CoinManager.getInstance().getCoins());
    }

    @Override
    public void addCoins(int count) {
        // The new total is read before the coins are added, so the posted ProgressState carries
        // the balance after this grant.
        int newCount = CoinManager.getInstance().getCoins() + count;
        CoinManager.getInstance().addCoins(count);
        this.view.onCoinsEarned(count);
        EventBus.getDefault().post(new ProgressState(newCount, 2));
    }

    @Override
    public void setPicture(String pictureName, String groupName) {
        this.pictureName = pictureName;
        this.groupName = groupName;
        // Results arrive through loadCallback, not from this call.
        this.loader.load(pictureName, groupName);
    }

    @Override
    public void addToolUses(String key, int count) {
        // A key never written counts as 3, so e.g. first adding 3 uses of a tool stores 6.
        int value = PrefsStore.getInt(key, 3) + count;
        PrefsStore.putInt(key, value);
        // Only the smart and quick tools get selected after a grant; other keys just update their
        // displayed count.
        switch (key) {
            case "SMART_COLORING_COUNT": {
                this.view.selectSmartColoring();
                break;
            }
            case "QUICK_COLORING": {
                this.view.selectQuickColoring();
            }
        }
        this.view.setToolCount(key, value);
    }

    @Override
    public void onResume() {
        // The single-finger hint is shown once, only on a first install, and the flag stops it
        // from showing again.
        if (ActivityTracker.isFirstInstall() && !PrefsStore.getBoolean("HAS_SHOW_SINGLE_FINGER_HINT")) {
            this.view.showToolTip("TOUCH_MODE", R.string.single_finger_mode, R.string.single_finger_mode_des);
            PrefsStore.putBoolean("HAS_SHOW_SINGLE_FINGER_HINT", true);
        }
    }

    /**
     * Replays tool grants stored under LAST_ADD_* keys with an animation. Each key is then zeroed
     * so a grant animates once. Subscribers skip this. The CPU lock that onStop released is taken
     * again.
     */
    @Override
    public void onStart() {
        if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int smartColoringCount = PrefsStore.getInt("LAST_ADD_SMART_COLORING_COUNT");
            if (smartColoringCount > 0) {
                this.view.setToolCooldown("SMART_COLORING_COUNT", smartColoringCount, 500L);
                PrefsStore.putInt("LAST_ADD_SMART_COLORING_COUNT", 0);
            }
            int findColorCount = PrefsStore.getInt("LAST_ADD_FIND_COLOR_COUNT");
            if (findColorCount > 0) {
                this.view.setToolCooldown("FIND_COLOR_COUNT", findColorCount, 500L);
                PrefsStore.putInt("LAST_ADD_FIND_COLOR_COUNT", 0);
            }
            int protectedColoringCount = PrefsStore.getInt("LAST_ADD_PROTECTED_COLORING_COUNT");
            if (protectedColoringCount > 0) {
                this.view.setToolCooldown("PROTECTED_COLORING_COUNT", protectedColoringCount, 500L);
                PrefsStore.putInt("LAST_ADD_PROTECTED_COLORING_COUNT", 0);
            }
            int quickColoringCount = PrefsStore.getInt("LAST_ADD_QUICK_COLORING_COUNT");
            if (quickColoringCount > 0) {
                this.view.setToolCooldown("QUICK_COLORING", quickColoringCount, 500L);
                PrefsStore.putInt("LAST_ADD_QUICK_COLORING_COUNT", 0);
            }
        }
    }

    @Override
    public void onStop() {
        // Clearing the timer means that leaving the screen before finishing drops the completion
        // time from analytics.
        this.startTime = 0;
        // The CPU lock taken in keepScreenOn is held only while the screen shows (onStart takes
        // it again); the window flag keeps the screen on while it shows.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    @Override
    public void onPictureCompleted() {
        // Rows in this table are keyed by picture name, and one existing row means the completion
        // reward was already shown.
        org.greenrobot.greendao.AbstractDao completeRewardDao = ((PixelBoxApplication)ActivityTracker.getApplication()).getDaoSession().getCompleteRewardDao();
        org.greenrobot.greendao.query.QueryBuilder queryBuilder = completeRewardDao.queryBuilder();
        queryBuilder.where(CompleteRewardDao.Properties.PicName.eq(this.pictureName));
        List list = queryBuilder.list();
        // The reward dialog appears only on the first completion of this picture name; the row
        // inserted next blocks later ones.
        if (list.size() == 0) {
            int coin = PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD");
            int coinD = PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD_DOUBLE");
            this.view.showCompleteDialog(coin, coinD);
            CompleteReward completeReward = new CompleteReward();
            completeReward.setPicName(this.pictureName);
            completeRewardDao.insert(completeReward);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", this.pictureName);
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        if (coinValue == 1) {
            int value = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (value == 19) {
                params.put("coin value", "Value" + coinValue + " 1.3.15");
            } else if (value == 0) {
                params.put("coin value", "Value" + coinValue + " 1.3.14");
            }
        } else {
            params.put("coin value", "Value" + coinValue);
        }
        FlurryAgent.logEvent("Complete Picture", params);
        // A nonzero timer means the picture was started fresh and finished without the screen
        // stopping in between.
        if (this.startTime != 0) {
            long costTime = (System.currentTimeMillis() - this.startTime) / 1000;
            params.put("colors number", "" + this.picture.cells.length);
            params.put("squares number", "" + this.squareCount);
            params.put("time", "" + costTime);
            FlurryAgent.logEvent("Complete Picture Time", params);
            if (!this.pictureName.startsWith("import")) {
                String pictureId = this.pictureName;
                // The event name uses the part after the first slash with underscores removed, so
                // "group/cat_01" becomes "cat01"; with no slash, indexOf gives -1 and the whole
                // name is kept.
                GameAnalytics.addDesignEvent("Complete Picture Time:" + pictureId.substring(pictureId.indexOf("/") + 1, this.pictureName.length()).replace("_", ""), costTime);
            }
            this.startTime = 0;
        }
        // Running total of completions across all pictures; a value of 1 after the increment marks
        // the first completion ever.
        int completeCount = PrefsStore.getInt("COMPLETE_COUNT") + 1;
        PrefsStore.putInt("COMPLETE_COUNT", completeCount);
        try {
            PackageInfo packageInfo = ActivityTracker.getApplication().getPackageManager().getPackageInfo(ActivityTracker.getApplication().getPackageName(), 0);
            // Equal install and update times mean the app has not been updated since it was
            // installed.
            if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                if (completeCount == 1 && System.currentTimeMillis() >= packageInfo.firstInstallTime) {
                    // Whole days since install, counted from 1; e.g. 30 hours after install gives
                    // 1 + 1 = day 2.
                    long day = (System.currentTimeMillis() - packageInfo.firstInstallTime) / 86400000 + 1;
                    HashMap<String, String> dayParams = new HashMap<String, String>();
                    dayParams.put("day", "" + day);
                    FlurryAgent.logEvent("First complete", dayParams);
                }
                if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                    FlurryAgent.logEvent("First Launch Complete Picture 2");
                }
                if (DateUtils.isInstalledToday()) {
                    FlurryAgent.logEvent("First Day Complete Picture 2");
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasSmartColoring() {
        // Subscribers skip the count check entirely, and no uses are charged.
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            return true;
        }
        int count = PrefsStore.getInt("SMART_COLORING_COUNT", 3);
        if (count > 0) {
            return true;
        }
        // With no uses left, the tools dialog opens only when the view reports that it showed the
        // reward dialog.
        if (this.view.showToolRewardDialog("SMART_COLORING_COUNT")) {
            this.view.openToolsDialog();
        }
        return false;
    }

    @Override
    public boolean hasQuickColoring() {
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            return true;
        }
        int count = PrefsStore.getInt("QUICK_COLORING", 3);
        if (count > 0) {
            return true;
        }
        if (this.view.showToolRewardDialog("QUICK_COLORING")) {
            this.view.openToolsDialog();
        }
        return false;
    }

    @Override
    public boolean purchaseTool(String key) {
        // The purchase is refused, with no coins charged and no view change, if the balance is
        // below the configured tool cost.
        int cost = PrefsStore.getInt("TOOL_COIN_COST");
        if (CoinManager.getInstance().getCoins() >= cost) {
            int coins = CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(cost);
            int remaining = coins - cost;
            EventBus.getDefault().post(new ProgressState(remaining, 2));
            this.view.updateCoinCount(remaining);
            this.view.showRewardDialog();
            // A purchase adds 3 uses on top of the stored count.
            this.addToolUses(key, 3);
            return true;
        }
        return false;
    }

    @Override
    public void unlockByCoins(String key, int cost) {
        // The rewarded-ad coins are credited first, then the cost is checked against balance plus
        // reward; e.g. balance 10, reward 20, cost 25 gives 30, so the tool unlocks and 5 coins
        // remain.
        int rewardCoins = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int coins = CoinManager.getInstance().getCoins() + rewardCoins;
        if (coins >= cost) {
            coins -= cost;
            // Reward and cost are applied as one net change; with the numbers above, that is
            // addCoins(-5).
            CoinManager.getInstance().addCoins(rewardCoins - cost);
            this.view.updateCoinCount(coins);
            this.view.showRewardDialog();
            this.addToolUses(key, 3);
        } else {
            CoinManager.getInstance().addCoins(rewardCoins);
            this.view.onCoinsEarned(rewardCoins);
            this.view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
        // Posted on both paths, with the balance after this call.
        EventBus.getDefault().post(new ProgressState(coins, 2));
    }

    @Override
    public void grantRewardedCoins(boolean updateView) {
        // Unlike unlockByCoins, the full reward is always credited and no tool is unlocked.
        int rewardCoins = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int coins = CoinManager.getInstance().getCoins() + rewardCoins;
        CoinManager.getInstance().addCoins(rewardCoins);
        this.view.onCoinsEarned(rewardCoins);
        // Callers pass false when they refresh the count display themselves.
        if (updateView) {
            this.view.updateCoinCount(coins);
        }
        EventBus.getDefault().post(new ProgressState(coins, 2));
    }

    @Override
    public void showQuickColoringHint() {
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            this.view.selectQuickColoring();
            this.view.showToolTip("QUICK_COLORING", R.string.quick_coloring, R.string.quick_coloring_des);
            return;
        }
        // Same rule as hasQuickColoring, but the tool is selected and its tooltip shown instead of
        // a boolean being returned.
        int count = PrefsStore.getInt("QUICK_COLORING", 3);
        if (count > 0) {
            this.view.selectQuickColoring();
            this.view.showToolTip("QUICK_COLORING", R.string.quick_coloring, R.string.quick_coloring_des);
            return;
        }
        if (this.view.showToolRewardDialog("QUICK_COLORING")) {
            this.view.openToolsDialog();
        }
    }

    @Override
    public void tryQuickColoring() {
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int count = PrefsStore.getInt("QUICK_COLORING", 3);
            // The reward prompt appears only at exactly zero uses; positive counts do nothing
            // here.
            if (count == 0 && this.view.showToolRewardDialog("QUICK_COLORING")) {
                this.view.openToolsDialog();
            }
        }
    }

    @Override
    public void trySmartColoring() {
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int count = PrefsStore.getInt("SMART_COLORING_COUNT", 3);
            if (count == 0 && this.view.showToolRewardDialog("SMART_COLORING_COUNT")) {
                this.view.openToolsDialog();
            }
        }
    }

    @Override
    public void consumeQuickColoring() {
        // Subscribers are never charged; for others, one use is taken from the stored count, which
        // defaults to 3.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int count = PrefsStore.getInt("QUICK_COLORING", 3) - 1;
            PrefsStore.putInt("QUICK_COLORING", count);
            this.view.setToolCount("QUICK_COLORING", count);
        }
    }

    @Override
    public void setTouchMode(int mode) {
        // The icon is set to the opposite mode value, and the tooltip describes the mode value
        // passed in.
        if (mode == 0) {
            this.view.setTouchModeIcon(1);
            this.view.showToolTip("TOUCH_MODE", R.string.double_finger_mode, R.string.double_finger_mode_des);
        } else {
            this.view.setTouchModeIcon(0);
            this.view.showToolTip("TOUCH_MODE", R.string.single_finger_mode, R.string.single_finger_mode_des);
        }
    }

    @Override
    public void shareProgress() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", this.pictureName);
        int fillCount = 0;
        // Counts cells whose reference color is not -1 and which already hold that same color in
        // the progress grid.
        for (int row = 0; row < this.picture.grid.length; ++row) {
            for (int column = 0; column < this.picture.grid[row].length; ++column) {
                if (this.picture.grid[row][column] == -1 || this.picture.grid[row][column] != this.pictureState.grid[row][column]) continue;
                ++fillCount;
            }
        }
        // Integer percent rounded down; e.g. 37 filled of 120 squares gives "30%".
        params.put("complete percent", fillCount * 100 / this.squareCount + "%");
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        if (coinValue == 1) {
            int value = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (value == 19) {
                params.put("coin value", "Value" + coinValue + " 1.3.15");
            } else if (value == 0) {
                params.put("coin value", "Value" + coinValue + " 1.3.14");
            }
        } else {
            params.put("coin value", "Value" + coinValue);
        }
        FlurryAgent.logEvent("Enter Share", params);
        PrefsStore.putInt("ENTER_SHARE_COUNT", PrefsStore.getInt("ENTER_SHARE_COUNT") + 1);
        // The first-launch and first-day events are logged only for a first install.
        if (ActivityTracker.isFirstInstall()) {
            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                FlurryAgent.logEvent("First Launch Enter Share 2");
            }
            if (DateUtils.isInstalledToday()) {
                FlurryAgent.logEvent("First Day Enter Share 2");
            }
        }
    }

    @Override
    public void useFindColor() {
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            this.view.resetBoard();
            return;
        }
        // Uses default to 3 when the key was never written; one use is spent per board reset.
        int findColorCount = PrefsStore.getInt("FIND_COLOR_COUNT", 3);
        if (findColorCount > 0) {
            --findColorCount;
            PrefsStore.putInt("FIND_COLOR_COUNT", findColorCount);
            this.view.resetBoard();
            this.view.setToolCount("FIND_COLOR_COUNT", findColorCount);
        } else if (this.view.showToolRewardDialog("FIND_COLOR_COUNT")) {
            this.view.openToolsDialog();
        }
    }

    @Override
    public void useProtectedColoring() {
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            this.view.enableProtectedColoring();
            this.view.showToolTip("PROTECTED_COLORING_COUNT", R.string.protected_coloring, R.string.protected_coloring_des);
            return;
        }
        // Enabling costs one use, taken at the moment the tool is switched on.
        int protectedColoringCount = PrefsStore.getInt("PROTECTED_COLORING_COUNT", 3);
        if (protectedColoringCount > 0) {
            this.view.enableProtectedColoring();
            --protectedColoringCount;
            PrefsStore.putInt("PROTECTED_COLORING_COUNT", protectedColoringCount);
            this.view.setToolCount("PROTECTED_COLORING_COUNT", protectedColoringCount);
            this.view.showToolTip("PROTECTED_COLORING_COUNT", R.string.protected_coloring, R.string.protected_coloring_des);
        } else if (this.view.showToolRewardDialog("PROTECTED_COLORING_COUNT")) {
            this.view.openToolsDialog();
        }
    }

    @Override
    public void save() {
        // Nothing is saved before a successful load has set pictureState.
        if (this.pictureState != null) {
            this.pictureState.rows.size();
            // The view returns the result only on success; a failed save leaves the screen as it
            // is.
            ImageSaver.getInstance().saveImage(this.pictureName, this.groupName, this.picture, this.pictureState, new ImageSaver.SaveCallback(){

                @Override
                public void onSuccess() {
                    ColoringPresenterImpl.this.view.returnResult();
                }

                @Override
                public void onFailure() {
                }

            });
        }
    }

    @Override
    public void saveOnExit() {
        // With no loaded progress there is nothing to save, so the screen closes at once.
        if (this.pictureState == null || this.pictureState.rows == null) {
            this.view.closeActivity();
            return;
        }
        // The saving dialog stays up until one of the callbacks below closes the screen or hands
        // control back through onExit.
        this.view.showSavingDialog();
        ImageSaver.getInstance().saveImage(this.pictureName, this.groupName, this.picture, this.pictureState, new ImageSaver.SaveCallback(){

            @Override
            public void onSuccess() {
                ColoringPresenterImpl.this.view.returnResult();
                ColoringPresenterImpl.this.view.closeActivity();
            }

            // On failure the view decides how to exit, because closeActivity is called only after
            // a successful save.
            @Override
            public void onFailure() {
                ColoringPresenterImpl.this.view.onExit();
            }

        });
    }

    @Override
    public void consumeSmartColoring() {
        // Subscribers are never charged; for others, the stored count (default 3) drops by one and
        // is shown.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int count = PrefsStore.getInt("SMART_COLORING_COUNT", 3) - 1;
            PrefsStore.putInt("SMART_COLORING_COUNT", count);
            this.view.setToolCount("SMART_COLORING_COUNT", count);
        }
    }

    @Override
    public void useSmartColoring() {
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            this.view.selectSmartColoring();
            this.view.showToolTip("SMART_COLORING_COUNT", R.string.smart_coloring, R.string.smart_coloring_des);
            return;
        }
        int count = PrefsStore.getInt("SMART_COLORING_COUNT", 3);
        if (count > 0) {
            this.view.selectSmartColoring();
            this.view.showToolTip("SMART_COLORING_COUNT", R.string.smart_coloring, R.string.smart_coloring_des);
        } else if (this.view.showToolRewardDialog("SMART_COLORING_COUNT")) {
            this.view.openToolsDialog();
        }
    }

    /**
     * Returns the smallest color index among cells whose target is not -1 and whose progress
     * differs, or -1 when none remain; e.g. unfinished cells of colors 4 and 2 give 2.
     */
    private int findFirstUnfinishedColor(int[][] referenceGrid, int[][] progressGrid) {
        int minColor = -1;
        for (int row = 0; row < referenceGrid.length; ++row) {
            for (int column = 0; column < referenceGrid[row].length; ++column) {
                // A cell is skipped if it needs no color, is already painted correctly, or cannot
                // lower the current minimum.
                if (referenceGrid[row][column] == -1 || progressGrid[row][column] != -1 && referenceGrid[row][column] == progressGrid[row][column] || minColor != -1 && referenceGrid[row][column] >= minColor) continue;
                minColor = referenceGrid[row][column];
            }
        }
        return minColor;
    }

    /**
     * Counts cells whose target is targetColor but whose progress holds a different value.
     */
    private int countRemainingSquares(int[][] referenceGrid, int[][] progressGrid, int targetColor) {
        int count = 0;
        for (int row = 0; row < referenceGrid.length; ++row) {
            for (int column = 0; column < referenceGrid[row].length; ++column) {
                // Cells of other colors, and cells already painted with the target, do not count.
                if (referenceGrid[row][column] != targetColor || progressGrid[row][column] == targetColor) continue;
                ++count;
            }
        }
        return count;
    }

}
