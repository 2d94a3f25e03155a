/*
 * Drives BillingManager through a full session against the billing client used in tests: connect,
 * query subscriptions and product details, start a purchase flow, and disconnect. Each callback
 * adds a line to events. The final assertion fixes both which callbacks come and their order.
 */
package com.norsalix.box.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norsalix.box.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    @Test
    public void billingAnswersUnpaid() {
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = BillingManager.getInstance();
        billing.setPurchaseListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                events.add("purchase update " + purchases);
            }
        });

        billing.startConnection(activity.getApplicationContext(), new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                events.add("connected " + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                events.add("disconnected");
            }
        });
        // Running the looper here lets the setup result arrive before the queries are issued, so
        // connected is the first event.
        shadowOf(Looper.getMainLooper()).idle();
        billing.queryPurchases("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                events.add("purchases " + result.getResponseCode() + " " + purchases);
            }
        });
        final String weekly = "sandbox.pixel.art.no.draw.color.by.number.weekly";
        billing.querySkuDetails("subs", Arrays.asList(weekly), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                events.add("products " + result.getResponseCode() + " " + details);
            }
        });
        // One pass of the looper delivers both query results, in the order the queries were made.
        shadowOf(Looper.getMainLooper()).idle();
        billing.launchPurchaseFlow(activity, weekly);
        shadowOf(Looper.getMainLooper()).idle();
        billing.endConnection();

        // Response code 0 is the Play Billing OK code, and both lists come back empty. The
        // purchase flow brings no purchase update, and endConnection calls no disconnected
        // listener.
        assertEquals(Arrays.asList("connected 0", "purchases 0 []", "products 0 []"), events);
    }
}
