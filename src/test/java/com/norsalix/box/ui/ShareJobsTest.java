/*
 * Drives ShareActivity the way the coloring screen opens it and checks the replay, video save,
 * sharing, home navigation, rate prompt and their failure paths. setUp opens MainActivity first,
 * points the public Movies directory under external storage and registers a fake video encoder. It
 * also parses cat_01's board from the assets and builds a three-step coloring record over a grid
 * of -1. Every frame the encoder takes needs one permit from encoderFrames. openShare hands out
 * the permits at once unless holdEncoder is set, so a test can hold the save mid-way, and tearDown
 * releases permits so a held encoder never stays blocked. waitFor spins the main looper until the
 * background work yields a result.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.norsalix.box.AppTestRule;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.CheckmarkView;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.StarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The share screen's jobs as a user runs them after ColoringActivity's share: the replay, save,
 * share, home and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareJobsTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /**
     * The board parsed from the cat_01 asset; openShare passes it as KEY_CONTENT, and the replay
     * test reads the colours it expects from its cells.
     */
    private Board board;
    /**
     * The coloring record handed over as KEY_RECORD; its grid marks the recorded cells and its
     * rows list the steps in order.
     */
    private Backup backup;
    /**
     * Kept so a test can run the screen's pause, stop and destroy after opening it.
     */
    private ActivityController<ShareActivity> controller;
    // The device's encoder takes one frame per permit (all at once unless holdEncoder is set), so
    // a test can press a button while the video is still being made.
    private final Semaphore encoderFrames = new Semaphore(0);
    /**
     * Set before openShare to keep the permits back, so frames are released one at a time by the
     * test.
     */
    private boolean holdEncoder;

    @Before
    public void setUp() throws Exception {
        // The user comes from MainActivity (through ColoringActivity), which sets the ad library
        // up; signed in today, so it offers no reward dialog.
        MainScreenDriver.signedInToday();
        Robolectric.buildActivity(MainActivity.class).setup();
        // On a device the public Movies directory lies under the external storage root that the
        // FileProvider's external-path maps; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The encoder does not check whether tryAcquire got a permit: after five seconds without
        // one the frame goes through anyway, so a forgotten release slows a test but does not hang
        // it.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 19, 1 << 19, (in, out) -> {
            try {
                encoderFrames.tryAcquire(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Copying the input buffer to the output stands in for encoding, so the saved file
            // holds the frames' raw bytes and has a length above zero.
            out.put(in);
        }));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("animal/cat_01.json")) {
            board = PixelJson.parsePixelMap(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A short record as ColoringBoard keeps it: {row, col, colour index}.
        backup = new Backup();
        // Every cell starts at -1, which marks it as not coloured; only the three steps below get
        // a colour index.
        backup.grid = new int[board.grid.length][board.grid[0].length];
        for (int[] row : backup.grid) {
            Arrays.fill(row, -1);
        }
        backup.rows = new ArrayList<>();
        // Each step is {row, column, colour index}: {2, 1, 0} colours row 2, column 1 with
        // board.cells[0], and the same triple is also written into the grid so both views of the
        // record agree.
        for (int[] step : new int[][]{{2, 1, 0}, {4, 3, 1}, {6, 5, 2}}) {
            backup.rows.add(step);
            backup.grid[step[0]][step[1]] = step[2];
        }
    }

    @After
    public void tearDown() {
        // A generous release wakes any encoder thread still waiting from a held test before the
        // next test starts.
        encoderFrames.release(1000);
    }

    /** Opens the screen with the extras ColoringActivity.openShare gives it. */
    private ShareActivity openShare(String fromWhere, boolean hasClickComplete) {
        // With holdEncoder unset every frame is allowed in advance, so saves and shares finish
        // without the test stepping the encoder.
        if (!holdEncoder) {
            encoderFrames.release(1000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("KEY_CONTENT", board);
        intent.putExtra("KEY_RECORD", backup);
        intent.putExtra("KEY_PIC_NAME", "animal/cat_01");
        intent.putExtra("KEY_FROM_WHERE", fromWhere);
        intent.putExtra("KEY_HAS_CLICK_COMPLETE", hasClickComplete);
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void replayPlaysTheRecordedStepsOverTheGreyPicture() {
        ShareActivity activity = openShare("loop", false);
        AppTestRule.idle(500);

        View display = activity.findViewById(R.id.display_view);
        assertEquals(View.VISIBLE, display.getVisibility());
        Bitmap shot = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(shot));
        // The display is split into twelve equal cells across, and a cell's centre is at index ×
        // cell + cell / 2; with a width of 1080, cell is 90 and step {2, 1, 0} is sampled at x =
        // 135, y = 225.
        int cell = display.getWidth() / 12;
        // Each recorded cell shows its colour; the others stay grey, the empty ones blank.
        for (int[] step : backup.rows) {
            assertEquals(board.cells[step[2]], shot.getPixel(step[1] * cell + cell / 2, step[0] * cell + cell / 2));
        }
        // Row 2, column 2 is not in the record, so it must be an opaque grey with equal red, green
        // and blue; row 0, column 0 must be fully transparent.
        int grey = shot.getPixel(2 * cell + cell / 2, 2 * cell + cell / 2);
        assertTrue(Color.alpha(grey) == 255 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(0, Color.alpha(shot.getPixel(cell / 2, cell / 2)));
    }

    @Test
    public void saveShowsProgressThenStoresTheVideoAndTurnsTheButtonToSaved() {
        holdEncoder = true;
        ShareActivity activity = openShare("loop", false);
        Button save = activity.findViewById(R.id.btn_save);
        for (int id : new int[]{R.id.btn_save, R.id.btn_share_ins, R.id.btn_share_fb, R.id.btn_share_more}) {
            // Each of the four button labels must fit on a single line at this 360 dp wide screen
            // size.
            assertEquals(1, ((Button) activity.findViewById(id)).getLineCount());
        }
        save.performClick();
        // One permit lets one frame through while the rest stay held, so the progress dialog can
        // be caught on screen before the save finishes.
        encoderFrames.release(1);
        Dialog progress = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(progress instanceof AlertDialog && progress.isShowing());
        encoderFrames.release(1000);
        // Save turns disabled only when it has finished, so waiting for that marks the end of the
        // encode.
        waitFor(() -> save.isEnabled() ? null : save);

        assertFalse(progress.isShowing());
        // The first broadcast is the media scan of the new file, and its data path gives the saved
        // video's location.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File video = new File(scan.getData().getPath());
        assertTrue(video.getPath().endsWith("PixelColor/animal/cat_01.mp4") && video.length() > 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((ViewGroup) popup.getContentView()).getChildAt(0) instanceof CheckmarkView);
        assertEquals(R.mipmap.ic_share_save_success, shadowOf(save.getBackground()).getCreatedFromResId());
        assertFalse(save.isEnabled());
        int green = ((GradientDrawable) save.getBackground()).getColor().getDefaultColor();
        // The saved button's text must keep a contrast ratio of at least 4.5 against the green
        // background.
        assertTrue(ColorUtils.calculateContrast(save.getCurrentTextColor(), green) >= 4.5);
        // The saved video stays when the screen closes.
        controller.pause().stop().destroy();
        // Destroying the screen must leave the saved file in place.
        assertTrue(video.exists());
    }

    @Test
    public void shareToAnyAppSendsTheVideoThroughTheFileProviderAndInstagramMissingToasts() {
        ShareActivity activity = openShare("loop", false);
        activity.findViewById(R.id.btn_share_ins).performClick();
        // With no app installed for btn_share_ins, tapping it shows the not-installed toast
        // instead of starting an activity.
        assertEquals(activity.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());
        AppTestRule.idle(100);
        activity.findViewById(R.id.btn_share_more).performClick();

        // Sharing waits for the video to be made in the background, so the send intent only
        // appears after the looper has run.
        Intent send = waitFor(shadowOf(activity)::getNextStartedActivity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The video goes out as a content URI from the package's ".provider" authority with read
        // permission granted, never as a raw file path.
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void homeReturnsToTheOpenMainOrFestivalScreen() {
        ShareActivity activity = openShare("loop", true);
        activity.findViewById(R.id.iv_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Both flags must be set, so the existing home screen is brought back to the top and
        // reused rather than a new one stacked on it.
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(reuse, home.getFlags() & reuse);

        AppTestRule.idle(100);
        // Opening from "worldcup" must lead home to the festival list instead of the main screen.
        activity = openShare("worldcup", true);
        activity.findViewById(R.id.iv_home).performClick();
        home = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestivalActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(reuse, home.getFlags() & reuse);
    }

    @Test
    public void ratePromptOnTheSecondEntryAndFiveStarsOpenTheStore() {
        // ColoringPresenterImpl.shareProgress counts each entry before it opens this screen.
        PrefsStore.putInt("ENTER_SHARE_COUNT", 2);
        // A resolve info is registered for the market intent aimed at com.android.vending, so that
        // intent resolves and the test can check its data after the five-star submit.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        store.setPackage("com.android.vending");
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, playStore);
        ShareActivity activity = openShare("loop", false);

        // A count of 2 makes the prompt appear as soon as the screen opens, without any tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StarDialog && dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        dialog.findViewById(R.id.btn_submit).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());
        assertTrue(PrefsStore.getBoolean("HAS_RATED"));
        assertFalse(dialog.isShowing());
    }

    // Rules the jobs rest on.

    @Test
    public void cancelStopsTheSaveAndALaterSaveStillWorks() {
        // The encoder is held so the save is still running when its progress dialog is cancelled.
        holdEncoder = true;
        ShareActivity activity = openShare("loop", false);
        Button save = activity.findViewById(R.id.btn_save);
        for (int id : new int[]{R.id.btn_save, R.id.btn_share_ins, R.id.btn_share_fb, R.id.btn_share_more}) {
            assertEquals(1, ((Button) activity.findViewById(id)).getLineCount());
        }
        save.performClick();
        encoderFrames.release(1);
        AlertDialog progress = (AlertDialog) waitFor(ShadowDialog::getLatestDialog);
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Frames are let through after the cancel, and 500 ms of looper time gives a save that had
        // not stopped the chance to finish; no scan broadcast shows none was stored.
        encoderFrames.release(1000);
        AppTestRule.idle(500);

        assertFalse(progress.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(save.isEnabled());
        // The second save runs with permits still left over, so it finishes and sends its scan
        // broadcast.
        save.performClick();
        waitFor(() -> save.isEnabled() ? null : save);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(save.isEnabled());
    }

    @Test
    public void aFailedEncodeTellsTheUserSaveFailed() {
        // This throwing encoder is registered after setUp's, and the test relies on it being the
        // one the save uses.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 19, 1 << 19, (in, out) -> {
            throw new IllegalStateException("encoder error");
        }));
        ShareActivity activity = openShare("loop", false);
        Button save = activity.findViewById(R.id.btn_save);
        save.performClick();

        assertEquals(activity.getString(R.string.save_failed), waitFor(ShadowToast::getTextOfLatestToast));
        // After the failure the save button is enabled again so the user can retry.
        assertTrue(save.isEnabled());
    }

    @Test
    public void aDeniedStoragePermissionIsExplained() {
        ShareActivity activity = openShare("loop", false);
        // The answer to the app's request (code 0) for WRITE_EXTERNAL_STORAGE; API 29+ never asks.
        activity.onRequestPermissionsResult(0, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.require_storage_permission),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void fewerStarsOpenTheFeedbackMailAndNoPromptOnOddRepeatOrRatedEntries() {
        // An odd count shows no prompt; none had been shown before in this test, so null is
        // expected.
        PrefsStore.putInt("ENTER_SHARE_COUNT", 3);
        openShare("loop", false);
        assertNull(ShadowDialog.getLatestDialog());
        // An even count with hasClickComplete true still shows none.
        PrefsStore.putInt("ENTER_SHARE_COUNT", 4);
        openShare("loop", true);
        assertNull(ShadowDialog.getLatestDialog());

        // Opening again with count 4 and hasClickComplete false shows the prompt; three stars lead
        // to a mailto SENDTO intent instead of the store.
        ShareActivity activity = openShare("loop", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        dialog.findViewById(R.id.btn_submit).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        PrefsStore.putInt("ENTER_SHARE_COUNT", 6);
        openShare("loop", false);
        // After a rating the latest dialog is still the earlier StarDialog, so count 6 opened no
        // new prompt.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Runs the main looper while the encoder works, until {@code result} gives something. */
    private static <T> T waitFor(Supplier<T> result) {
        T value = result.get();
        // Polls up to 500 times with 10 ms of looper time each, about five seconds of idle in
        // total, and returns null if nothing came, which the caller's assertions then fail on.
        for (int i = 0; i < 500 && value == null; i++) {
            AppTestRule.idle(10);
            value = result.get();
        }
        return value;
    }
}
