// Stand-in for the Play Billing client: it connects, answers queries OK with empty lists and every purchase flow with BILLING_UNAVAILABLE (unpaid); only a test's own setTestPurchases call can make the account own a purchase, and then that product is listed (no price) and its purchase flow answers with it. No network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;

    private static List<Purchase> ownedPurchases = Collections.emptyList();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test-only: the purchases the signed-in account owns from now on. The app never calls it.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        ownedPurchases = new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("a purchases listener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }

    private BillingResult result(int code, String message) {
        return connected ? new BillingResult(code, message) : new BillingResult(SERVICE_DISCONNECTED, "not connected");
    }

    /**
     * This always succeeds on the next main-looper turn and never calls
     * onBillingServiceDisconnected, whereas Play Billing binds to the Play Store service and can
     * report failure or disconnection.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The product type is ignored, so every test purchase is returned, while Play Billing returns
     * only purchases of the requested type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = connected ? new ArrayList<>(ownedPurchases) : new ArrayList<>();
        BillingResult result = result(OK, "");
        handler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = result(OK, "");
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (connected && testPurchase(sku) != null) {
                try {
                    details.add(new SkuDetails("{\"productId\":\"" + sku + "\"}"));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = connected ? testPurchase(params.skuDetails.getSku()) : null;
        BillingResult result = purchase != null ? result(OK, "") : result(BILLING_UNAVAILABLE, "billing is unavailable");
        List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    /** The test-set purchase of this product, or null. */
    private static Purchase testPurchase(String sku) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * This only checks that the token belongs to a test purchase and never changes the purchase's
     * acknowledged flag, whereas Play Billing records the acknowledgement.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean known = false;
        for (Purchase purchase : ownedPurchases) {
            known |= purchase.getPurchaseToken().equals(params.purchaseToken);
        }
        BillingResult result = result(known ? OK : DEVELOPER_ERROR, known ? "" : "unknown purchase token");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
