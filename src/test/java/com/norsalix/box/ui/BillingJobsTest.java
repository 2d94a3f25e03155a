/*
 * Drives BillingActivity, the subscription page, through its offers, restore, back button and
 * purchase notice, with the billing client connected before each test. Purchases are supplied
 * through BillingClient.setTestPurchases, using JSON built by purchase(). The page's effects are
 * read back from PrefsStore keys, from toasts, and from the events that the Events subscriber
 * collects on the default EventBus. open() builds and sets up a fresh page, then idles the looper
 * so that the page's queued billing work completes before the test touches it.
 */
package com.norsalix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norsalix.box.AppTestRule;
import com.norsalix.box.bean.holder.FlagHolder;
import com.norsalix.box.bean.holder.PlaceholderItem;
import com.norsalix.box.billing.BillingManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Issue 11, jobs 2-5: the subscription page, restore, back from the page, the purchase notice.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    /**
     * Product ids are this prefix followed by weekly, monthly or yearly.
     */
    private static final String SKU = "sandbox.pixel.art.no.draw.color.by.number.";

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /** What the subscription page posts: subscribed events and promotion flags. */
    public static class Events {
        /**
         * Keeps the order of posts: "subscribed" for each PlaceholderItem and the flag's boolean
         * for each FlagHolder, so tests can compare whole sequences.
         */
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void onSubscribed(PlaceholderItem event) {
            posted.add("subscribed");
        }

        @Subscribe
        public void onPromotion(FlagHolder event) {
            posted.add(event.isEnabled());
        }
    }

    private final Events events = new Events();

    @Before
    public void connectBilling() {
        // MainActivity connects billing at start, before any screen can open the page.
        BillingManager.getInstance().startConnection(ActivityTracker.getApplication(), new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The short idle lets the connection's set-up run before the subscriber is registered and
        // any page opens.
        AppTestRule.idle(20);
        EventBus.getDefault().register(events);
    }

    private static BillingActivity open() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        AppTestRule.idle(20);
        return activity;
    }

    private static Purchase purchase(String product) throws Exception {
        // purchaseState 1 marks the purchase as purchased and acknowledged true means it needs no
        // acknowledgement. The token is unique per product, and the empty second argument is the
        // signature.
        return new Purchase("{\"productIds\":[\"" + SKU + product + "\"],\"purchaseState\":1,"
                + "\"acknowledged\":true,\"purchaseToken\":\"t-" + product + "\"}", "");
    }

    @Test
    public void subscribingGrantsOnlyAPurchaseOfEachProduct() throws Exception {
        // The second layout kind offers the week alone on a full-screen picture.
        PrefsStore.putInt("IAB_ACTIVITY_TYPE", 1);
        BillingActivity page = open();
        // In this layout only the week offer exists, so tv_month is absent from the view tree.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_week).getVisibility());
        assertNull(page.findViewById(R.id.tv_month));
        assertNotNull(page.findViewById(R.id.cl_bg).getBackground());

        PrefsStore.putInt("IAB_ACTIVITY_TYPE", 0);
        page = open();
        // Layout kind 0 shows all three offers, and the progress bar is gone once loading ends.
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        for (int id : new int[] {R.id.btn_week, R.id.tv_month, R.id.tv_year}) {
            View offer = page.findViewById(id);
            assertEquals(View.VISIBLE, offer.getVisibility());
            // No test purchases are set yet, so clicking each offer must change nothing: no
            // subscription flag, no toast, and no events.
            offer.performClick();
            AppTestRule.idle(20);
        }
        assertFalse(PrefsStore.getBoolean("HAS_SUBSCRIBED"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(events.posted.isEmpty());

        String[] products = {"weekly", "monthly", "yearly"};
        int[] offers = {R.id.btn_week, R.id.tv_month, R.id.tv_year};
        // Each round resets the subscription flag and USER_TYPE, sets one purchase for that
        // product alone, and opens a new page, so the click buys exactly that product. The event
        // list then grows by one per round, from 1 to 3.
        for (int i = 0; i < 3; i++) {
            PrefsStore.putBoolean("HAS_SUBSCRIBED", false);
            PrefsStore.putInt("USER_TYPE", 0);
            BillingClient.setTestPurchases(Collections.singletonList(purchase(products[i])));
            page = open();
            page.findViewById(offers[i]).performClick();
            AppTestRule.idle(20);
            assertTrue(products[i], PrefsStore.getBoolean("HAS_SUBSCRIBED"));
            // USER_TYPE must be 1 after each purchase, having been reset to 0 at the start of the
            // round.
            assertEquals(1, PrefsStore.getInt("USER_TYPE"));
            assertEquals(page.getString(R.string.subscribe_success), ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, events.posted.size());
        }
    }

    @Test
    public void restoreFindsOnlyAPurchaseTheAccountOwns() throws Exception {
        BillingActivity page = open();
        // Restore with no purchases owned reports no subscription and posts nothing.
        page.findViewById(R.id.tv_restore).performClick();
        AppTestRule.idle(20);
        assertFalse(PrefsStore.getBoolean("HAS_SUBSCRIBED"));
        assertEquals(page.getString(R.string.no_subscription), ShadowToast.getTextOfLatestToast());
        assertTrue(events.posted.isEmpty());

        // Once the account owns a monthly purchase, restore on the same page subscribes and posts
        // exactly one event.
        BillingClient.setTestPurchases(Collections.singletonList(purchase("monthly")));
        page.findViewById(R.id.tv_restore).performClick();
        AppTestRule.idle(20);
        assertTrue(PrefsStore.getBoolean("HAS_SUBSCRIBED"));
        assertEquals(page.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("subscribed"), events.posted);
    }

    @Test
    public void backFromFivePlainVisitsStartsThreePromotionalOnes() {
        // Four visits left by back post nothing and start no promotion.
        for (int i = 0; i < 4; i++) {
            open().findViewById(R.id.iv_back).performClick();
        }
        assertTrue(events.posted.isEmpty());
        BillingActivity page = open();
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        // After the fifth back, three promotional visits remain, one promotion has run, and the
        // visit counter is back at 0; a single true flag is posted.
        assertEquals(3, PrefsStore.getInt("REST_OF_PROMOTION_COUNT"));
        assertEquals(1, PrefsStore.getInt("PROMOTION_COUNT"));
        assertEquals(0, PrefsStore.getInt("ENTER_SUBSCRIBE_COUNT"));
        assertEquals(Collections.singletonList(true), events.posted);

        // The promotional visits count down; leaving the last ends the promotion, and outside the
        // listed countries one promotion left unused makes the user a non-payer.
        Locale locale = Locale.getDefault();
        // pt-BR is taken as a locale outside the listed countries. The finally block restores the
        // JVM default so the change cannot reach later tests.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            for (int i = 0; i < 3; i++) {
                open().findViewById(R.id.iv_back).performClick();
            }
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(0, PrefsStore.getInt("REST_OF_PROMOTION_COUNT"));
        // The end of the promotion posts false after the earlier true.
        assertEquals(Arrays.asList(true, false), events.posted);
        assertEquals(2, PrefsStore.getInt("USER_TYPE"));
        assertTrue(PrefsStore.getLong("NON_PAYING_TIME") > 0);
    }

    @Test
    public void purchaseNoticeShowsTheBundledPage() throws Exception {
        BillingActivity page = open();
        page.findViewById(R.id.tv_purchase_notice).performClick();
        // Robolectric records the started intent instead of launching it, so the notice activity
        // is built here from that intent.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PurchaseNoticeActivity.class.getName(), intent.getComponent().getClassName());

        PurchaseNoticeActivity notice = Robolectric.buildActivity(PurchaseNoticeActivity.class, intent).setup().get();
        WebView web = notice.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/notice.html", shadowOf(web).getLastLoadedUrl());
        // Opening and closing the asset fails the test if notice.html is not bundled, since the
        // web view shadow only records the URL it was given.
        notice.getAssets().open("notice.html").close();
    }
}
