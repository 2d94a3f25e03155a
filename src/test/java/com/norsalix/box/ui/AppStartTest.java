/*
 * Starts the real application and the launcher activity on a 360 x 640 dp xxhdpi screen with
 * native graphics. It checks that the library list, the coin count and the sign-in icon are shown.
 * The coin balance is set to 9999 before the activity is built, so the coin view shows a
 * four-digit count, the widest case the top-bar layout checks cover. After the views are checked,
 * the decor view is drawn twice into one bitmap and written as a PNG under target.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.AppTestRule;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The app's start (README "Start the app"): the Application runs, the launcher activity shows the
 * Library with the catalog, the coin count and the sign-in icon, and a screenshot is written to
 * target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    @Test
    public void launcherShowsLibrary() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PixelBoxApplication);
        // addCoins takes a delta, so adding 9999 minus the current balance lands exactly on 9999
        // from any start; from 120 it adds 9879.
        CoinManager.getInstance().addCoins(9999 - CoinManager.getInstance().getCoins());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The 2 s idle lets queued catalog and cover work finish before the views are read.
        AppTestRule.idle(2000);
        RecyclerView library = activity.findViewById(R.id.rv_library);
        // Requires more than one adapter item, so an empty or single-entry list fails.
        assertTrue(library.getAdapter().getItemCount() > 1);
        CoinView coins = activity.findViewById(R.id.view_coin);
        assertEquals(9999, coins.getCoinCount());
        View signIn = activity.findViewById(R.id.iv_sign_in);
        assertEquals(View.VISIBLE, signIn.getVisibility());

        // The whole top bar fits the 360dp screen with a 4-digit count, the switch's labels too.
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        signIn.getLocationOnScreen(at);
        // The icon's right edge, in screen coordinates, must not pass the decor view's width, so
        // the bar's last icon is not pushed off screen.
        assertTrue(at[0] + signIn.getWidth() <= root.getWidth());
        // One line on tv_right means the switch label did not wrap in the narrow bar.
        assertEquals(1, ((TextView) activity.findViewById(R.id.tv_right)).getLineCount());
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The covers fade in from their first draw: draw once, let the fade run, then draw the shot.
        root.draw(new Canvas(shot));
        AppTestRule.idle(500);
        root.draw(new Canvas(shot));
        // mkdirs creates the output folder relative to the working directory; its false result
        // when the folder already exists is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
