/*
 * Drives the festival page end to end under Robolectric. openWorldcup repeats the launcher's ad
 * and billing set-up and then opens FestivalActivity with the extras the Library banner passes.
 * The tests then tap list rows and check the unlock dialog, the coin views, the preference
 * counters and the next started activity. Coin balance and preference values are read and seeded
 * through shared singletons, so a test that needs a different starting state writes it before
 * openWorldcup builds the page.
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
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.billing.BillingManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.CoinView;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Issue 11, job 1: the worldcup festival page as the Library's banner opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalJobsTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /** The Library's worldcup banner starts the page with these extras (LibraryFragment). */
    private FestivalActivity openWorldcup() {
        // The ad set-up that MainActivity makes at start, before the Library can open the page.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher activity serves only as a Context. The ad and billing managers are prepared
        // on it so that the reward button and the subscription flow have something to call later.
        app.ads2.AdManager.onCreate(launcher);
        com.norsalix.box.manager.AdManager.getInstance().registerRewardListener();
        com.norsalix.box.manager.AdManager.getInstance().loadInterstitial();
        BillingManager.getInstance().startConnection(launcher.getApplicationContext(), new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Gives the ad and billing start-up work time to run before the page is built.
        AppTestRule.idle(150);
        Intent intent = new Intent(launcher, FestivalActivity.class);
        intent.putExtra("KEY_ASSET_NAME", "order_worldcup.json");
        intent.putExtra("KEY_PAGE_NAME", "worldcup");
        // setup() takes the activity through create, start and resume. The list is then populated
        // after the following idle.
        FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class, intent).setup().get();
        AppTestRule.idle(200);
        return activity;
    }

    private static View row(FestivalActivity activity, int position) {
        // scrollToPosition only requests a scroll. The explicit measure and layout at a fixed
        // 1080x1920 size is what binds a view holder for that position. Without it,
        // findViewHolderForAdapterPosition can return null for rows that are not laid out yet.
        RecyclerView list = activity.findViewById(R.id.rv_festival);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(FestivalActivity activity, int position) {
        row(activity, position).performClick();
    }

    /** A locked picture shows inside the festival frame, inset by the frame's padding. */
    private static boolean framed(FestivalActivity activity, int position) {
        // The tests treat a positive left padding on the picture view as meaning it is drawn inset
        // inside the frame. Zero padding means the frame is gone.
        return row(activity, position).findViewById(R.id.iv_pixel_map).getPaddingLeft() > 0;
    }

    private static Meta item(FestivalActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_festival);
        // Reads the adapter's backing list directly. In these tests isSelected on a Meta is the
        // locked flag that the page clears on unlock.
        return (Meta) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(position);
    }

    /** The picture the page opened, started at once: ColoringActivity loads its board and stays. */
    private static Meta openedPicture(FestivalActivity activity) {
        // getNextStartedActivity removes the intent it returns. Each tap that opens a picture must
        // therefore be matched by exactly one call here, and a second call would see null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ColoringActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("worldcup", next.getStringExtra("KEY_FROM_WHERE"));
        // Building ColoringActivity from the same intent checks that the parcelled Meta and the
        // origin extra are enough for it to stay open.
        assertFalse(Robolectric.buildActivity(ColoringActivity.class, next).setup().get().isFinishing());
        return next.getParcelableExtra("KEY_META");
    }

    @Test
    public void worldcupPageUnlocksThreeFreeThenSellsByDialog() {
        FestivalActivity activity = openWorldcup();
        RecyclerView list = activity.findViewById(R.id.rv_festival);
        // The worldcup order asset yields five pictures, all locked and framed when the page
        // opens.
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertTrue("locked: " + i, item(activity, i).isSelected());
            assertTrue("framed: " + i, framed(activity, i));
        }
        assertEquals(activity.getString(R.string.worldcup_title),
                ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Three locked taps unlock for free and open the picture.
        for (int i = 0; i < 3; i++) {
            tap(activity, i);
            assertEquals(item(activity, i).getName(), openedPicture(activity).getName());
            assertFalse(item(activity, i).isSelected());
            assertTrue(PixelRepository.isUnlocked(item(activity, i).getName()));
            assertFalse(framed(activity, i));
        }
        // The free counter starts from a default of 3 and drops by one for each free unlock, so
        // three free taps leave 0.
        assertEquals(0, PrefsStore.getInt("WORLDCUP_PIC_FREE_COUNT", 3));

        // The fourth opens the dialog: a video adds the reward first, the floating coin earns
        // more, then buy takes the cost.
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int cost = PrefsStore.getInt("FESTIVAL_COIN_COST");
        assertEquals(0, CoinManager.getInstance().getCoins());
        tap(activity, 3);
        // With no free unlocks left, the fourth tap starts nothing and shows the dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppTestRule.idle(50);
        CoinView toolbarCoin = activity.findViewById(R.id.view_coin);
        // While the dialog is up, the toolbar coin is hidden. A separate floating coin, reached
        // through the private floatingCoinView field, is attached to the window in its place.
        assertEquals(View.GONE, toolbarCoin.getVisibility());
        CoinView floatingCoin = ReflectionHelpers.getField(activity, "floatingCoinView");
        assertTrue(floatingCoin.isAttachedToWindow());

        // Subscribe opens the subscription page; coming back unsubscribed opens nothing.
        dialog.findViewById(R.id.tv_subscribe).performClick();
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        // A cancelled result with no subscription must neither open the picture nor start anything
        // else.
        shadowOf(activity).receiveResult(billing, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppTestRule.idle(20);

        // The first press with 0 coins plays a video worth reward coins. That is still short of
        // cost, so a toast is shown and the dialog stays open. For example, with reward 20 and
        // cost 30, the balance goes 0 to 20 and the not-enough-coins toast appears.
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(400);
        assertEquals(reward, CoinManager.getInstance().getCoins());
        assertEquals(activity.getString(R.string.unlock_dialog_not_enough_coin), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The floating coin also plays a video and adds reward. In the example above, the balance
        // reaches 40.
        floatingCoin.performClick();
        AppTestRule.idle(400);
        assertEquals(2 * reward, CoinManager.getInstance().getCoins());
        assertEquals(2 * reward, floatingCoin.getCoinCount());

        // Now that the balance covers the cost, this press buys without a video: 40 minus 30
        // leaves 10. The dialog closes, the picture opens and the toolbar coin comes back showing
        // the new balance.
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(50);
        assertEquals(2 * reward - cost, CoinManager.getInstance().getCoins());
        assertFalse(dialog.isShowing());
        Meta bought = openedPicture(activity);
        assertEquals(item(activity, 3).getName(), bought.getName());
        assertFalse(item(activity, 3).isSelected());
        assertFalse(framed(activity, 3));
        assertEquals(View.VISIBLE, toolbarCoin.getVisibility());
        assertEquals(2 * reward - cost, toolbarCoin.getCoinCount());

        // The toolbar coin earns coins by video.
        int coins = CoinManager.getInstance().getCoins();
        // The toolbar coin earns one more reward by video, and both the manager and the view's
        // count reflect it.
        toolbarCoin.performClick();
        AppTestRule.idle(500);
        assertEquals(coins + reward, CoinManager.getInstance().getCoins());
        assertEquals(coins + reward, toolbarCoin.getCoinCount());

        // Coming back from coloring (ColoringActivity.returnResult) updates the item.
        bought.setFavorite(true);
        // The posted position 0 and origin "library" do not describe item 3, yet item 3 gains the
        // favourite flag. The page therefore updates the entry that matches the returned picture,
        // not the posted position. The assertion follows at once with no idle.
        EventBus.getDefault().post(new MetaPosition(bought, 0, "library"));
        assertTrue(item(activity, 3).isFavorite());
        assertFalse(framed(activity, 3));
    }

    @Test
    public void videoThatCoversTheCostBuysThePictureAtOnce() {
        // Seeded before the page opens, so the very first tap goes to the dialog.
        PrefsStore.putInt("WORLDCUP_PIC_FREE_COUNT", 0);
        FestivalActivity activity = openWorldcup();
        int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int cost = PrefsStore.getInt("FESTIVAL_COIN_COST");
        // Leaves the balance exactly one video short of the cost. A single press then plays the
        // video, reaches cost, buys, and leaves 0.
        CoinManager.getInstance().addCoins(cost - reward);
        tap(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_reward).performClick();
        AppTestRule.idle(400);
        assertEquals(0, CoinManager.getInstance().getCoins());
        assertFalse(dialog.isShowing());
        assertEquals(item(activity, 0).getName(), openedPicture(activity).getName());
        assertFalse(framed(activity, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_coin).getVisibility());
    }

    @Test
    public void subscribingFromTheDialogOpensThePicture() throws Exception {
        PrefsStore.putInt("WORLDCUP_PIC_FREE_COUNT", 0);
        // Registered before the page opens, this purchase of the weekly product is what the
        // billing client returns when the billing page buys.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("{\"productIds\":"
                + "[\"sandbox.pixel.art.no.draw.color.by.number.weekly\"],\"purchaseState\":1,"
                + "\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));
        FestivalActivity activity = openWorldcup();
        tap(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_subscribe).performClick();
        Intent billing = shadowOf(activity).getNextStartedActivity();
        BillingActivity page = Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
        AppTestRule.idle(20);
        page.findViewById(R.id.btn_week).performClick();
        AppTestRule.idle(20);
        assertTrue(PrefsStore.getBoolean("HAS_SUBSCRIBED"));
        // The result is cancelled, yet the picture opens. The page decides from the stored
        // subscription flag rather than from the result code.
        shadowOf(activity).receiveResult(billing, Activity.RESULT_CANCELED, null);
        assertEquals(item(activity, 1).getName(), openedPicture(activity).getName());
        assertFalse(framed(activity, 1));
    }
}
