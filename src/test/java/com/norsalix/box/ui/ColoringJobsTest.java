/*
 * Runs ColoringActivity end to end on one bundled picture, as a user would. open() first starts
 * MainActivity and runs CoverModelLoader's fetch so the picture's content.json exists, then
 * launch() starts the coloring screen with the intent the library sends. Touches are built as
 * MotionEvents at cell centres computed from the board's current scale. After each step the test
 * checks the record grid, drawn pixels, tool counters in PrefsStore, the coin balance, dialogs and
 * started intents. The looper is idled for set times between steps so animations, delayed actions
 * and posted callbacks finish. downTime and controller are shared by the helpers: touch() needs
 * the current gesture's down time, and lifecycle calls use the last launch's controller.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.dao.CompleteRewardDao;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.glide.CoverModelLoader;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.dialog.CompleteDialog;
import com.norsalix.box.widgets.dialog.PopupDialog;
import com.norsalix.box.widgets.dialog.RewardDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;
import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The coloring screen's jobs, run as a user runs them on the bundled picture food/cherry_01
 * (10 x 12 cells; number 1 = the two fruits, number 2 = the stem, number 3 = two highlights).
 * On this 360 x 640 dp screen a cell is 25 dp (the board's cap) at scale 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ColoringJobsTest {

    /**
     * One name serves as the Meta name, the suffix of the cover model, the folder under the
     * library and the key of reward rows.
     */
    private static final String PICTURE = "food/cherry_01";

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /**
     * Start time of the current gesture, set on each ACTION_DOWN and reused for every later event
     * of that gesture, as MotionEvent expects.
     */
    private long downTime;
    /**
     * Controller of the most recent launch; tests use it to drive pause, stop, start, resume and
     * destroy.
     */
    private ActivityController<ColoringActivity> controller;

    /** Stands for the lists, which refresh a picture on this event. */
    public static class ColoredList {
        final List<MetaPosition> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onColored(MetaPosition event) {
            events.add(event);
        }
    }

    @Test
    public void paintWithPalettePinchPanRubberAndTouchMode() {
        ColoringActivity activity = open();
        ColoringBoard board = activity.mColoringBoard;
        int[][] grid = board.getRecord().grid;
        TextView left = activity.mColorStateView.findViewById(R.id.tv_unfinished_num);
        assertEquals(0, board.getCurrentColorIndex());
        // 40 unfinished cells of number 1 at the start, counted down by one per correct paint (40
        // to 39 below).
        assertEquals("40", left.getText().toString());

        // A tap at scale 1 zooms in; a tap when zoomed in paints.
        tapCell(board, 6, 2);
        AppTestRule.idle(300);
        assertTrue(board.getCurrentScaleFactor() > 1);
        tapCell(board, 6, 2);
        // grid is the record's live array, so it shows later paints without being read again; 0 is
        // the index of number 1.
        assertEquals(0, grid[6][2]);
        assertEquals("39", left.getText().toString());

        // Number 2 on a cell of number 1 lands as a wrong colour, drawn at half strength.
        pickNumber(activity, 1);
        assertEquals(1, board.getCurrentColorIndex());
        tapCell(board, 6, 4);
        // A wrong paint stores the picked index 1 rather than leaving -1, so the cell counts as
        // painted but wrong.
        assertEquals(1, grid[6][4]);
        // The idle lets the paint animation settle before the board is drawn into a bitmap.
        AppTestRule.idle(600);
        Bitmap shot = draw(board);
        assertTrue(isFruitRed(pixel(shot, board, 6, 2)));
        int wrong = pixel(shot, board, 6, 4);
        assertTrue(Color.alpha(wrong) > 0 && Color.alpha(wrong) < 255);
        // Green above red separates number 2's colour from number 1's red.
        assertTrue(Color.green(wrong) > Color.red(wrong));

        // Hold, then drag: a stroke of number 1 along row 7.
        pickNumber(activity, 0);
        touch(board, MotionEvent.ACTION_DOWN, cellX(board, 1), cellY(board, 7));
        // The 200 ms hold before moving is what makes this drag a paint stroke in the default
        // touch mode.
        AppTestRule.idle(200);
        for (int col = 2; col <= 5; col++) {
            touch(board, MotionEvent.ACTION_MOVE, cellX(board, col), cellY(board, 7));
        }
        touch(board, MotionEvent.ACTION_UP, cellX(board, 5), cellY(board, 7));
        for (int col = 1; col <= 5; col++) {
            assertEquals(0, grid[7][col]);
        }

        // The rubber clears the wrong cell.
        click(activity.mIvRubber);
        // In rubber mode a tap on the wrong cell restores it to -1.
        tapCell(board, 6, 4);
        assertEquals(-1, grid[6][4]);

        // Double-finger mode: one finger paints at once, without the hold.
        click(activity.mIvTouchMode);
        // Touch mode 1 is the double-finger mode; a second click on the icon returns it to 0.
        assertEquals(1, board.getTouchMode());
        pickNumber(activity, 0);
        touch(board, MotionEvent.ACTION_DOWN, cellX(board, 1), cellY(board, 8));
        touch(board, MotionEvent.ACTION_MOVE, cellX(board, 2), cellY(board, 8));
        touch(board, MotionEvent.ACTION_MOVE, cellX(board, 3), cellY(board, 8));
        touch(board, MotionEvent.ACTION_UP, cellX(board, 3), cellY(board, 8));
        assertEquals(0, grid[8][1]);
        assertEquals(0, grid[8][3]);
        click(activity.mIvTouchMode);
        assertEquals(0, board.getTouchMode());

        // Pinch out to the largest cells (40 dp), then pan one finger to the right: the stroke's
        // end moves with it.
        pinch(board, 100, 300);
        // The pinch asks for far more scale than the board allows; it stops at 1.6, where cells
        // are 25 dp x 1.6 = 40 dp.
        assertEquals(1.6f, board.getCurrentScaleFactor(), 0.01f);
        // The rightmost red pixel on row 7's centre line marks where the stroke ends on screen.
        int before = lastRedColumn(draw(board), (int) cellY(board, 7));
        touch(board, MotionEvent.ACTION_DOWN, 100, 250);
        touch(board, MotionEvent.ACTION_MOVE, 130, 250);
        touch(board, MotionEvent.ACTION_MOVE, 160, 250);
        touch(board, MotionEvent.ACTION_UP, 160, 250);
        // A 60 px finger move (100 to 160) shifts the drawing by exactly 60 px, so the pan follows
        // the finger one to one.
        assertEquals(before + 60, lastRedColumn(draw(board), (int) cellY(board, 7)));
    }

    @Test
    public void toolsSpendTheirUsesAndSellMoreForCoins() {
        ColoringActivity activity = open();
        ColoringBoard board = activity.mColoringBoard;
        int[][] grid = board.getRecord().grid;
        // Smart fill starts with 3 uses, shown on its badge.
        assertEquals("3", badge(activity.mIvSmartColoring));

        // Find colour zooms to an unfilled cell of the number.
        click(activity.mColorStateView);
        // 1100 ms lets the zoom to the hinted cell finish before the scale is read.
        AppTestRule.idle(1100);
        assertTrue(board.getCurrentScaleFactor() > 1);
        // Each use takes one from the counter behind the badge, so 3 becomes 2 both in PrefsStore
        // and on the badge.
        assertEquals(2, PrefsStore.getInt("FIND_COLOR_COUNT"));
        assertEquals("2", badge(activity.mColorStateView));

        // Protected colouring: number 2 no longer lands on cells of number 1.
        click(activity.mIvProtectedColoring);
        assertTrue(board.isColorLocked());
        assertEquals(2, PrefsStore.getInt("PROTECTED_COLORING_COUNT"));
        pickNumber(activity, 1);
        tapCell(board, 5, 8);
        // With the lock on, index 1 (number 2) is refused on (5, 8) and the cell stays -1; it is
        // accepted on (0, 7).
        assertEquals(-1, grid[5][8]);
        tapCell(board, 0, 7);
        assertEquals(1, grid[0][7]);

        // Smart fill paints the whole left fruit, and only it.
        click(activity.mIvSmartColoring);
        // Smart fill from (7, 3) paints the connected fruit, reaching (5, 2) and (9, 4); (6, 3)
        // and (7, 9) lie outside that fruit and stay -1.
        tapCell(board, 7, 3);
        assertEquals(0, grid[5][2]);
        assertEquals(0, grid[9][4]);
        assertEquals(-1, grid[6][3]);
        assertEquals(-1, grid[7][9]);
        assertEquals(2, PrefsStore.getInt("SMART_COLORING_COUNT"));
        assertEquals("2", badge(activity.mIvSmartColoring));

        // Quick fill stamps a round brush of right colours.
        click(activity.mIvQuickColoring);
        // Quick fill gives each cell in the brush its own right index, so 0, 2 and 1 land together
        // around (7, 9).
        tapCell(board, 7, 9);
        assertEquals(0, grid[7][9]);
        assertEquals(2, grid[6][9]);
        assertEquals(1, grid[4][9]);
        assertEquals(2, PrefsStore.getInt("QUICK_COLORING"));

        // At zero uses the tools dialog sells 3 uses for TOOL_COIN_COST coins.
        PrefsStore.putInt("SMART_COLORING_COUNT", 0);
        // The price is read from PrefsStore, so the check holds for any TOOL_COIN_COST up to 30.
        CoinManager.getInstance().addCoins(30);
        click(activity.mIvRubber);
        click(activity.mIvSmartColoring);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        click(dialog.findViewById(R.id.sb_buy_button));
        // Buying resets the count to 3 and takes TOOL_COIN_COST from the 30 coins; with a cost of
        // 10, 20 remain.
        assertEquals(3, PrefsStore.getInt("SMART_COLORING_COUNT"));
        assertEquals(30 - PrefsStore.getInt("TOOL_COIN_COST"), CoinManager.getInstance().getCoins());
        assertEquals("3", badge(activity.mIvSmartColoring));
    }

    /** Find colour twice before touching the board: the touch stops the first hint's pulse too. */
    @Test
    public void touchAfterTwoFindColoursStopsEveryHintPulse() throws Exception {
        ColoringActivity activity = open();
        ColoringBoard board = activity.mColoringBoard;
        // pulseAnimator is private, so it is read by reflection to get the hint's current
        // animator.
        Field pulse = ColoringBoard.class.getDeclaredField("pulseAnimator");
        pulse.setAccessible(true);
        // Frames come with the clock only, so an animation runs for its time and no longer.
        ShadowChoreographer.setPaused(true);
        click(activity.mColorStateView);
        AppTestRule.idle(1200);
        // The first animator is held here because the second find colour may replace the field;
        // only this reference can show the first pulse stopping.
        ValueAnimator first = (ValueAnimator) pulse.get(board);
        assertTrue(first.isRunning());
        click(activity.mColorStateView);
        AppTestRule.idle(1200);
        // The tap lands at the board's centre; which cell it hits does not matter.
        touch(board, MotionEvent.ACTION_DOWN, board.getWidth() / 2f, board.getHeight() / 2f);
        touch(board, MotionEvent.ACTION_UP, board.getWidth() / 2f, board.getHeight() / 2f);
        assertFalse(first.isRunning());
    }

    @Test
    public void completingThePictureRewardsOnce() {
        ColoringActivity activity = open();
        int coins = CoinManager.getInstance().getCoins();
        paintAll(activity.mColoringBoard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CompleteDialog && dialog.isShowing());
        assertEquals(PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD") + "",
                ((TextView) dialog.findViewById(R.id.tv_coin_count)).getText().toString());
        click(dialog.findViewById(R.id.tv_receive));
        assertFalse(dialog.isShowing());
        // Receive adds exactly COMPLETE_PIC_COIN_REWARD to the balance held before completion and
        // stores one reward row for the picture.
        assertEquals(coins + PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD"), CoinManager.getInstance().getCoins());
        assertEquals(1, rewardRows());
        assertTrue(PixelRepository.isComplete(PICTURE));

        // Undo a cell and finish again: no second reward.
        click(activity.mIvRubber);
        // The rubber clears (0, 7), and index 1 then repaints it, completing the picture a second
        // time.
        tapCell(activity.mColoringBoard, 0, 7);
        pickNumber(activity, 1);
        tapCell(activity.mColoringBoard, 0, 7);
        // assertSame shows no new dialog was created, and the reward row count stays 1.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, rewardRows());
    }

    @Test
    public void backSavesProgressAndReopeningShowsIt() {
        ColoredList lists = new ColoredList();
        EventBus.getDefault().register(lists);
        ColoringActivity activity = open();
        ColoringBoard board = activity.mColoringBoard;
        // The first tap zooms and the second paints (6, 2) with number 1; then index 1 goes
        // wrongly on (6, 4).
        tapCell(board, 6, 2);
        AppTestRule.idle(300);
        tapCell(board, 6, 2);
        pickNumber(activity, 1);
        tapCell(board, 6, 4);

        click(activity.mIvBack);
        AppTestRule.idle(300);
        assertTrue(activity.isFinishing());
        // In Robolectric, finishing does not run the lifecycle, so the controller drives the
        // activity to destroy before the wake lock and files are checked.
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        File dir = new File(RuntimeEnvironment.getApplication().getDir("library", Context.MODE_PRIVATE), PICTURE);
        assertTrue(new File(dir, "record.json").exists());
        assertTrue(new File(dir, "mask.png").exists());
        // Exactly one MetaPosition is posted, carrying this picture's name, which is the event the
        // lists refresh on.
        assertEquals(1, lists.events.size());
        assertEquals(PICTURE, lists.events.get(0).getMeta().getName());

        // A new launch reads the saved record: the right paint, the wrong paint and an untouched
        // cell (7, 2) come back as 0, 1 and -1.
        int[][] reopened = launch().mColoringBoard.getRecord().grid;
        assertEquals(0, reopened[6][2]);
        assertEquals(1, reopened[6][4]);
        assertEquals(-1, reopened[7][2]);
    }

    @Test
    public void theCpuLockIsHeldOnlyWhileTheScreenShows() {
        open();
        // Pause and stop release the lock; start and resume take it again.
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void shareOpensShareScreenWithBoardAndRecordAfterOneInterstitial() {
        ColoringActivity activity = open();
        ColoringBoard board = activity.mColoringBoard;
        tapCell(board, 6, 2);
        AppTestRule.idle(300);
        tapCell(board, 6, 2);

        // The complete button returns the board to scale 1, then starts ShareActivity after one
        // interstitial.
        click(activity.mIvComplete);
        AppTestRule.idle(700);
        assertEquals(1f, board.getCurrentScaleFactor(), 0.001f);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(PICTURE, share.getStringExtra("KEY_PIC_NAME"));
        assertEquals("library", share.getStringExtra("KEY_FROM_WHERE"));
        // The default of true makes a missing extra fail, so the extra must be present and false.
        assertFalse(share.getBooleanExtra("KEY_HAS_CLICK_COMPLETE", true));
        Board content = (Board) share.getSerializableExtra("KEY_CONTENT");
        Backup record = (Backup) share.getSerializableExtra("KEY_RECORD");
        assertEquals(0, content.grid[6][2]);
        assertEquals(0, record.grid[6][2]);
        // One record row, matching the single paint made.
        assertEquals(1, record.rows.size());
        assertEquals(1, interstitialsShown());

        // Leaving the screen afterwards shows no second one.
        click(activity.mIvBack);
        AppTestRule.idle(500);
        assertTrue(activity.isFinishing());
        // Back after sharing must not show a second interstitial; the count stays 1.
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void coinViewGiftAndBannerWorkAsOnTheMainScreen() throws Exception {
        ColoringActivity activity = open();
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");

        // A video made ready on the main screen shows the gift button in place of the coin view.
        assertEquals(View.VISIBLE, activity.mIvGift.getVisibility());
        assertEquals(View.INVISIBLE, activity.mCoinView.getVisibility());
        assertEquals(reward + "", activity.mTvGiftCoinCount.getText().toString());
        click(activity.mIvGift);
        AppTestRule.idle(300);
        // The assertion assumes a balance of 0 before the gift, so one video gives exactly reward
        // coins.
        assertEquals(reward, CoinManager.getInstance().getCoins());
        assertEquals(reward, activity.mCoinView.getCoinCount());

        // The coin view, back while the stars fly to it: a first-time hint, then the video 4 s
        // later.
        assertEquals(View.VISIBLE, activity.mCoinView.getVisibility());
        click(activity.mCoinView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);
        // 5.5 s covers the 4 s delay plus the video's run, and the hint popup must be closed by
        // then.
        AppTestRule.idle(5500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2 * reward, CoinManager.getInstance().getCoins());
        assertEquals(2 * reward, activity.mCoinView.getCoinCount());

        // The banner shows until the user subscribes (here: restores a subscription), and the
        // tool badges go with it.
        assertEquals(1, activity.mFlAdContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.mFlAdContainer.getVisibility());
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"sandbox.pixel.art.no.draw.color.by.number.weekly\"],\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));
        // Restore runs on a separate BillingActivity, and the coloring screen must react without
        // being relaunched.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        billing.findViewById(R.id.tv_restore).performClick();
        AppTestRule.idle(200);
        assertEquals(View.GONE, activity.mFlAdContainer.getVisibility());
        assertNull(badge(activity.mIvSmartColoring));
    }

    // ---- rules these jobs rest on ----

    @Test
    public void toolsDialogCountsAVideosCoinsTowardsTheUsesAndOffersSubscribing() {
        ColoringActivity activity = open();
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int cost = PrefsStore.getInt("TOOL_COIN_COST");
        // With cost - reward coins, one video's reward makes up the price exactly, so the balance
        // ends at 0; this assumes a start of 0.
        CoinManager.getInstance().addCoins(cost - reward);
        // With no uses left, the find-colour click opens the tools dialog instead of giving a
        // hint.
        PrefsStore.putInt("FIND_COLOR_COUNT", 0);
        AppTestRule.idle(300);
        click(activity.mColorStateView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());

        // Short of coins: buying plays a video whose coins make up the price.
        click(dialog.findViewById(R.id.sb_buy_button));
        AppTestRule.idle(500);
        assertEquals(3, PrefsStore.getInt("FIND_COLOR_COUNT"));
        assertEquals(0, CoinManager.getInstance().getCoins());
        // The buy button stays visible after the purchase.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sb_buy_button).getVisibility());

        // The subscribe button leaves the dialog for BillingActivity.
        click(dialog.findViewById(R.id.rl_subscribe_button));
        assertEquals(BillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleOnTheCompleteDialogPaysTheDoubleRewardAfterAVideo() {
        ColoringActivity activity = open();
        paintAll(activity.mColoringBoard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_double).getVisibility());
        click(dialog.findViewById(R.id.btn_double));
        AppTestRule.idle(500);
        assertFalse(dialog.isShowing());
        // After the video the balance equals the double reward, so no single reward was paid on
        // top.
        assertEquals(PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD_DOUBLE"), CoinManager.getInstance().getCoins());
    }

    @Test
    public void subscriberGetsNoBannerNoBadgesAndToolsThatNeverRunOut() throws Exception {
        // prepare without a launch runs MainActivity and the cover load, so restore can subscribe
        // before the coloring screen opens.
        prepare(true);
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"sandbox.pixel.art.no.draw.color.by.number.weekly\"],\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));
        Robolectric.buildActivity(BillingActivity.class).setup().get().findViewById(R.id.tv_restore).performClick();
        AppTestRule.idle(200);
        PrefsStore.putInt("SMART_COLORING_COUNT", 0);
        ColoringActivity activity = launch();
        assertEquals(View.GONE, activity.mFlAdContainer.getVisibility());
        // No badge view wraps the smart fill icon for a subscriber.
        assertFalse(activity.mIvSmartColoring.getParent().getParent() instanceof QBadgeView);

        // The first tap only zooms. After the idle, smart fill with a count of 0 still fills the
        // fruit, the count stays 0, and no tools dialog appears.
        tapCell(activity.mColoringBoard, 7, 3);
        AppTestRule.idle(300);
        click(activity.mIvSmartColoring);
        tapCell(activity.mColoringBoard, 7, 3);
        assertEquals(0, activity.mColoringBoard.getRecord().grid[9][4]);
        assertEquals(0, PrefsStore.getInt("SMART_COLORING_COUNT"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RewardDialog);
    }

    @Test
    public void pictureWithNoContentClosesWithAMessage() {
        // Neither a content.json nor an asset of that name.
        prepare(false);
        // prepare(false) skips the cover load, so nothing writes content.json before this launch.
        ColoringActivity activity = launch("worldcup/cup_99");
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_pixel_map_error),
                ShadowToast.getTextOfLatestToast());
    }

    // ---- a user's way in and hands ----

    /**
     * What the app does before this screen: MainActivity starts (ads, billing), and the library's
     * cover load writes the picture's content.json. Then the picture opens as the library opens it.
     */
    private ColoringActivity open() {
        prepare(true);
        return launch();
    }

    /**
     * MainActivity starts first so the screen finds what the app sets up at launch. The cover
     * fetch runs with an empty callback only for its side effect of writing the picture's files,
     * and a failed fetch throws.
     */
    private void prepare(boolean coverLoaded) {
        Robolectric.buildActivity(MainActivity.class).setup();
        if (!coverLoaded) {
            return;
        }
        new CoverModelLoader().buildLoadData("library:" + PICTURE, 0, 0, new Options()).fetcher
                .loadData(Priority.NORMAL, new DataFetcher.DataCallback<ByteBuffer>() {
                    @Override
                    public void onDataReady(ByteBuffer data) {
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        throw new AssertionError(e);
                    }
                });
    }

    private ColoringActivity launch() {
        return launch(PICTURE);
    }

    /**
     * Sends the extras the library sends: a Meta carrying only the name, with type and source both
     * "library". Each call replaces controller.
     */
    private ColoringActivity launch(String name) {
        Meta meta = new Meta();
        meta.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "library");
        intent.putExtra("KEY_FROM_WHERE", "library");
        controller = Robolectric.buildActivity(ColoringActivity.class, intent).setup();
        AppTestRule.idle(100);
        return controller.get();
    }

    /** A bound click, then the looper turn that lets the next click through. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickNumber(ColoringActivity activity, int index) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so index must
        // be a visible entry of the palette list.
        activity.mRvColorList.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Cell centres, with the picture centred as the board keeps it while it fits the view. */
    private static float cellX(ColoringBoard board, int col) {
        // The screen has no density qualifier, so the default density of 1 makes dp equal px. For
        // a 300 px wide board with 10 columns at scale 1, column 2 lies at (300 - 250) / 2 + 2.5 x
        // 25 = 87.5.
        float cell = 25 * board.getCurrentScaleFactor();
        return (board.getWidth() - board.getContent().grid[0].length * cell) / 2 + (col + .5f) * cell;
    }

    private static float cellY(ColoringBoard board, int row) {
        float cell = 25 * board.getCurrentScaleFactor();
        return (board.getHeight() - board.getContent().grid.length * cell) / 2 + (row + .5f) * cell;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Every event of a gesture shares downTime and gets its own event time; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    /**
     * Arguments are row, then column, while the coordinates are x from the column and y from the
     * row.
     */
    private void tapCell(ColoringBoard board, int row, int col) {
        touch(board, MotionEvent.ACTION_DOWN, cellX(board, col), cellY(board, row));
        touch(board, MotionEvent.ACTION_UP, cellX(board, col), cellY(board, row));
    }

    /** Two fingers about the view's centre, moving from one distance apart to another. */
    private void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            // half is half the span, moving linearly from fromSpan at step 0 to toSpan at step 10;
            // step 11 repeats toSpan for the lift. For 100 to 300, step 5 gives (100 + 200 x 5 /
            // 10) / 2 = 100.
            float half = (fromSpan + (toSpan - fromSpan) * Math.min(step, 10) / 10) / 2;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = i == 0 ? cx - half : cx + half;
                at[i].y = cy;
                at[i].pressure = 1;
                at[i].size = 1;
            }
            int action = MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // Step 0 sends the first finger down alone (pointer count 1), then the second
                // finger down as pointer index 1.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (step == 11) {
                // Step 11 lifts pointer 1, and the final ACTION_UP for the remaining finger
                // follows at down + 240 ms.
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            // Events are 20 ms apart and report both pointers each time.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 11) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
    }

    /** Taps every cell with its number; the board moves on to the next number as each is done. */
    private void paintAll(ColoringBoard board) {
        // The first tap zooms in, so the taps that follow paint.
        tapCell(board, 6, 2);
        AppTestRule.idle(300);
        int[][] content = board.getContent().grid;
        for (int number = 0; number < board.getContent().cells.length; number++) {
            // The board must have moved on to this number by itself once the previous number was
            // done; its cells are then tapped in row order.
            assertEquals(number, board.getCurrentColorIndex());
            for (int row = 0; row < content.length; row++) {
                for (int col = 0; col < content[row].length; col++) {
                    if (content[row][col] == number) {
                        tapCell(board, row, col);
                    }
                }
            }
        }
        AppTestRule.idle(100);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A point in the cell's upper left, clear of its number and grid lines. */
    private static int pixel(Bitmap shot, ColoringBoard board, int row, int col) {
        float cell = 25 * board.getCurrentScaleFactor();
        // The sample sits a quarter cell up and left of the centre; with 25 px cells that is 6.25
        // px each way.
        return shot.getPixel((int) (cellX(board, col) - cell / 4), (int) (cellY(board, row) - cell / 4));
    }

    /** Number 1's red (0.8 0 0.1), as the board's 4-bit-per-channel layer shows it. */
    private static boolean isFruitRed(int color) {
        // A tolerance of 18 covers one 4-bit step of 17. 204 is 0.8 x 255 and 26 rounds 0.1 x 255
        // = 25.5.
        return Color.alpha(color) == 255 && Math.abs(Color.red(color) - 204) < 18 && Color.green(color) < 18
                && Math.abs(Color.blue(color) - 26) < 18;
    }

    private static int lastRedColumn(Bitmap shot, int y) {
        // Scans the row from right to left and returns the first red x, or -1 when the row has
        // none.
        for (int x = shot.getWidth() - 1; x >= 0; x--) {
            if (isFruitRed(shot.getPixel(x, y))) {
                return x;
            }
        }
        return -1;
    }

    /** The badge drawn over a tool icon (its text, null when hidden). */
    private static String badge(View icon) {
        // Tool icons sit two levels inside the container that also holds the QBadgeView.
        // mBadgeText is private, so it is read by reflection.
        ViewGroup container = (ViewGroup) icon.getParent().getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof QBadgeView) {
                try {
                    Field text = QBadgeView.class.getDeclaredField("mBadgeText");
                    text.setAccessible(true);
                    return (String) text.get(container.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Having no badge view at all fails the test, unlike a hidden badge, which gives null.
        throw new AssertionError("no badge on " + icon);
    }

    private static long rewardRows() {
        // Counts the complete-reward rows for this picture, one per paid completion.
        return ((PixelBoxApplication) RuntimeEnvironment.getApplication()).getDaoSession().getCompleteRewardDao()
                .queryBuilder().where(CompleteRewardDao.Properties.PicName.eq(PICTURE)).count();
    }

    private static int interstitialsShown() {
        int count = 0;
        // Counts log lines under that tag whose message starts with "Value" and contains the
        // interstitial-show event, one line per show.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith("Value") && item.msg.contains(":Show Inter Ad")) {
                count++;
            }
        }
        return count;
    }
}
