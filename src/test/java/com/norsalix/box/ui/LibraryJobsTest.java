/*
 * Robolectric tests that drive the main screen as a user would and check what the library and its
 * dialogs then show, start or store. Each test builds a MainActivity, waits, and then clicks rows,
 * banner pages, tabs and pictures through the helpers at the top. Those helpers find bound views
 * in the RecyclerViews and ViewPagers, and they read covers by drawing them into a small bitmap.
 * Some state is set before launch through PrefsStore, PixelRepository, CoinManager and files under
 * the app's private directories, and the app reads it when it starts or resumes. Started
 * activities are read back in order from the ShadowActivity queue, and results are fed back with
 * receiveResult. Coin checks in a test run in sequence, so each expected balance builds on the one
 * checked before it.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.fragment.LibraryFragment;
import com.norsalix.box.fragment.MoreFragment;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.dialog.RewardDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tmall.ultraviewpager.UltraViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Issue 7: the Library rows, their banner pages, opening pictures, the More view and the return
 * from coloring, each run from the main screen as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LibraryJobsTest {

    /**
     * The rule runs around every test in this class; the tests rely on it for the app state they
     * start from.
     */
    @Rule
    public final AppTestRule appState = new AppTestRule();

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is used to move
     * LAST_NEW_PIC_TIME back by a day or more.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Builds the activity, takes it through setup(), and waits 1500 ms before returning, so
     * callers can query the library rows at once.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestRule.idle(1500);
        return activity;
    }

    /** The bound row of category {@code index} (adapter position 0 is the banner header). */
    private static View row(MainActivity activity, int index) {
        // The outer list holds the banner header at position 0, then the All row, then one row per
        // category.
        RecyclerView library = activity.findViewById(R.id.rv_library);
        ((LinearLayoutManager) library.getLayoutManager()).scrollToPositionWithOffset(index + 1, 0);
        // The wait lets the scroll lay out and bind the row. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, and the assertion below reports that
        // case by row index.
        AppTestRule.idle(300);
        // Placing the wanted row at the top with offset 0 keeps it on screen even on this 640
        // dp-high configuration.
        RecyclerView.ViewHolder holder = library.findViewHolderForAdapterPosition(index + 1);
        assertNotNull("row " + index, holder);
        return holder.itemView;
    }

    /** The item of {@code name} in a picture list, scrolled into view. */
    private static View item(RecyclerView list, String name) {
        // Reads the adapter's backing list, so the position found matches the adapter's positions,
        // including any filtering already applied.
        List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // It stays -1 when no item has that name, and the assertion below then fails with the name
        // as its message.
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (((Meta) data.get(i)).getName().equals(name)) {
                // No break, so when names repeat the last match is used.
                position = i;
            }
        }
        assertTrue(name, position >= 0);
        // The row must be scrolled into view first; otherwise no holder is bound and
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        AppTestRule.idle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Meta> data(RecyclerView list) {
        // An unchecked cast of the adapter's data. This returns the live list the adapter holds,
        // so a later filter or update shows in the same reference.
        return ((BaseQuickAdapter<Meta, ?>) list.getAdapter()).getData();
    }

    /** Shows the banner page that holds {@code id} and returns it, or null when no page does. */
    private static View bannerPage(MainActivity activity, int id) {
        // The banner lives in the holder at adapter position 0, so the list is scrolled back to
        // the top before that holder is looked up.
        RecyclerView library = activity.findViewById(R.id.rv_library);
        library.scrollToPosition(0);
        AppTestRule.idle(200);
        // Searches the header depth-first for the UltraViewPager and works on the inner ViewPager
        // it wraps.
        ViewPager pager = find((ViewGroup) library.findViewHolderForAdapterPosition(0).itemView, UltraViewPager.class).getViewPager();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumps to each page without animation, so scrollX lands on that page's left edge once
            // the wait has passed.
            pager.setCurrentItem(i, false);
            AppTestRule.idle(100);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // A ViewPager keeps its neighbour pages as children too, so a child that merely
                // contains the id may not be on screen. Only the child whose left edge equals the
                // scroll offset is the page on screen.
                if (page.getLeft() == pager.getScrollX() && page.findViewById(id) != null) {
                    return page;
                }
            }
        }
        // Null means no page has a view with that id. The subscriber test uses this to show that
        // pages are left out.
        return null;
    }

    private static void clickBanner(MainActivity activity, int id) {
        // The assertion message is the id's resource entry name, so a missing page reports which
        // button was wanted.
        View page = bannerPage(activity, id);
        assertNotNull(activity.getResources().getResourceEntryName(id), page);
        page.findViewById(id).performClick();
    }

    /**
     * Depth-first, pre-order search. A match is taken before its children are searched, so the
     * first matching view in child order wins, and null is returned when nothing matches.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The centre pixel of the cover that the list shows for {@code name}, once loaded. */
    private static int cover(RecyclerView list, String name) {
        // Waits up to 20 × 100 ms = 2 s for the image load to set a drawable, and stops as soon as
        // one is there.
        ImageView view = item(list, name).findViewById(R.id.iv_pixel_map);
        for (int t = 0; t < 20 && view.getDrawable() == null; t++) {
            AppTestRule.idle(100);
        }
        Drawable drawable = view.getDrawable();
        assertNotNull(name, drawable);
        if (drawable instanceof LayerDrawable) {
            // the cross-fade's last layer is the loaded cover
            LayerDrawable layers = (LayerDrawable) drawable;
            drawable = layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        // Draws the drawable into a fixed 64×64 bitmap and samples its centre (32, 32). This gives
        // one comparable colour whatever size the view has.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        // The callers compare this value for equality, for a red tint, or for grey, where red,
        // green and blue are equal.
        return bitmap.getPixel(32, 32);
    }

    private static File pictureDir(String name) {
        // getDir creates the private "library" directory if needed. A name with a slash, such as
        // "animal/cat_01", becomes a nested subdirectory.
        return new File(ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE), name);
    }

    /** What the cover loader leaves once a picture's cover was shown: its content.json. */
    private static void copyContent(String name) throws IOException {
        // The asset is named after the picture, so "animal/cat_01" reads "animal/cat_01.json" from
        // the assets.
        File content = new File(pictureDir(name), "content.json");
        // mkdirs creates both the category and the picture directory for a nested name.
        content.getParentFile().mkdirs();
        try (InputStream in = ActivityTracker.getApplication().getAssets().open(name + ".json");
             FileOutputStream out = new FileOutputStream(content)) {
            // Copies the stream unchanged; try-with-resources closes both streams even when the
            // copy throws.
            in.transferTo(out);
        }
    }

    private static void assertStarted(Intent intent, Class<?> type) {
        // A null intent means nothing was started since the last poll, because
        // getNextStartedActivity removes each intent it returns.
        assertNotNull(intent);
        // Compares the component's class name, so an intent that only names an action would fail
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static String pictureOf(Intent coloring) {
        // The started coloring intent carries the picture as a Meta parcelable under "KEY_META";
        // only its name is returned.
        return ((Meta) coloring.getParcelableExtra("KEY_META")).getName();
    }

    /**
     * Taps a locked picture, comes back unsubscribed from the subscription page it opens, and
     * returns the unlock dialog shown then.
     */
    private static UnlockDialog unlockDialogFor(MainActivity activity, RecyclerView list, String name) {
        // The tap on a locked picture is expected to start the billing activity first. Coming back
        // from it with RESULT_CANCELED is what brings up the unlock dialog.
        ShadowActivity shadow = shadowOf(activity);
        item(list, name).performClick();
        Intent billing = shadow.getNextStartedActivity();
        assertStarted(billing, BillingActivity.class);
        shadow.receiveResult(billing, Activity.RESULT_CANCELED, null);
        AppTestRule.idle(200);
        // Takes the newest dialog that Robolectric recorded. The assertion prints it when it is of
        // another type or not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof UnlockDialog && dialog.isShowing());
        return (UnlockDialog) dialog;
    }

    /** Lets a pager's smooth scroll run to its end, stepping it as each drawn frame would. */
    private static void settle(ViewPager pager) {
        // Steps 50 frames of 20 ms, about one second, and calls computeScroll each time to move
        // the pager's scroller on. Without this the smooth scroll started by a tab click would not
        // reach its page.
        for (int frame = 0; frame < 50; frame++) {
            AppTestRule.idle(20);
            pager.computeScroll();
        }
    }

    /** The grid of tab {@code index} in the More view. */
    private static RecyclerView grid(ViewPager pager, int index) {
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            // pages are laid out one width apart around the current one
            if (page.getLeft() - pager.getScrollX() == pager.getWidth() * (index - pager.getCurrentItem()) && page instanceof RecyclerView) {
                return (RecyclerView) page;
            }
        }
        // Fails when the wanted tab's page is not among the kept children, for example when it is
        // more than one page away from the current one.
        throw new AssertionError("no grid for tab " + index);
    }

    private static List<String> names(RecyclerView list) {
        // Makes a fresh copy of the names in adapter order, so a list taken before a filter still
        // holds the old names.
        List<String> names = new ArrayList<>();
        for (Meta meta : data(list)) {
            names.add(meta.getName());
        }
        return names;
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time. The up comes 50 ms after the down at the same
        // point, so the view sees a short tap and not a drag.
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the coordinates in the view's own space, which is why the
        // callers pass positions relative to the board.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View.OnClickListener bannerClickHandler(MainActivity activity) {
        try {
            // Reads LibraryFragment's private "clickListener" field by reflection, so a button can
            // be handed to the banner's handler directly.
            Field field = LibraryFragment.class.getDeclaredField("clickListener");
            field.setAccessible(true);
            // Returns the listener of the first LibraryFragment the fragment manager lists.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LibraryFragment) {
                    return (View.OnClickListener) field.get(fragment);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed access becomes a test failure, not a checked exception.
            throw new AssertionError(e);
        }
        throw new AssertionError("no LibraryFragment");
    }

    /** Job 1: one row per category with its covers; a new day brings the update pictures. */
    @Test
    public void browseRowsWithCoversAndDailyNewPictures() throws IOException {
        // saved progress of cat_01: a red mask over its cover
        Bitmap mask = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        // A 12×12 all-red mask saved as PNG in cat_01's picture directory stands for saved
        // progress. Its cover centre is expected to read exactly Color.RED later.
        mask.eraseColor(Color.RED);
        pictureDir("animal/cat_01").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictureDir("animal/cat_01"), "mask.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The controller is kept so the test can later run the activity through pause, stop,
        // restart, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppTestRule.idle(1500);

        // The row titles come from this array; the All row uses the catagory_all string.
        String[] names = activity.getResources().getStringArray(R.array.catagory_name);
        RecyclerView library = activity.findViewById(R.id.rv_library);
        // The adapter count is the banner header (1), plus the All row (1), plus one row per
        // category name.
        assertEquals(1 + 1 + names.length, library.getAdapter().getItemCount());
        // i runs from 0, the All row, to names.length, so row i > 0 must carry names[i − 1].
        for (int i = 0; i <= names.length; i++) {
            TextView title = row(activity, i).findViewById(R.id.tv_catagory);
            assertEquals(i == 0 ? activity.getString(R.string.catagory_all) : names[i - 1], title.getText().toString());
        }
        RecyclerView all = row(activity, 0).findViewById(R.id.rv_library);
        assertEquals("animal/cat_01", data(all).get(0).getName());
        // The All row is expected to hold 13 pictures, with cat_01 first.
        assertEquals(13, data(all).size());
        int grey = cover(all, "food/apple_01");
        // An untouched picture's cover is grey, so its centre pixel has equal red, green and blue.
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        int progress = cover(all, "animal/cat_01");
        assertEquals(Integer.toHexString(progress), Color.RED, progress);

        // a day later the app comes back: today's pictures from update_1.3.13.json lead the rows,
        // with the new badge
        PrefsStore.putLong("LAST_NEW_PIC_TIME", System.currentTimeMillis() - DAY - 60000);
        // The full lifecycle cycle is run here rather than a fresh launch, so the new pictures
        // must be picked up by the activity that is already there.
        controller.pause().stop().restart().start().resume();
        AppTestRule.idle(1000);
        all = row(activity, 0).findViewById(R.id.rv_library);
        // The new pictures go before the existing ones: cake first, then frog.
        assertEquals("food/cake_01", data(all).get(0).getName());
        assertEquals("animal/frog_01", data(all).get(1).getName());
        assertEquals(View.VISIBLE, item(all, "food/cake_01").findViewById(R.id.iv_new).getVisibility());
        // The badge shows only on new pictures; an older one such as apple_01 keeps it GONE.
        assertEquals(View.GONE, item(all, "food/apple_01").findViewById(R.id.iv_new).getVisibility());
        // Row 1 is the first category, and it must also start with its own new picture.
        RecyclerView animals = row(activity, 1).findViewById(R.id.rv_library);
        assertEquals("animal/frog_01", data(animals).get(0).getName());
    }

    /** Job 2: each banner page does what it offers. */
    @Test
    public void bannerPagesDoWhatTheyOffer() throws IOException {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Each clickBanner call first finds the page that holds the button and fails with the
        // button's name if no page holds it.
        clickBanner(activity, R.id.btn_subscribe);
        assertStarted(shadow.getNextStartedActivity(), BillingActivity.class);

        // The coin balance is read before the tap, so the check needs only the configured
        // LOOP_COIN_REWARD.
        int coins = CoinManager.getInstance().getCoins();
        clickBanner(activity, R.id.rl_get_coin);
        AppTestRule.idle(1000);
        assertEquals(coins + PrefsStore.getInt("LOOP_COIN_REWARD"), CoinManager.getInstance().getCoins());

        // the unlock page: too few coins, so a video pays the rest of the price
        View unlock = bannerPage(activity, R.id.btn_unlock);
        int price = Integer.parseInt(((TextView) unlock.findViewById(R.id.tv_coin_cost)).getText().toString());
        // Spends all but (price − reward) coins, leaving a balance one video short. Example: for a
        // price of 60 and a reward of 20, the balance drops to 40, the video brings it to 60, and
        // paying leaves the 0 checked below.
        CoinManager.getInstance().spendCoins(CoinManager.getInstance().getCoins() - (price - PrefsStore.getInt("REWARDED_AD_COIN_REWARD")));
        unlock.findViewById(R.id.btn_unlock).performClick();
        AppTestRule.idle(1000);
        Intent coloring = shadow.getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        assertEquals("loop", coloring.getStringExtra("KEY_FROM_WHERE"));
        // The price shown on the page is the picture's rank, as the coloring intent's Meta carries
        // it.
        assertEquals(price, ((Meta) coloring.getParcelableExtra("KEY_META")).getRank());
        assertTrue(PixelRepository.isUnlocked(pictureOf(coloring)));
        assertEquals(0, CoinManager.getInstance().getCoins());

        // import: the first picture goes straight to the camera, whose picture then opens
        clickBanner(activity, R.id.btn_import);
        Intent camera = shadow.getNextStartedActivity();
        assertStarted(camera, CameraActivity.class);
        // The camera's result is stood in for by writing an import directory with a one-colour,
        // one-cell content.json before the result is delivered.
        File imported = new File(activity.getDir("import", Context.MODE_PRIVATE), "import_1");
        imported.mkdirs();
        FileUtils.writeString(new File(imported, "content.json"), "{\"palette\":{\"0\":\"1 0 0\"},\"pixel_map\":[[0]]}");
        // The result names the picture through "KEY_PICNAME", and the app is expected to open it
        // for coloring with type "import".
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("KEY_PICNAME", "import_1"));
        AppTestRule.idle(500);
        coloring = shadow.getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        assertEquals("import", coloring.getStringExtra("KEY_TYPE"));
        assertEquals("import_1", pictureOf(coloring));

        // cross-promotion: the store page of the promoted app
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cross.stitch.sandbox.crossstitchworld.crossstitch"));
        // The intent is limited to the store package and registered with the shadow package
        // manager, so it resolves to an activity. The check below compares only its data URI.
        store.setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        clickBanner(activity, R.id.btn_download);
        assertEquals(store.getData(), shadow.getNextStartedActivity().getData());

        // the World Cup page is there from June 29 to July 30 only; out of season its button is
        // handed to the banner's click handler directly
        Calendar today = Calendar.getInstance();
        // The season is worked out from today's date, so the test checks page presence both ways
        // and needs no fixed clock.
        boolean season = today.get(Calendar.MONTH) == Calendar.JUNE && today.get(Calendar.DAY_OF_MONTH) >= 29
                || today.get(Calendar.MONTH) == Calendar.JULY && today.get(Calendar.DAY_OF_MONTH) <= 30;
        assertEquals(season, bannerPage(activity, R.id.btn_worldcup) != null);
        if (season) {
            clickBanner(activity, R.id.btn_worldcup);
        } else {
            // A bare View with the same id stands in for the missing page's button, so the handler
            // is expected to choose its action by the clicked view's id.
            View button = new View(activity);
            button.setId(R.id.btn_worldcup);
            bannerClickHandler(activity).onClick(button);
        }
        Intent festival = shadow.getNextStartedActivity();
        assertStarted(festival, FestivalActivity.class);
        // In either branch the festival page must be started with the same asset and page name.
        assertEquals("order_worldcup.json", festival.getStringExtra("KEY_ASSET_NAME"));
        assertEquals("worldcup", festival.getStringExtra("KEY_PAGE_NAME"));
    }

    /** Job 3: a free picture opens; a locked one goes through the unlock dialog. */
    @Test
    public void openPictureDirectlyOrThroughUnlockDialog() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView all = row(activity, 0).findViewById(R.id.rv_library);

        // cat_01 needs no unlock, so the tap goes straight to coloring with no billing step in
        // between.
        item(all, "animal/cat_01").performClick();
        Intent coloring = shadow.getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        assertEquals("animal/cat_01", pictureOf(coloring));
        assertEquals("library", coloring.getStringExtra("KEY_TYPE"));
        assertEquals("library", coloring.getStringExtra("KEY_FROM_WHERE"));

        // a locked picture: the subscription page first, then on return the unlock dialog; with
        // too few coins a video adds its coins, which then pay
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        // The zero balance checked after the 60-coin payment below holds only when this leaves
        // exactly 60 − reward coins, so the video's reward makes up the price exactly.
        CoinManager.getInstance().addCoins(60 - reward);
        UnlockDialog dialog = unlockDialogFor(activity, all, "animal/bird_01");
        assertEquals("60", ((TextView) dialog.findViewById(R.id.tv_coin_cost)).getText().toString());
        // The shortfall notice shows because the balance is below the price.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_need_more_coin).getVisibility());
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(1000);
        assertEquals(0, CoinManager.getInstance().getCoins());
        // The dialog is dismissed once payment succeeds, and the coloring page is started
        // afterwards.
        assertFalse(dialog.isShowing());
        assertTrue(PixelRepository.isUnlocked("animal/bird_01"));
        coloring = shadow.getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        assertEquals("animal/bird_01", pictureOf(coloring));
        // The list rebinds the row, so the 60-coin lock icon is gone from bird_01 right after the
        // unlock.
        assertEquals(View.GONE, item(all, "animal/bird_01").findViewById(R.id.iv_lock_60).getVisibility());

        // enough coins: they pay at once
        CoinManager.getInstance().addCoins(70);
        dialog = unlockDialogFor(activity, all, "nature/flower_01");
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(300);
        assertEquals(10, CoinManager.getInstance().getCoins());
        assertTrue(PixelRepository.isUnlocked("nature/flower_01"));
        assertEquals("nature/flower_01", pictureOf(shadow.getNextStartedActivity()));

        // subscribe instead
        dialog = unlockDialogFor(activity, all, "sport/medal_01");
        // Choosing subscribe instead starts billing again, closes the dialog and spends no coins.
        dialog.findViewById(R.id.btn_subscribe).performClick();
        assertStarted(shadow.getNextStartedActivity(), BillingActivity.class);
        assertFalse(dialog.isShowing());
    }

    /** Job 4: "More" opens the category tabs at that row and picture. */
    @Test
    public void moreViewOpensAtCategoryWithBadgesFilterAndUnlock() throws IOException {
        // Two days back at launch, so the update pictures are new from the start and badge their
        // tabs.
        PrefsStore.putLong("LAST_NEW_PIC_TIME", System.currentTimeMillis() - 2 * DAY);
        // Along with setComplete below, this makes cat_01 look finished, so the Unfinished filter
        // has a picture to hide.
        copyContent("animal/cat_01");
        PixelRepository.setComplete("animal/cat_01", true);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // "More" on the All row, scrolled to its ninth picture
        View allRow = row(activity, 0);
        RecyclerView all = allRow.findViewById(R.id.rv_library);
        // The ninth picture is only requested. The first visible position is then read back,
        // because the layout may settle on another item.
        all.scrollToPosition(8);
        AppTestRule.idle(300);
        int first = ((LinearLayoutManager) all.getLayoutManager()).findFirstVisibleItemPosition();
        String shown = data(all).get(first).getName();
        allRow.findViewById(R.id.ll_more).performClick();
        AppTestRule.idle(500);
        MoreFragment more = null;
        // Keeps the last MoreFragment the manager lists; the assertions that follow need it to
        // exist and be visible.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) {
                more = (MoreFragment) fragment;
            }
        }
        assertNotNull(more);
        assertTrue(more.isVisible());
        ViewPager pager = more.getView().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Takes the first RecyclerView found depth-first among the pager's children, with tab 0
        // current.
        RecyclerView grid = (RecyclerView) find(pager, RecyclerView.class);
        int top = ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
        // The grid must open scrolled so that its top item is the one that was first on the row.
        assertEquals(shown, data(grid).get(top).getName());

        // new pictures lead Animal and Food: their tabs carry the dot until opened
        SmartTabLayout tabs = more.getView().findViewById(R.id.tab);
        // Tab 1 holds a new picture and shows the dot; tab 3 holds none and shows no dot.
        assertEquals(View.VISIBLE, tabs.getTabAt(1).findViewById(R.id.iv_dot).getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(3).findViewById(R.id.iv_dot).getVisibility());
        tabs.getTabAt(1).performClick();
        // A tab click starts a smooth scroll, so settle must run before the current item and the
        // cleared dot are checked.
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, tabs.getTabAt(1).findViewById(R.id.iv_dot).getVisibility());
        // Opening the tab clears the dot without marking frog_01 as hinted.
        assertFalse(PixelRepository.isHinted("animal/frog_01"));

        // Unfinished hides the completed cat
        RecyclerView animals = grid(pager, 1);
        assertEquals("animal/frog_01", data(animals).get(0).getName());
        // names() takes a copy, so the check after the filter must call it again on the grid's
        // current data.
        assertTrue(names(animals).contains("animal/cat_01"));
        activity.findViewById(R.id.tv_right).performClick();
        AppTestRule.idle(200);
        assertFalse(names(animals).contains("animal/cat_01"));
        assertTrue(names(animals).contains("animal/fish_01"));

        // a locked picture unlocks with coins as in the Library, and its lock goes
        CoinManager.getInstance().addCoins(60 - CoinManager.getInstance().getCoins());
        assertEquals(View.VISIBLE, item(animals, "animal/bird_01").findViewById(R.id.iv_lock_60).getVisibility());
        UnlockDialog dialog = unlockDialogFor(activity, animals, "animal/bird_01");
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(300);
        assertEquals(0, CoinManager.getInstance().getCoins());
        assertTrue(PixelRepository.isUnlocked("animal/bird_01"));
        Intent coloring = shadow.getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        // A picture opened from the More view reports "more" as where it came from, where the rows
        // report "library".
        assertEquals("more", coloring.getStringExtra("KEY_FROM_WHERE"));
        assertEquals(View.GONE, item(animals, "animal/bird_01").findViewById(R.id.iv_lock_60).getVisibility());

        // All shows the cat again
        activity.findViewById(R.id.tv_left).performClick();
        AppTestRule.idle(200);
        // Switching back to All brings the filtered-out cat back into the same adapter.
        assertTrue(names(animals).contains("animal/cat_01"));
    }

    /** Job 5: the painted picture comes back to every list that shows it. */
    @Test
    public void returnFromColoringUpdatesEveryList() {
        MainActivity activity = launch();
        // the More view at Animal, and from there the cat
        View animalRow = row(activity, 1);
        // The Animal row's list is kept now, so after switching back from More it can be checked
        // without scrolling the rows again.
        RecyclerView animalCovers = animalRow.findViewById(R.id.rv_library);
        animalRow.findViewById(R.id.ll_more).performClick();
        AppTestRule.idle(500);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView animals = grid(pager, 1);
        // Both grids are taken while tab 1 is current: tab 1 at the current offset and tab 0 one
        // width to the left.
        RecyclerView everything = grid(pager, 0);
        // The cover before painting, compared with the one after.
        int grey = cover(animals, "animal/cat_01");
        item(animals, "animal/cat_01").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(intent, ColoringActivity.class);

        // the user paints every cell, takes the coins and goes back
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
        AppTestRule.idle(1000);
        ColoringBoard board = coloring.findViewById(R.id.coloring_board);
        // A first tap at the board's centre zooms in, which is what the cell layout below assumes.
        tap(board, board.getWidth() / 2f, board.getHeight() / 2f);
        AppTestRule.idle(300);
        // zoomed in, the whole picture is centred with 27 dp cells
        int[][] grid = board.getContent().grid;
        // At 27 dp per cell and the xxhdpi density, the picture is centred. Example: a 20-column
        // grid takes 20 × 27 dp, and left is half the board width that remains.
        float cell = DensityUtils.dpToPx(27);
        float left = (board.getWidth() - grid[0].length * cell) / 2;
        float top = (board.getHeight() - grid.length * cell) / 2;
        // Each pass taps every cell of the current colour at its centre ((c + 0.5, r + 0.5) in
        // cell units). The loop stops when the board reports a negative index, so a colour that
        // never finishes would keep it looping.
        while (board.getCurrentColorIndex() >= 0) {
            int color = board.getCurrentColorIndex();
            for (int r = 0; r < grid.length; r++) {
                for (int c = 0; c < grid[r].length; c++) {
                    if (grid[r][c] == color) {
                        tap(board, left + cell * (c + 0.5f), top + cell * (r + 0.5f));
                    }
                }
            }
            AppTestRule.idle(300);
        }
        // Taking the coins closes the reward dialog that the finished picture shows; only then
        // does back finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive).performClick();
        coloring.onBackPressed();
        AppTestRule.idle(1000);
        assertTrue(coloring.isFinishing());

        // the More view: new cover in both tabs, and Unfinished now hides the cat
        int painted = cover(animals, "animal/cat_01");
        // A painted cover differs from the grey one and is no longer grey, since its red and green
        // are not equal.
        assertTrue(Integer.toHexString(painted), painted != grey && Color.red(painted) != Color.green(painted));
        // The All tab must show the same new cover pixel as the Animal tab.
        assertEquals(painted, cover(everything, "animal/cat_01"));
        activity.findViewById(R.id.tv_right).performClick();
        AppTestRule.idle(200);
        // The now-finished cat drops out under Unfinished, and All is restored right after so the
        // later checks see the full list.
        assertFalse(names(animals).contains("animal/cat_01"));
        activity.findViewById(R.id.tv_left).performClick();
        AppTestRule.idle(200);

        // back on the rows: the Animal row (still on screen) and the All row show it too, marked
        // complete
        activity.findViewById(R.id.iv_library_switch).performClick();
        AppTestRule.idle(300);
        assertEquals(painted, cover(animalCovers, "animal/cat_01"));
        RecyclerView all = row(activity, 0).findViewById(R.id.rv_library);
        assertEquals(painted, cover(all, "animal/cat_01"));
        // In both row lists only cat_01 has its favourite flag set, and every other picture stays
        // unset.
        for (RecyclerView list : new RecyclerView[] {all, animalCovers}) {
            for (Meta meta : data(list)) {
                assertEquals(meta.getName(), meta.getName().equals("animal/cat_01"), meta.isFavorite());
            }
        }
    }

    /** Rule: with pictures imported before, an import is paid through the import dialog. */
    @Test
    public void laterImportsArePaidInTheImportDialog() {
        // An existing import directory is what makes the next import a paid one.
        File earlier = new File(ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE), "import_1");
        earlier.mkdirs();
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        int cost = PrefsStore.getInt("IMPORT_COIN_COST");
        // The banner's import page shows the configured import cost.
        assertEquals(String.valueOf(cost), ((TextView) bannerPage(activity, R.id.btn_import).findViewById(R.id.tv_coin_cost)).getText().toString());

        clickBanner(activity, R.id.btn_import);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tap opens the paying dialog and starts nothing; the null check confirms no camera
        // was started.
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        assertNull(shadow.getNextStartedActivity());
        // too few coins: a video adds its coins, still short of the cost
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        // The balance starts at zero, so after the video it equals the reward, which is still
        // below the cost and starts nothing.
        dialog.findViewById(R.id.sb_buy_button).performClick();
        AppTestRule.idle(1000);
        assertEquals(reward, CoinManager.getInstance().getCoins());
        assertNull(shadow.getNextStartedActivity());
        // enough: the coins pay and the camera opens
        CoinManager.getInstance().addCoins(cost);
        dialog.findViewById(R.id.sb_buy_button).performClick();
        AppTestRule.idle(300);
        assertEquals(reward, CoinManager.getInstance().getCoins());
        assertFalse(dialog.isShowing());
        assertStarted(shadow.getNextStartedActivity(), CameraActivity.class);
    }

    /** Rule: a subscriber gets no subscribe or unlock page, and locked pictures open at once. */
    @Test
    public void subscriberOpensLockedPicturesDirectly() {
        PrefsStore.putBoolean("HAS_SUBSCRIBED", true);
        MainActivity activity = launch();
        // A subscriber's banner has no subscribe or unlock page, but the free coin page stays.
        assertNull(bannerPage(activity, R.id.btn_subscribe));
        assertNull(bannerPage(activity, R.id.btn_unlock));
        assertNotNull(bannerPage(activity, R.id.rl_get_coin));

        RecyclerView all = row(activity, 0).findViewById(R.id.rv_library);
        // bird_01 is locked for others, yet here the tap goes straight to coloring with no billing
        // or dialog.
        item(all, "animal/bird_01").performClick();
        Intent coloring = shadowOf(activity).getNextStartedActivity();
        assertStarted(coloring, ColoringActivity.class);
        assertEquals("animal/bird_01", pictureOf(coloring));
    }

    /**
     * Rule: "More" on another row reuses the More view at that row, the switch icon goes back to
     * the rows, and pictures that arrive on a new day badge the tabs of the open More view.
     */
    @Test
    public void moreViewFollowsTheRowAndTheDay() {
        // The controller is kept for the day change at the end, which needs the same activity to
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppTestRule.idle(1500);
        row(activity, 2).findViewById(R.id.ll_more).performClick();
        AppTestRule.idle(500);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // More on row 2 opens the pager at tab 2, so row and tab indices match, with 0 as All.
        assertEquals(2, pager.getCurrentItem());
        SmartTabLayout tabs = activity.findViewById(R.id.tab);
        // No new-picture time was set before this launch, so tab 1 starts without a dot.
        assertEquals(View.GONE, tabs.getTabAt(1).findViewById(R.id.iv_dot).getVisibility());

        activity.findViewById(R.id.iv_library_switch).performClick();
        AppTestRule.idle(500);
        assertTrue(((View) activity.findViewById(R.id.rv_library)).isShown());
        row(activity, 4).findViewById(R.id.ll_more).performClick();
        // The More view is already there, so the tab change animates and settle must run before
        // the current item is checked.
        settle(pager);
        assertTrue(pager.isShown());
        assertEquals(4, pager.getCurrentItem());
        // Tab 4's grid is expected to start with basketball_01.
        assertEquals("sport/basketball_01", data(grid(pager, 4)).get(0).getName());
        // and again from the All row scrolled along: the All tab with that picture on top
        activity.findViewById(R.id.iv_library_switch).performClick();
        AppTestRule.idle(500);
        View allRow = row(activity, 0);
        RecyclerView all = allRow.findViewById(R.id.rv_library);
        all.scrollToPosition(8);
        AppTestRule.idle(300);
        // The first visible item of the scrolled All row, read back as in the More test, since the
        // scroll may settle off the ninth item.
        String shown = data(all).get(((LinearLayoutManager) all.getLayoutManager()).findFirstVisibleItemPosition()).getName();
        allRow.findViewById(R.id.ll_more).performClick();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        RecyclerView everything = grid(pager, 0);
        assertEquals(shown, data(everything).get(((LinearLayoutManager) everything.getLayoutManager()).findFirstVisibleItemPosition()).getName());

        // As in the first test, a day plus a minute back, followed by a resume of the same
        // activity, must badge the open More view's tabs.
        PrefsStore.putLong("LAST_NEW_PIC_TIME", System.currentTimeMillis() - DAY - 60000);
        controller.pause().stop().restart().start().resume();
        AppTestRule.idle(1000);
        assertEquals(View.VISIBLE, tabs.getTabAt(1).findViewById(R.id.iv_dot).getVisibility());
        tabs.getTabAt(1).performClick();
        settle(pager);
        // After the badge is opened, the Animal tab lists the new frog_01 first.
        assertEquals("animal/frog_01", data(grid(pager, 1)).get(0).getName());
    }
}
