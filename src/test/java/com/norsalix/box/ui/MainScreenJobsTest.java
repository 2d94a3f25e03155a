/*
 * End-to-end tests of the main screen's user-facing jobs, run under Robolectric on a fixed 360×640
 * dp xxhdpi screen, with AppTestRule setting up the app state for each test. Most tests mark
 * today's sign-in first, so the launch does not open a SignInDialog that would become the latest
 * dialog. Each test acts through MainScreenDriver or performClick, idles the looper so ad and
 * billing callbacks arrive, and then checks the outcome. Coin balances are checked in two places,
 * CoinManager and the on-screen CoinView, so the store and the widget must stay in step. Stored
 * flags are read back through PrefsStore.
 */
package com.norsalix.box.ui;

import static com.norsalix.box.ui.MainScreenDriver.launch;
import static com.norsalix.box.ui.MainScreenDriver.signedInToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.bean.dao.DaoMaster;
import com.norsalix.box.bean.dao.DaoSession;
import com.norsalix.box.bean.dao.SignIn;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.SignInManager;
import com.norsalix.box.service.BgmService;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.GuideView;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.dialog.BgmDialog;
import com.norsalix.box.widgets.dialog.GetCoinDialog;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.PopupDialog;
import com.norsalix.box.widgets.dialog.SignInDialog;
import com.norsalix.box.widgets.dialog.StarDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import app.ad.reward.RewardAdBase;
import app.ad.reward.RewardAdListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The main screen's jobs (issue 6), each run from MainActivity as a user runs it, with the ad and
 * billing stand-ins answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainScreenJobsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * JUnit builds a new test instance for each method, so every test gets its own rule.
     */
    @Rule
    public final AppTestRule appState = new AppTestRule();

    @Test
    public void coinViewEarnsCoinsByVideoAfterHint() {
        signedInToday();
        MainActivity activity = launch().get();
        CoinView coinView = activity.findViewById(R.id.view_coin);
        int before = coinView.getCoinCount();
        // The reward is read from stored config rather than fixed, so the expected balance follows
        // whatever value is configured.
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        coinView.performClick();
        // The tap first shows a PopupDialog whose text must contain the reward amount, while the
        // counter shows its loading state.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof PopupDialog && hint.isShowing());
        assertTrue(((TextView) hint.findViewById(R.id.tv_content)).getText().toString().contains(reward + ""));
        assertTrue(coinView.isLoading());
        // 6000 ms is enough for the hint to close and the video's reward to arrive.
        AppTestRule.idle(6000);
        assertFalse(hint.isShowing());
        assertFalse(coinView.isLoading());
        assertEquals(before + reward, coinView.getCoinCount());
        assertEquals(before + reward, CoinManager.getInstance().getCoins());
    }

    @Test
    public void giftReplacesCoinViewAndPaysItsVideo() {
        signedInToday();
        MainActivity activity = launch().get();
        // The gift shows only after time passes, so the test idles 5000 ms more than the launch's
        // own idle before expecting it in place of the coin view.
        AppTestRule.idle(5000);
        View gift = activity.findViewById(R.id.iv_gift);
        CoinView coinView = activity.findViewById(R.id.view_coin);
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertNotEquals(View.VISIBLE, coinView.getVisibility());
        assertEquals(reward + "", ((TextView) activity.findViewById(R.id.tv_gift_coin_count)).getText().toString());
        int before = coinView.getCoinCount();
        gift.performClick();
        AppTestRule.idle(300);
        // Tapping the gift hides it and brings the counter back at once; the reward lands during
        // the later 1500 ms idle.
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(View.VISIBLE, coinView.getVisibility());
        AppTestRule.idle(1500);
        assertEquals(before + reward, coinView.getCoinCount());
        assertEquals(before + reward, CoinManager.getInstance().getCoins());
    }

    @Test
    public void dailySignInGetPaysTheDayAndMarksItDone() {
        // Signed in yesterday on streak day 0: today is day 1 (20 coins, a smart and a find tool).
        MainScreenDriver.app().getDaoSession().getSignInDao().insert(new SignIn(null, 0, System.currentTimeMillis() - DAY));
        MainActivity activity = launch().get();
        // A launch with today's reward open offers it; the icon opens it too.
        Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(offered instanceof SignInDialog && offered.isShowing());
        // Closing the offered dialog without taking the reward leaves the sign-in icon unselected.
        offered.findViewById(R.id.iv_cancel).performClick();
        AppTestRule.idle(100);
        assertFalse(activity.findViewById(R.id.iv_sign_in).isSelected());
        activity.findViewById(R.id.iv_sign_in).performClick();
        AppTestRule.idle(100);
        SignInDialog dialog = (SignInDialog) ShadowDialog.getLatestDialog();
        // Baselines are read after launch and just before Receive, so anything paid at startup is
        // not counted.
        int coins = CoinManager.getInstance().getCoins();
        int smart = PrefsStore.getInt("SMART_COLORING_COUNT");
        int find = PrefsStore.getInt("FIND_COLOR_COUNT");
        dialog.findViewById(R.id.tv_receive).performClick();
        AppTestRule.idle(2000);
        assertEquals(coins + 20, CoinManager.getInstance().getCoins());
        assertEquals(smart + 1, PrefsStore.getInt("SMART_COLORING_COUNT"));
        assertEquals(find + 1, PrefsStore.getInt("FIND_COLOR_COUNT"));
        // The disabled Receive button and isSignedInToday show the day is spent, and the streak
        // moves from 0 to 1.
        assertFalse(dialog.findViewById(R.id.tv_receive).isEnabled());
        assertTrue(SignInManager.getInstance().isSignedInToday());
        assertEquals(1, SignInManager.getInstance().getStreak());
        dialog.findViewById(R.id.iv_cancel).performClick();
        AppTestRule.idle(100);
        // A selected icon is how the screen marks today's sign-in as done.
        assertTrue(activity.findViewById(R.id.iv_sign_in).isSelected());
    }

    @Test
    public void dailySignInDoublePaysTwiceAfterVideo() {
        // No sign-in row is stored, so the launch offers day 0, worth 10 coins; Double pays 2 × 10
        // = 20 after the video.
        MainActivity activity = launch().get();
        SignInDialog dialog = (SignInDialog) ShadowDialog.getLatestDialog();
        int coins = CoinManager.getInstance().getCoins();
        dialog.findViewById(R.id.btn_double).performClick();
        AppTestRule.idle(2000);
        assertEquals(coins + 2 * 10, CoinManager.getInstance().getCoins());
        assertEquals(coins + 2 * 10, ((CoinView) activity.findViewById(R.id.view_coin)).getCoinCount());
        assertTrue(SignInManager.getInstance().isSignedInToday());
        dialog.findViewById(R.id.iv_cancel).performClick();
        AppTestRule.idle(100);
        assertTrue(activity.findViewById(R.id.iv_sign_in).isSelected());
    }

    /** Two changes in a row, before any balance is stored: both deltas reach the stored balance. */
    @Test
    public void coinChangesInQuickSuccessionAreAllStored() {
        // Adds 10 and spends 5 without idling in between, so both writes are pending together; the
        // stored count must be 10 − 5 = 5.
        CoinManager.getInstance().addCoins(10);
        CoinManager.getInstance().spendCoins(5);
        AppTestRule.idle(500);

        // A new session from a fresh DaoMaster has an empty entity cache, so the load reads the
        // row from the database.
        DaoSession stored = new DaoMaster(MainScreenDriver.app().getDaoSession().getDatabase()).newSession();
        assertEquals(5, stored.getCoinDao().load(1L).getCount());
    }

    @Test
    public void floatingCoinOverUnlockDialogEarnsCoinsAndGoesWithIt() throws Exception {
        signedInToday();
        PrefsStore.putInt("GET_COIN_BY_AD_HINT_COUNT", 2);
        MainActivity activity = launch().get();
        // A locked picture sends a non-subscriber to the store first, then offers the unlock.
        MainScreenDriver.tapLibraryPicture(activity, "animal/bird_01");
        // For a non-subscriber the locked picture opens BillingActivity for a result; answering
        // RESULT_CANCELED acts like backing out of the store.
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        shadowOf(activity).receiveResult(billing, android.app.Activity.RESULT_CANCELED, null);
        AppTestRule.idle(200);
        UnlockDialog dialog = (UnlockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The floating counter lives in its own window, not the activity layout, so it is found
        // through the window list; the layout's counter stays hidden meanwhile.
        CoinView floating = floatingCoin();
        assertEquals(CoinManager.getInstance().getCoins(), floating.getCoinCount());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.view_coin).getVisibility());
        int before = CoinManager.getInstance().getCoins();
        floating.performClick();
        AppTestRule.idle(3000);
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        assertEquals(before + reward, CoinManager.getInstance().getCoins());
        assertEquals(before + reward, floating.getCoinCount());
        dialog.findViewById(R.id.iv_cancel).performClick();
        AppTestRule.idle(100);
        // Closing the dialog removes the floating window, and the layout's counter shows the
        // balance including the reward.
        assertNull(floatingCoin());
        assertEquals(before + reward, ((CoinView) activity.findViewById(R.id.view_coin)).getCoinCount());
    }

    @Test
    public void drawerSettingsAreSavedAndFollowed() throws Exception {
        signedInToday();
        // Bound before launch, so the activity's bindService connects to this service and the test
        // can watch its player.
        BgmService music = MainScreenDriver.bindMusicService();
        MainActivity activity = launch().get();
        assertTrue(MainScreenDriver.isPlaying(music));
        activity.findViewById(R.id.sv_highlight).performClick();
        activity.findViewById(R.id.sv_enable_magnifier).performClick();
        // The magnifier's default is not asserted, so its new value is read back and compared
        // later; the highlight default is true, so false proves the toggle was stored.
        boolean magnifier = PrefsStore.getBoolean("MAGNIFIER_ENABLE");
        assertFalse(PrefsStore.getBoolean("HIGHLIGHT_ACTIVE_SQUARES", true));
        // The music switch stops and restarts the player right away, with no idle needed.
        activity.findViewById(R.id.sv_bgm).performClick();
        assertFalse(PrefsStore.getBoolean("BGM_ENABLE"));
        assertFalse(MainScreenDriver.isPlaying(music));
        activity.findViewById(R.id.sv_bgm).performClick();
        assertTrue(PrefsStore.getBoolean("BGM_ENABLE"));
        assertTrue(MainScreenDriver.isPlaying(music));
        // The coloring screen opened next uses the new highlight and magnifier settings.
        MainScreenDriver.tapLibraryPicture(activity, "animal/cat_01");
        // Robolectric does not start the next activity itself, so the captured intent is built
        // into a ColoringActivity here.
        Intent coloring = shadowOf(activity).getNextStartedActivity();
        ColoringActivity screen = Robolectric.buildActivity(ColoringActivity.class, coloring).setup().get();
        ColoringBoard board = screen.findViewById(R.id.coloring_board);
        // The board's private flags are read by reflection; numbersEnabled turns false along with
        // the highlight setting.
        assertFalse(field(board, "numbersEnabled"));
        assertEquals(magnifier, field(board, "magnifierEnabled"));
        // A new main screen shows the stored rows.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((com.kyleduo.switchbutton.SwitchButton) again.findViewById(R.id.sv_highlight).findViewById(R.id.settings_switch)).isChecked());
    }

    @Test
    public void drawerRowsOpenMailRatingPolicyAndStore() {
        signedInToday();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.sv_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail subject must begin with the app's name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.app_name)));
        // Idles between taps so each tap's posted work runs before the next row is clicked.
        AppTestRule.idle(100);
        activity.findViewById(R.id.sv_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StarDialog && ShadowDialog.getLatestDialog().isShowing());
        AppTestRule.idle(100);
        activity.findViewById(R.id.sv_policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseNoticeActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("policy.html", policy.getStringExtra("HTML"));
        // Building the policy screen checks that it sets up with the "policy.html" extra without
        // throwing.
        Robolectric.buildActivity(PurchaseNoticeActivity.class, policy).setup();
        AppTestRule.idle(100);
        activity.findViewById(R.id.sv_store).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void backFromBackgroundOffersCoinsAndPausesMusic() throws Exception {
        signedInToday();
        BgmService music = MainScreenDriver.bindMusicService();
        ActivityController<MainActivity> controller = launch();
        // Pausing and stopping the activity must pause the music; restarting and resuming must
        // resume it and show a GetCoinDialog.
        controller.pause().stop();
        assertFalse(MainScreenDriver.isPlaying(music));
        controller.restart().resume();
        assertTrue(MainScreenDriver.isPlaying(music));
        GetCoinDialog dialog = (GetCoinDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        assertEquals(reward + "", ((TextView) dialog.findViewById(R.id.tv_reward_coin_count)).getText().toString());
        int coins = CoinManager.getInstance().getCoins();
        // The reward adds one tool without saying which, so the four counters are summed before
        // and after Receive.
        int tools = toolCount();
        dialog.findViewById(R.id.btn_receive).performClick();
        AppTestRule.idle(3000);
        assertFalse(dialog.isShowing());
        assertEquals(coins + reward, CoinManager.getInstance().getCoins());
        assertEquals(coins + reward, ((CoinView) controller.get().findViewById(R.id.view_coin)).getCoinCount());
        assertEquals(tools + 1, toolCount());
    }

    @Test
    public void musicPromptOnThirdDayReturnWithMusicOff() {
        signedInToday();
        // With music off and a last launch three days back, the launch shows the BgmDialog.
        PrefsStore.putBoolean("BGM_ENABLE", false);
        PrefsStore.putLong("LAST_LAUNCH_TIME", System.currentTimeMillis() - 3 * DAY);
        MainActivity activity = launch().get();
        BgmDialog dialog = (BgmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Enabling music from the dialog closes it, stores the flag and checks the drawer's music
        // switch.
        dialog.findViewById(R.id.tv_enable_bgm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsStore.getBoolean("BGM_ENABLE"));
        assertTrue(((com.kyleduo.switchbutton.SwitchButton) activity.findViewById(R.id.sv_bgm).findViewById(R.id.settings_switch)).isChecked());
    }

    @Test
    public void guidePointsAtImportTwoDaysAfterInstall() {
        signedInToday();
        // A first launch two days back makes the launch show the guide.
        PrefsStore.putLong("FIRST_LAUNCH_TIME", System.currentTimeMillis() - 2 * DAY);
        MainActivity activity = launch().get();
        GuideView guide = findGuide(activity);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The target is the second bottom-navigation item, and its centre in screen coordinates is
        // where the touch lands.
        View target = ((com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx) activity.findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(1);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float x = location[0] + target.getWidth() / 2f;
        float y = location[1] + target.getHeight() / 2f;
        // Tapped as a user taps: through the window, where the view on top takes the touch.
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make one tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestRule.idle(500);
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(R.id.menu_import, ((com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx) activity.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
        // Once only.
        assertTrue(PrefsStore.getBoolean("HAS_SHOW_GUIDE_VIEW"));
    }

    /** The guide, detached and attached again in its window, draws its arrow again. */
    @Test
    public void guideDrawsAgainAfterReattach() {
        signedInToday();
        PrefsStore.putLong("FIRST_LAUNCH_TIME", System.currentTimeMillis() - 2 * DAY);
        MainActivity activity = launch().get();
        GuideView guide = findGuide(activity);
        android.view.ViewGroup root = activity.findViewById(R.id.cl_root);
        // Removing and re-adding the guide runs its detach and attach callbacks in that order.
        root.removeView(guide);
        root.addView(guide);
        AppTestRule.idle(100);
        // Throws if the arrow recycled at the detach is drawn.
        guide.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void withdrawnPicturesAreRefunded() throws Exception {
        signedInToday();
        // A picture started before the update withdrew it (deleted.json).
        File mask = new File(MainScreenDriver.app().getDir("library", 0), "animal/dog_01/mask.png");
        mask.getParentFile().mkdirs();
        mask.createNewFile();
        // Clearing the flag lets removeDeletedPics run its check on this call.
        PrefsStore.putBoolean("HAS_CHECK_DELETE_PIC", false);
        PixelRepository.removeDeletedPics(MainScreenDriver.app());
        // The balance is read after removeDeletedPics, so the 20 coins asserted below are credited
        // by the launch.
        int coins = CoinManager.getInstance().getCoins();
        MainActivity activity = launch().get();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_remove_image, 20), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(coins + 20, CoinManager.getInstance().getCoins());
        assertEquals(coins + 20, ((CoinView) activity.findViewById(R.id.view_coin)).getCoinCount());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subscriberSeesNoBannerGiftOrCoinOffers() throws Exception {
        signedInToday();
        // The billing client's test hook returns one purchased, acknowledged subscription.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"sandbox.pixel.art.no.draw.color.by.number.weekly\"],\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View banner = activity.findViewById(R.id.fl_ad_container);
        // The banner is still visible after launch; the subscription only takes effect through the
        // restore below.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The store's restore finds the account's subscription.
        activity.findViewById(R.id.sv_store).performClick();
        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        billing.get().findViewById(R.id.tv_restore).performClick();
        AppTestRule.idle(200);
        assertTrue(PrefsStore.getBoolean("HAS_SUBSCRIBED"));
        // Closing the store hides the banner at once.
        billing.pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
        // 5500 ms passes the gift's delay, yet the gift stays hidden and the plain counter stays
        // visible.
        AppTestRule.idle(5500);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_gift).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_coin).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        controller.pause().stop();
        controller.restart().resume();
        // The same latest dialog after a background-and-return cycle means no coin offer was
        // shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** The streak goes on the next day, stays at the seventh day and starts over after a missed day. */
    @Test
    public void signInStreakRules() {
        com.norsalix.box.bean.dao.SignInDao dao = MainScreenDriver.app().getDaoSession().getSignInDao();
        long now = System.currentTimeMillis();
        // A day-6 row from yesterday keeps the streak at 6 instead of going higher, while today is
        // not yet signed in.
        dao.insert(new SignIn(null, 6, now - DAY));
        assertEquals(6, SignInManager.getInstance().getStreak());
        assertFalse(SignInManager.getInstance().isSignedInToday());
        SignIn row = dao.load(1L);
        row.setDay(2);
        dao.update(row);
        // A day-2 row from yesterday continues the streak: 2 + 1 = 3.
        assertEquals(3, SignInManager.getInstance().getStreak());
        row.setLastSignInTime(now - 2 * DAY);
        dao.update(row);
        // A last sign-in two days back means a day was missed, so the streak resets to 0.
        assertEquals(0, SignInManager.getInstance().getStreak());
        row.setLastSignInTime(now);
        dao.update(row);
        // A sign-in today keeps the stored day, 2, and counts as signed in.
        assertEquals(2, SignInManager.getInstance().getStreak());
        assertTrue(SignInManager.getInstance().isSignedInToday());
        // Dec 31 to Jan 1 is one day, so a streak goes on over New Year.
        long dec31 = new java.util.GregorianCalendar(2025, java.util.Calendar.DECEMBER, 31, 20, 0).getTimeInMillis();
        // 20:00 plus 8 hours crosses midnight into the next year, and daysBetween counts that as 1
        // day.
        assertEquals(1, com.norsalix.box.util.DateUtils.daysBetween(dec31, dec31 + 8 * 3600 * 1000L));
    }

    /** No video is loaded yet when the counter is tapped, and the SDK then reports a failed load. */
    @Test
    public void failedCoinVideoClearsLoadingAndSaysSo() throws Exception {
        signedInToday();
        PrefsStore.putInt("GET_COIN_BY_AD_HINT_COUNT", 2);
        // Stepping through create, start and resume with no idle means no video has loaded when
        // the counter is tapped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        CoinView coinView = activity.findViewById(R.id.view_coin);
        coinView.performClick();
        assertTrue(coinView.isLoading());
        Field rewarded = app.ads2.AdManager.class.getDeclaredField("rewardedAd");
        rewarded.setAccessible(true);
        // AdManager's static rewardedAd is fetched by reflection, and its failure callback is
        // called directly.
        RewardAdBase ad = (RewardAdBase) rewarded.get(null);
        ((RewardAdListener) ad).onFailure(ad);
        assertFalse(coinView.isLoading());
        // The failure also raises a toast asking the user to retry.
        assertEquals(activity.getString(R.string.get_coin_retry), ShadowToast.getTextOfLatestToast());
    }


    /**
     * An unset counter counts as 3, so whichever tool the reward raises, the total grows by
     * exactly one.
     */
    private static int toolCount() {
        return PrefsStore.getInt("SMART_COLORING_COUNT", 3) + PrefsStore.getInt("QUICK_COLORING", 3)
                + PrefsStore.getInt("FIND_COLOR_COUNT", 3) + PrefsStore.getInt("PROTECTED_COLORING_COUNT", 3);
    }

    /**
     * Returns the first CoinView that is itself a window's root view, or null when no window has
     * one.
     */
    private static CoinView floatingCoin() throws ReflectiveOperationException {
        for (View view : MainScreenDriver.windowViews()) {
            if (view instanceof CoinView) {
                return (CoinView) view;
            }
        }
        return null;
    }

    /**
     * Searches only the root layout's direct children; a guide nested deeper is not found and null
     * is returned.
     */
    private static GuideView findGuide(MainActivity activity) {
        android.view.ViewGroup root = activity.findViewById(R.id.cl_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof GuideView) {
                return (GuideView) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * getDeclaredField looks only at the runtime class's own fields, not its superclass's, and
     * getBoolean requires a boolean field.
     */
    private static boolean field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(target);
    }
}
