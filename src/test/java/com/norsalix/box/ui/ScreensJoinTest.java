/*
 * Checks that the main screen, its tabs and the activities and dialogs it opens work together when
 * driven from MainScreenDriver under Robolectric. Each test starts from the state that AppTestRule
 * prepares and then sets up the situation a screen needs: a sign-in today, stored preferences, or
 * picture files in the app's private directories. Intents are read back from the shadow activity
 * and built into the next activity, so each step follows the screen the app would open. The last
 * test drops the two managers' singletons and reopens the database, then checks that coins,
 * today's sign-in and a finished picture's reward are still there.
 */
package com.norsalix.box.ui;

import static com.norsalix.box.ui.MainScreenDriver.app;
import static com.norsalix.box.ui.MainScreenDriver.launch;
import static com.norsalix.box.ui.MainScreenDriver.signedInToday;
import static com.norsalix.box.ui.MainScreenDriver.tapBanner;
import static com.norsalix.box.ui.MainScreenDriver.tapLibraryPicture;
import static com.norsalix.box.ui.MainScreenDriver.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norsalix.box.AppTestRule;
import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.fragment.GalleryFragment;
import com.norsalix.box.fragment.ImportFragment;
import com.norsalix.box.fragment.LibraryFragment;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.SignInManager;
import com.norsalix.box.presenter.ColoringPresenter;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.dialog.BgmDialog;
import com.norsalix.box.widgets.dialog.CompleteDialog;
import com.norsalix.box.widgets.dialog.FestivalDialog;
import com.norsalix.box.widgets.dialog.GalleryDialog;
import com.norsalix.box.widgets.dialog.GetCoinDialog;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.PopupDialog;
import com.norsalix.box.widgets.dialog.RewardDialog;
import com.norsalix.box.widgets.dialog.SignInDialog;
import com.norsalix.box.widgets.dialog.StarDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The screens joined into one app (issue 5): the tabs, every activity and every dialog opened from
 * the place in the app that opens it, and the coin, sign-in and completion records kept across a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensJoinTest {

    /**
     * One day in milliseconds (86 400 000), used to put the last launch three days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /**
     * Library is tab 0, Import tab 1 and Gallery tab 2; shown() returns the first tab fragment
     * that is not hidden, so exactly one visible tab is what keeps these checks meaningful.
     */
    @Test
    public void bottomNavigationSwitchesTabsKeepingEachFragment() {
        signedInToday();
        MainActivity activity = launch().get();
        Fragment library = shown(activity);
        assertTrue(library instanceof LibraryFragment);
        tapTab(activity, 1);
        Fragment imports = shown(activity);
        assertTrue(imports instanceof ImportFragment);
        assertTrue(library.isHidden());
        tapTab(activity, 2);
        assertTrue(shown(activity) instanceof GalleryFragment);
        assertTrue(imports.isHidden());
        tapTab(activity, 1);
        // assertSame rather than instanceof proves the fragment is hidden and shown again, not
        // recreated, when its tab is picked a second time.
        assertSame(imports, shown(activity));
        tapTab(activity, 0);
        assertSame(library, shown(activity));
        // Only three fragments exist after four switches, so no tab added a second instance of its
        // fragment.
        assertEquals(3, tabs(activity).size());
    }

    @Test
    public void eachActivityOpensFromItsPlaceWithItsExtras() {
        // A sign-in today keeps the sign-in dialog from opening at launch, where it could sit over
        // the views the taps below need.
        signedInToday();
        MainActivity activity = launch().get();
        // A picture from the Library: the coloring screen with the board from the assets.
        tapLibraryPicture(activity, "animal/cat_01");
        Intent coloring = shadowOf(activity).getNextStartedActivity();
        assertEquals("animal/cat_01", ((Meta) coloring.getParcelableExtra("KEY_META")).getName());
        assertEquals("library", coloring.getStringExtra("KEY_TYPE"));
        assertEquals("library", coloring.getStringExtra("KEY_FROM_WHERE"));
        // The coloring screen is built from the very intent the Library started, so the extras
        // checked above are the ones it reads.
        ColoringActivity coloringScreen = Robolectric.buildActivity(ColoringActivity.class, coloring).setup().get();
        // Loading the board takes posted work; 300 ms of looper time lets the grid fill before its
        // length is checked.
        AppTestRule.idle(300);
        ColoringBoard board = coloringScreen.findViewById(R.id.coloring_board);
        assertTrue(board.getContent().grid.length > 0);
        // Its share: the finished-picture icon opens the share screen.
        coloringScreen.findViewById(R.id.iv_complete).performClick();
        AppTestRule.idle(1000);
        Intent share = shadowOf(coloringScreen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("animal/cat_01", share.getStringExtra("KEY_PIC_NAME"));
        assertNotNull(share.getSerializableExtra("KEY_CONTENT"));
        assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
        // "Subscribe" on the Library banner: the store, whose notice opens the notice page.
        AppTestRule.idle(100);
        assertTrue(tapBanner(activity, R.id.btn_subscribe));
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        BillingActivity store = Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
        store.findViewById(R.id.tv_purchase_notice).performClick();
        Intent notice = shadowOf(store).getNextStartedActivity();
        assertEquals("notice.html", notice.getStringExtra("HTML"));
        PurchaseNoticeActivity noticePage = Robolectric.buildActivity(PurchaseNoticeActivity.class, notice).setup().get();
        assertEquals("file:///android_asset/notice.html",
                shadowOf((android.webkit.WebView) noticePage.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The import page with nothing imported yet: the camera, for a result.
        AppTestRule.idle(100);
        assertTrue(tapBanner(activity, R.id.btn_import));
        // The camera is started for a result, so it appears in the for-result queue and not
        // through getNextStartedActivity.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(CameraActivity.class, camera).setup().get().isFinishing());
        // The world cup page shows from June 29 to July 30 and opens the festival list.
        Calendar today = Calendar.getInstance();
        // The window runs from June 29 to July 30 with both ends included: on July 15 season is
        // true and the banner must open the festival list; on June 28 it is false and tapBanner
        // must report that no banner was tapped.
        boolean season = today.get(Calendar.MONTH) == Calendar.JUNE && today.get(Calendar.DAY_OF_MONTH) >= 29
                || today.get(Calendar.MONTH) == Calendar.JULY && today.get(Calendar.DAY_OF_MONTH) <= 30;
        AppTestRule.idle(100);
        assertEquals(season, tapBanner(activity, R.id.btn_worldcup));
        if (season) {
            Intent festival = shadowOf(activity).getNextStartedActivity();
            assertEquals("order_worldcup.json", festival.getStringExtra("KEY_ASSET_NAME"));
            assertEquals("worldcup", festival.getStringExtra("KEY_PAGE_NAME"));
            assertFalse(Robolectric.buildActivity(FestivalActivity.class, festival).setup().get().isFinishing());
        }
    }

    /**
     * Each step below sets up one cause (stored preferences, files, a tap or a lifecycle change)
     * and then checks the dialog it brings up before closing it, so the next latest() check sees a
     * fresh dialog.
     */
    @Test
    public void everyDialogOpensWhereTheAppOpensItWithItsTextsAndButtons() throws Exception {
        // A return on the third day with music off, a withdrawn picture that had been started, a
        // started picture in the gallery and one import.
        PrefsStore.putBoolean("BGM_ENABLE", false);
        PrefsStore.putLong("LAST_LAUNCH_TIME", System.currentTimeMillis() - 3 * DAY);
        // dog_01's mask is written before removeDeletedPics runs with HAS_CHECK_DELETE_PIC
        // cleared, so the clean-up finds a started picture; cat_01's mask is written only after
        // the clean-up has run.
        touch(new File(app().getDir("library", 0), "animal/dog_01/mask.png"));
        PrefsStore.putBoolean("HAS_CHECK_DELETE_PIC", false);
        PixelRepository.removeDeletedPics(app());
        touch(new File(app().getDir("library", 0), "animal/cat_01/mask.png"));
        touch(new File(app().getDir("import", 0), "photo_01"));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // At launch: the music prompt, today's sign-in and the refund message.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The launch dialogs are looked up by type in the shown list rather than with latest(),
        // because several open at once and only one of them can be the newest.
        close(assertShows(find(shown, BgmDialog.class), R.id.tv_enable_bgm, R.id.iv_cancel), R.id.iv_cancel);
        close(assertShows(find(shown, SignInDialog.class), R.id.siv_day_1, R.id.tv_receive, R.id.tv_double, R.id.iv_cancel), R.id.iv_cancel);
        close(assertShows(find(shown, MessageDialog.class), R.id.tv_msg, R.id.tv_ok), R.id.tv_ok);
        activity.findViewById(R.id.sv_rate).performClick();
        close(assertShows(latest(StarDialog.class), R.id.rating_bar, R.id.btn_submit, R.id.iv_cancel), R.id.iv_cancel);
        tapLibraryPicture(activity, "animal/bird_01");
        // bird_01 opens an activity for a result; answering it with RESULT_CANCELED is what brings
        // up the UnlockDialog checked next.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppTestRule.idle(100);
        close(assertShows(latest(UnlockDialog.class), R.id.tv_coin_cost, R.id.btn_reward, R.id.btn_subscribe, R.id.iv_cancel), R.id.iv_cancel);
        assertTrue(tapBanner(activity, R.id.btn_import));
        close(assertShows(latest(RewardDialog.class), R.id.tv_title, R.id.tv_coin_cost, R.id.sb_buy_button, R.id.rl_subscribe_button, R.id.iv_cancel), R.id.iv_cancel);
        tapTab(activity, 2);
        RecyclerView works = activity.findViewById(R.id.rv_gallery);
        AppTestRule.idle(300);
        // The long click needs the first gallery item bound, which the 300 ms idle above allows;
        // that item comes from cat_01, whose mask was written during setup.
        works.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        close(assertShows(latest(GalleryDialog.class), R.id.iv_share, R.id.iv_delete, R.id.iv_clean, R.id.iv_cancel), R.id.iv_cancel);
        tapTab(activity, 0);
        // Back from the background with a video ready.
        controller.pause().stop();
        // Stopping and restarting the same controller, rather than building a new activity, runs
        // the return-from-background path that offers the video reward.
        controller.restart().resume();
        close(assertShows(latest(GetCoinDialog.class), R.id.tv_reward_coin_count, R.id.tv_reward_tool_count, R.id.tv_receive, R.id.iv_cancel), R.id.iv_cancel);
        // The first two taps on the coin counter show the hint.
        activity.findViewById(R.id.view_coin).performClick();
        assertShows(latest(PopupDialog.class), R.id.tv_content);
        activity.cancelAdRequests();
        // A finished picture on the coloring screen.
        tapLibraryPicture(activity, "animal/fish_01");
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestRule.idle(300);
        // The presenter is taken by reflection so completion can be triggered without painting
        // every cell of the board.
        coloringPresenter(coloring).onPictureCompleted();
        assertShows(latest(CompleteDialog.class), R.id.tv_coin_count, R.id.tv_receive, R.id.btn_double);
        // A locked picture on the festival page once the free unlocks are used.
        PrefsStore.putInt("WORLDCUP_PIC_FREE_COUNT", 0);
        Intent worldcup = new Intent(activity, FestivalActivity.class)
                .putExtra("KEY_ASSET_NAME", "order_worldcup.json").putExtra("KEY_PAGE_NAME", "worldcup");
        FestivalActivity festival = Robolectric.buildActivity(FestivalActivity.class, worldcup).setup().get();
        AppTestRule.idle(300);
        ((RecyclerView) festival.findViewById(R.id.rv_festival)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertShows(latest(FestivalDialog.class), R.id.tv_coin_cost, R.id.btn_reward, R.id.tv_subscribe, R.id.iv_cancel);
    }

    @Test
    public void coinsSignInAndCompletionRewardsSurviveARestart() throws Exception {
        // This test does not call signedInToday(), so the SignInDialog is up at launch and its
        // receive button can be tapped.
        ActivityController<MainActivity> first = launch();
        MainActivity activity = first.get();
        int coins = CoinManager.getInstance().getCoins();
        latest(SignInDialog.class).findViewById(R.id.tv_receive).performClick();
        AppTestRule.idle(200);
        tapLibraryPicture(activity, "animal/cat_01");
        ActivityController<ColoringActivity> coloring = Robolectric.buildActivity(ColoringActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        AppTestRule.idle(300);
        coloringPresenter(coloring.get()).onPictureCompleted();
        latest(CompleteDialog.class).findViewById(R.id.tv_receive).performClick();
        AppTestRule.idle(500);
        int earned = CoinManager.getInstance().getCoins();
        // 10 is the amount the test expects from receiving today's sign-in, and
        // COMPLETE_PIC_COIN_REWARD is read from the store so the sum follows whatever the app has
        // stored there; for example, 100 coins at start and a reward of 20 give 130.
        assertEquals(coins + 10 + PrefsStore.getInt("COMPLETE_PIC_COIN_REWARD"), earned);
        // Both activities are destroyed before the restart, so nothing the new launch reads can
        // come from the old activity instances.
        coloring.pause().stop().destroy();
        first.pause().stop().destroy();

        restartApp();
        // Resetting the shadow's dialog list makes the assertNull below refer only to the new
        // launch.
        ShadowDialog.reset();
        MainActivity again = launch().get();
        assertEquals(earned, CoinManager.getInstance().getCoins());
        assertEquals(earned, ((CoinView) again.findViewById(R.id.view_coin)).getCoinCount());
        assertTrue(SignInManager.getInstance().isSignedInToday());
        assertTrue(again.findViewById(R.id.iv_sign_in).isSelected());
        // No dialog at all after the restart means the sign-in was remembered and the launch
        // prompts did not come back.
        assertNull(ShadowDialog.getLatestDialog());
        tapLibraryPicture(again, "animal/cat_01");
        ColoringActivity repeat = Robolectric.buildActivity(ColoringActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        AppTestRule.idle(300);
        coloringPresenter(repeat).onPictureCompleted();
        // The second completion of cat_01 must not offer the reward again, which shows the
        // completion record survived the restart.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CompleteDialog);
    }

    /** What a new process starts without: the managers' memory and the open database session. */
    private static void restartApp() throws Exception {
        // Setting each manager's static instance field to null makes its next getInstance() build
        // a fresh object, which has to load its state from storage.
        for (Class<?> manager : new Class<?>[] {CoinManager.class, SignInManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // initDatabase is private, so it is reached by reflection and invoked on the running
        // application to open the database session again.
        Method initDatabase = PixelBoxApplication.class.getDeclaredMethod("initDatabase");
        initDatabase.setAccessible(true);
        initDatabase.invoke(app());
    }

    /** The tab fragments (other fragments, such as Glide's, left out). */
    private static List<Fragment> tabs(MainActivity activity) {
        List<Fragment> tabs = new java.util.ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their package; fragments from any other package in the
            // fragment manager are skipped, so the count of three is not thrown off by them.
            if (fragment.getClass().getPackage().getName().equals("com.norsalix.box.fragment")) {
                tabs.add(fragment);
            }
        }
        return tabs;
    }

    /**
     * Returns the first tab fragment that is not hidden, or null when all are hidden; a null makes
     * the instanceof checks in the tab test fail.
     */
    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : tabs(activity)) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static void touch(File file) throws Exception {
        // Creates any missing directories first; the file is then replaced with a 12 × 12 PNG, so
        // the app finds a real image where it expects a mask or an import.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static ColoringPresenter coloringPresenter(ColoringActivity activity) throws Exception {
        Field presenter = ColoringActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (ColoringPresenter) presenter.get(activity);
    }

    /**
     * Returns the first dialog in list order that matches the type; when none matches it fails the
     * test with the type's name.
     */
    private static <T extends Dialog> T find(List<Dialog> dialogs, Class<T> type) {
        for (Dialog dialog : dialogs) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        // Idling first lets dialogs that are shown through posted work appear before the latest
        // one is read; only the newest dialog is checked, so an older dialog of the same type does
        // not count.
        AppTestRule.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName() + " expected, was " + dialog, type.isInstance(dialog));
        return type.cast(dialog);
    }

    /** The dialog is up and each view is on screen, a text view with its text. */
    private static Dialog assertShows(Dialog dialog, int... ids) {
        assertTrue(dialog.isShowing());
        for (int id : ids) {
            // Each id must exist in the dialog's layout, or view is null and the test stops with
            // an exception. Buttons are TextViews too, so their labels are checked for text as
            // well.
            View view = dialog.findViewById(id);
            String name = dialog.getContext().getResources().getResourceEntryName(id);
            assertTrue(name + " shown", view.isShown());
            if (view instanceof TextView) {
                assertFalse(name + " has text", ((TextView) view).getText().toString().isEmpty());
            }
        }
        return dialog;
    }

    private static void close(Dialog dialog, int id) {
        // The click goes to the given view, and after 100 ms of looper time the dialog must be
        // gone, which proves that view dismisses it.
        dialog.findViewById(id).performClick();
        AppTestRule.idle(100);
        assertFalse(dialog.isShowing());
    }
}
