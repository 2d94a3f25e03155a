/*
 * Helpers the main-screen tests use to launch MainActivity under Robolectric, seed stored state
 * and act on its views as a tap would. Launch and tap helpers idle the looper through
 * AppTestRule.idle, so posted and delayed work has run before a test asserts. The music helpers
 * make bindService deliver a real BgmService binder and read its private player by reflection.
 * windowViews reads the platform's global window list by reflection, so tests can find views added
 * outside the activity's layout. Every member is static, and the only state shared is the
 * application object.
 */
package com.norsalix.box.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.dao.SignIn;
import com.norsalix.box.service.BgmService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Test helper: drives the main screen the way a user does (launch, tap a library picture) and
 * stands in for the system parts Robolectric leaves out (binding BgmService, the window list).
 */
final class MainScreenDriver {

    /**
     * Private constructor, since the class holds static helpers only.
     */
    private MainScreenDriver() {
    }

    /** Launches the app's launcher activity and lets its first loads (catalog, ads) answer. */
    static ActivityController<MainActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible in order, so the layout is
        // attached before the idle begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles 600 ms so callbacks posted during startup have run before the controller is
        // returned.
        AppTestRule.idle(600);
        return controller;
    }

    /** Stores today's sign-in, so a launch does not offer the daily reward. */
    static void signedInToday() {
        // A null id lets the DAO assign one, and the current time makes the stored row count as a
        // sign-in done today.
        app().getDaoSession().getSignInDao().insert(new SignIn(null, 0, System.currentTimeMillis()));
    }

    static PixelBoxApplication app() {
        return (PixelBoxApplication) RuntimeEnvironment.getApplication();
    }

    /** Taps a picture in the Library's "All" row (the row after the banner). */
    static void tapLibraryPicture(MainActivity activity, String name) {
        RecyclerView rows = activity.findViewById(R.id.rv_library);
        // Adapter position 1 of the outer list is the "All" row, whose item view holds its own
        // nested RecyclerView under the same id; a row that is not laid out gives a null holder
        // here.
        RecyclerView row = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_library);
        List<?> metas = ((BaseQuickAdapter<?, ?>) row.getAdapter()).getData();
        int position = 0;
        // Linear scan by name; a name missing from the data runs past the end and throws
        // IndexOutOfBoundsException.
        while (!((Meta) metas.get(position)).getName().equals(name)) {
            position++;
        }
        // Scrolling and then idling lets the row bind a holder for the target, because an
        // off-screen position has no view holder to click.
        row.scrollToPosition(position);
        AppTestRule.idle(100);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a view on one of the Library banner's pages, turning the banner to that page first. */
    static boolean tapBanner(MainActivity activity, int id) {
        RecyclerView rows = activity.findViewById(R.id.rv_library);
        // Position 0 of the outer list is the banner header, taken as a ViewGroup so its children
        // can be searched.
        android.view.ViewGroup header = (android.view.ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView;
        int child = 0;
        // Walks the header's children until it reaches the UltraViewPager; a header without one
        // throws once the index passes the last child.
        while (!(header.getChildAt(child) instanceof com.tmall.ultraviewpager.UltraViewPager)) {
            child++;
        }
        androidx.viewpager.widget.ViewPager pager = ((com.tmall.ultraviewpager.UltraViewPager) header.getChildAt(child)).getViewPager();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Passing false switches pages without a smooth scroll, and the idle lets the new page
            // bind before it is searched.
            pager.setCurrentItem(page, false);
            AppTestRule.idle(50);
            View view = pager.findViewById(id);
            // isShown skips views with this id that sit on attached pages that are not current, so
            // only the visible copy is clicked; when no page shows it, the method returns false.
            if (view != null && view.isShown()) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    /** Opens the bottom navigation's tab at the given position as a tap on it does. */
    static void tapTab(MainActivity activity, int position) {
        ((com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx) activity.findViewById(R.id.bottom_navigation_view))
                .getBottomNavigationItemView(position).performClick();
        // The idle lets the tab switch's posted work finish before the caller asserts.
        AppTestRule.idle(100);
    }

    /**
     * Lets BgmManager's bindService reach a real BgmService, whose player plays a stand-in
     * medium; returns the service.
     */
    static BgmService bindMusicService() {
        // Every data source reports a 3000 ms duration and no preparation delay, so the service's
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // setupService creates the service and runs its onCreate.
        BgmService service = Robolectric.setupService(BgmService.class);
        Application application = app();
        // Registers the service's binder, so a later bindService to this component connects to
        // this exact instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BgmService.class), service.onBind(null));
        return service;
    }

    /**
     * Reads the private field named "player" from BgmService; this throws if that field is absent.
     */
    static boolean isPlaying(BgmService service) throws ReflectiveOperationException {
        Field player = BgmService.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(service)).isPlaying();
    }

    /** The root views of every window on screen (activities, dialogs, views added to a WindowManager). */
    @SuppressWarnings("unchecked")
    static List<View> windowViews() throws ReflectiveOperationException {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Wraps the list in a new ArrayList, so windows added or removed later do not change the
        // list the caller iterates.
        return new ArrayList<>((List<View>) views.get(instance));
    }
}
