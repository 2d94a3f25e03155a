/*
 * Covers three flows: the gallery tab that lists started pictures, the import tab that sells and
 * lists converted photos, and the camera screen that turns a photo into an import. Helpers build
 * the device state (GL version, one camera, the CAMERA grant). They also write saved progress
 * through ImageSaver as the coloring screen does, and run the app's own PixelConverterImpl to
 * create imports. Disk and coin state is always prepared first, and only then is MainActivity
 * opened on a tab. Native graphics mode makes bitmaps really encode and decode, which the JPEG
 * inputs and image checks depend on. The click helpers idle the main looper after each tap so
 * posted handlers run before the next step.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.adapter.MetaAdapter;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.dao.CompleteReward;
import com.norsalix.box.bean.dao.CompleteRewardDao;
import com.norsalix.box.loader.PixelConverterImpl;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.ImageSaver;
import com.norsalix.box.util.AssetCopier;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.dialog.GalleryDialog;
import com.norsalix.box.widgets.dialog.RewardDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Issue 9's jobs: the gallery of started pictures, the import list and the camera import.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryImportJobsTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    @After
    public void clearCameras() {
        // ShadowCamera keeps its camera info in static state. Clearing it after each test stops
        // device() from piling cameras onto a previous test's set-up.
        ShadowCamera.clearCameraInfo();
    }

    /** The device: one back camera, GL ES 2 for GPUImage, and the given CAMERA grant. */
    private static Application device(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is Android's encoding of GL ES 2.0, with the major version in the high 16 bits,
        // as the GPUImage path requires.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        return app;
    }

    @Test
    public void cameraPermissionDeniedShowsExplanation() {
        device(false);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // With no grant, opening the camera screen requests CAMERA. The test then hands the denial
        // straight to onRequestPermissionsResult.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals(activity.getString(R.string.require_camera_permission), message.getText().toString());
        // with no camera the other buttons do nothing; cancel closes
        shadowOf(activity).clearNextStartedActivities();
        click(activity, R.id.iv_take_picture);
        click(activity, R.id.iv_gallery);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.iv_cancel);
        assertTrue(activity.isFinishing());
    }

    /** The device's camera: focuses at once and takes a colourful photo. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The JPEG callback receives a real 640x480 photo compressed at quality 90, just as
            // device bytes would arrive.
            photo(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    private static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each channel varies with position so the converter sees many colours. For
                // example, pixel (300, 2) is rgb(44, 2, 88), because 300 % 256 = 44 and 300 * 2 =
                // 600, and 600 % 256 = 88.
                photo.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
            }
        }
        return photo;
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void cameraTurnsPhotoIntoPicture() throws Exception {
        Application app = device(true);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        View still = activity.findViewById(R.id.ll_btn_container);
        View live = activity.findViewById(R.id.rl_camera_btn_container);
        // Taking a picture swaps the live controls for the use and re-shoot controls. Re-shoot
        // swaps them back.
        click(activity, R.id.iv_take_picture);
        assertEquals(View.VISIBLE, still.getVisibility());
        assertEquals(View.GONE, live.getVisibility());
        click(activity, R.id.btn_re_shoot);
        assertEquals(View.VISIBLE, live.getVisibility());

        click(activity, R.id.iv_gallery);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The fake content URI is enough here: the screen passes the picked image on to a crop
        // intent rather than reading it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes the 250x250 square into the file it was given.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            photo(250, 250).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, still.getVisibility());

        ((SeekBar) activity.findViewById(R.id.seek_bar)).setProgress(4);
        assertEquals(4, PrefsStore.getInt("LAST_IMPORT_DIFFICULTY"));
        click(activity, R.id.btn_use);
        // Conversion runs in the background. This polls up to 100 times 50 ms, about 5 seconds,
        // until the screen finishes with its result.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            AppTestRule.idle(50);
        }
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String name = shadow.getResultIntent().getStringExtra("KEY_PICNAME");
        assertTrue(name, name.startsWith("import_"));
        // The import is stored under the app's private "import" directory in a folder named by the
        // returned picture name, which always starts with "import_".
        File dir = new File(app.getDir("import", Context.MODE_PRIVATE), name);
        Board board = PixelJson.parsePixelMap(FileUtils.readString(new File(dir, "content.json")));
        // progress 4: 34 cells across, at most 20 colours
        assertEquals(34, board.grid.length);
        assertEquals(34, board.grid[0].length);
        assertTrue(board.cells.length + " colours", board.cells.length > 1 && board.cells.length <= 20);
        // A new import starts unpainted: no action rows, and every record cell is -1.
        Backup record = PixelJson.parsePixelActions(FileUtils.readString(new File(dir, "record.json")));
        assertTrue(record.rows.isEmpty());
        assertEquals(-1, record.grid[0][0]);
        assertTrue(PrefsStore.getBoolean("HAS_IMPORT_PIC"));
    }

    /** A tap, then the frame the tap's handlers post (ButterKnife takes one tap per frame). */
    private static void click(Activity activity, int id) {
        click(activity, activity.findViewById(id));
    }

    private static void click(Activity activity, View view) {
        // Views bound by ButterKnife accept one tap per frame, so the main looper is idled after
        // each tap. Without this, a second tap in the same test could be ignored.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A library picture with `cells` cells painted. */
    private static void startPicture(String name, int cells) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getDir("library", Context.MODE_PRIVATE), name);
        // Copies the bundled picture into library/<name>/content.json, where the gallery looks for
        // started pictures, then saves progress for it.
        AssetCopier.copyAsset(name + ".json", new File(dir, "content.json"));
        paint("library", name, cells);
    }

    /** Progress saved the way the coloring screen saves it: the first `cells` cells painted. */
    private static void paint(String type, String name, int cells) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getDir(type, Context.MODE_PRIVATE), name);
        Board board = PixelJson.parsePixelMap(FileUtils.readString(new File(dir, "content.json")));
        Backup backup = new Backup();
        backup.rows = new ArrayList<>();
        backup.grid = new int[board.grid.length][board.grid[0].length];
        for (int r = 0; r < board.grid.length; r++) {
            for (int c = 0; c < board.grid[r].length; c++) {
                // Walks the board row by row and paints non-negative cells until `cells` cells are
                // painted. Negative cells and cells past the limit stay -1. With cells = 5, only
                // the first five paintable cells in row-major order become painted rows.
                boolean paint = board.grid[r][c] >= 0 && backup.rows.size() < cells;
                backup.grid[r][c] = paint ? board.grid[r][c] : -1;
                if (paint) {
                    backup.rows.add(new int[] {r, c, board.grid[r][c]});
                }
            }
        }
        // ImageSaver reports back through a callback, so a latch waits for it. onFailure does not
        // count down, so a failed save shows up as the 5-second await returning false.
        CountDownLatch saved = new CountDownLatch(1);
        ImageSaver.getInstance().saveImage(name, type, board, backup, new ImageSaver.SaveCallback() {
            @Override
            public void onSuccess() {
                saved.countDown();
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(saved.await(5, TimeUnit.SECONDS));
    }

    /** MainActivity with the given bottom tab picked and its list loaded. */
    private static MainActivity openTab(int tab) {
        MainScreenDriver.signedInToday();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the bottom menu item switches tabs. The 800 ms idle lets that tab's list load
        // from disk.
        activity.findViewById(tab).performClick();
        AppTestRule.idle(800);
        return activity;
    }

    @Test
    public void galleryListsStartedPicturesAndOpensThem() throws Exception {
        MainActivity empty = openTab(R.id.menu_gallery);
        BottomNavigationViewEx tabs = empty.findViewById(R.id.bottom_navigation_view);
        // Index 2 is the gallery tab. The empty gallery's button jumps back to index 0, the
        // library.
        assertEquals(2, tabs.getCurrentItem());
        click(empty, R.id.btn_goto_library);
        assertEquals(0, tabs.getCurrentItem());

        startPicture("animal/cat_01", 5);
        startPicture("animal/bird_01", 5);
        MainActivity activity = openTab(R.id.menu_gallery);
        RecyclerView list = activity.findViewById(R.id.rv_gallery);
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, View> items = new HashMap<>();
        // The list order is not assumed, so each laid-out child is keyed by its picture name. Each
        // one must already show a drawn thumbnail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            Meta meta = ((MetaAdapter) list.getAdapter()).getData().get(list.getChildAdapterPosition(item));
            items.put(meta.getName(), item);
            assertNotNull(((ImageView) item.findViewById(R.id.iv_pixel_map)).getDrawable());
        }
        // the locked picture shows its price badge
        assertEquals(View.VISIBLE, items.get("animal/bird_01").findViewById(R.id.iv_lock_60).getVisibility());

        click(activity, items.get("animal/cat_01"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("animal/cat_01", ((Meta) open.getParcelableExtra("KEY_META")).getName());
        assertEquals("gallery", open.getStringExtra("KEY_FROM_WHERE"));

        // Tapping a locked picture first offers the subscription page. Cancelling it falls back to
        // an UnlockDialog priced at 60. With exactly 60 coins, buying leaves 0, unlocks the
        // picture and opens it for coloring.
        click(activity, items.get("animal/bird_01"));
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        shadowOf(activity).receiveResult(billing, Activity.RESULT_CANCELED, null);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock instanceof UnlockDialog && unlock.isShowing());
        assertEquals("60", ((TextView) unlock.findViewById(R.id.tv_coin_cost)).getText().toString());
        CoinManager.getInstance().addCoins(60);
        click(activity, unlock.findViewById(R.id.btn_reward));
        assertEquals(0, CoinManager.getInstance().getCoins());
        assertTrue(PixelRepository.isUnlocked("animal/bird_01"));
        assertEquals(ColoringActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryLongPressSharesRestartsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1000 cells paints far enough to count as finished here. Together with the completion
        // flag and the CompleteReward row, this mirrors a finished, rewarded picture.
        startPicture("animal/cat_01", 1000);
        // finished and rewarded, as the coloring screen records it
        PixelRepository.setComplete("animal/cat_01", true);
        CompleteRewardDao rewards = ((PixelBoxApplication) app).getDaoSession().getCompleteRewardDao();
        rewards.insert(new CompleteReward(null, "animal/cat_01"));
        startPicture("animal/fish_01", 5);
        MainActivity activity = openTab(R.id.menu_gallery);
        RecyclerView list = activity.findViewById(R.id.rv_gallery);
        MetaAdapter adapter = (MetaAdapter) list.getAdapter();
        int cat = indexOf(adapter, "animal/cat_01");

        // Share sends the rendered picture as a content URI under the app's own
        // "<package>.provider" authority, and the URI must open as a decodable image.
        longPress(list, cat, R.id.iv_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", png.getAuthority());
        assertPng(png);

        // Restart clears every painted cell and action row but keeps the picture listed. It also
        // drops the completion flag and the reward row, so finishing again can be rewarded again.
        longPress(list, cat, R.id.iv_clean);
        File dir = new File(app.getDir("library", Context.MODE_PRIVATE), "animal/cat_01");
        Backup record = PixelJson.parsePixelActions(FileUtils.readString(new File(dir, "record.json")));
        assertTrue(record.rows.isEmpty());
        for (int[] row : record.grid) {
            for (int cell : row) {
                assertEquals(-1, cell);
            }
        }
        assertEquals(2, adapter.getData().size());
        assertFalse(PixelRepository.isComplete("animal/cat_01"));
        assertEquals(0, rewards.queryBuilder().where(CompleteRewardDao.Properties.PicName.eq("animal/cat_01")).list().size());

        int fish = indexOf(adapter, "animal/fish_01");
        // Delete removes the entry from the list and its files from disk.
        longPress(list, fish, R.id.iv_delete);
        assertEquals(1, adapter.getData().size());
        assertFalse(new File(app.getDir("library", Context.MODE_PRIVATE), "animal/fish_01/mask.png").exists());
    }

    private static int indexOf(MetaAdapter adapter, String name) {
        Meta meta = new Meta();
        // List.indexOf compares by equals, so finding the listed item from a Meta that carries
        // only the name relies on that match. The result is -1 when nothing equals it.
        meta.setName(name);
        return adapter.getData().indexOf(meta);
    }

    /** Long-presses the list's item at position and picks an icon of the dialog that opens. */
    private static void longPress(RecyclerView list, int position, int icon) {
        // The long press opens a GalleryDialog. The chosen icon's action is then given 300 ms to
        // finish its file work.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GalleryDialog && dialog.isShowing());
        dialog.findViewById(icon).performClick();
        AppTestRule.idle(300);
    }

    /** An import made by the app's converter, as the camera screen makes it; returns its name. */
    private static String importPhoto() {
        // A one-element array holds the name because the lambda cannot assign to a local variable.
        // Conversion completes later, so the loop polls up to 100 times 20 ms.
        String[] name = new String[1];
        new PixelConverterImpl(converted -> name[0] = converted).convert(photo(90, 60), 2f, 30, 16);
        for (int i = 0; i < 100 && name[0] == null; i++) {
            AppTestRule.idle(20);
        }
        assertNotNull(name[0]);
        return name[0];
    }

    @Test
    public void importListPaysThenImportsAndOpensThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String earlier = importPhoto();
        CoinManager.getInstance().addCoins(40);
        MainActivity activity = openTab(R.id.menu_import);
        RecyclerView list = activity.findViewById(R.id.rv_import);
        MetaAdapter adapter = (MetaAdapter) list.getAdapter();
        // Position 0 is the entry that starts a new import and shows its own drawable. The
        // existing import follows at position 1.
        assertEquals(2, adapter.getItemCount());
        assertEquals(earlier, adapter.getData().get(1).getName());
        ImageView button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pixel_map);
        assertNotNull(button.getDrawable());

        click(activity, list.findViewHolderForAdapterPosition(0).itemView);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof RewardDialog && pay.isShowing());
        // Buying with 40 coins takes the configured import cost, closes the dialog and starts the
        // camera screen.
        click(activity, pay.findViewById(R.id.sb_buy_button));
        assertEquals(40 - PrefsStore.getInt("IMPORT_COIN_COST"), CoinManager.getInstance().getCoins());
        assertFalse(pay.isShowing());
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        String made = importPhoto();
        // Stands in for the camera screen's result. The returned name becomes the first import at
        // position 1, pushing the earlier one to 2, and it opens at once for coloring with type
        // "import".
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("KEY_PICNAME", made));
        AppTestRule.idle(300);
        assertEquals(made, adapter.getData().get(1).getName());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(made, ((Meta) open.getParcelableExtra("KEY_META")).getName());
        assertEquals("import", open.getStringExtra("KEY_TYPE"));

        longPress(list, 2, R.id.iv_share);
        Uri png = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertPng(png);
        // The earlier import is given painted progress first, so restart has something to clear.
        // Deleting it then removes its whole directory and brings the list back to two entries.
        paint("import", earlier, 5);
        longPress(list, 2, R.id.iv_clean);
        File dir = new File(app.getDir("import", Context.MODE_PRIVATE), earlier);
        assertTrue(PixelJson.parsePixelActions(FileUtils.readString(new File(dir, "record.json"))).rows.isEmpty());
        longPress(list, 2, R.id.iv_delete);
        assertEquals(2, adapter.getItemCount());
        assertFalse(dir.exists());
    }

    /** Rules of the import price: the first import is free; short of coins, a video pays the rest. */
    @Test
    public void firstImportIsFreeThenAVideoPaysTheRest() {
        int cost = PrefsStore.getInt("IMPORT_COIN_COST");
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        MainActivity activity = openTab(R.id.menu_import);
        RecyclerView list = activity.findViewById(R.id.rv_import);
        // The first import starts the camera directly with no dialog and charges nothing.
        click(activity, list.findViewHolderForAdapterPosition(0).itemView);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(0, CoinManager.getInstance().getCoins());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("KEY_PICNAME", importPhoto()));
        AppTestRule.idle(300);
        shadowOf(activity).clearNextStartedActivities();

        // Seeds the shortfall that one video covers. With cost 30 and reward 20, for example, 10
        // coins plus the video's 20 reach 30, and paying leaves 0, which is max(0, 20 - 30). If
        // reward is at least cost, nothing is seeded and reward - cost remains.
        CoinManager.getInstance().addCoins(Math.max(0, cost - reward));
        click(activity, list.findViewHolderForAdapterPosition(0).itemView);
        click(activity, ShadowDialog.getLatestDialog().findViewById(R.id.sb_buy_button));
        // The buy button plays a video before paying, so the longer idle lets the reward arrive
        // and the camera start.
        AppTestRule.idle(1000);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Math.max(0, reward - cost), CoinManager.getInstance().getCoins());
    }

    private static void assertPng(Uri uri) throws Exception {
        try (InputStream png = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Opening through the content resolver checks that the URI resolves. A non-null decode
            // shows that the stream holds an image.
            assertNotNull(BitmapFactory.decodeStream(png));
        }
    }
}
