/*
 * Process-wide wrapper around the Play Billing client. startConnection builds the client with this
 * object as its purchase listener, and the query and launch methods below use that client, so it
 * must run first. Sku details fetched by querySkuDetails are cached by sku id and are the only
 * source launchPurchaseFlow buys from. Purchases arriving from a query or a purchase update go
 * through processPurchases, which acknowledges completed, unacknowledged ones and records their
 * skus, and are then passed to the caller's listener.
 */
package com.norsalix.box.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norsalix.box.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;
    private PurchasesUpdatedListener listener;
    private BillingClient billingClient;
    /**
     * Filled only by querySkuDetails responses; a later response for the same sku replaces the
     * earlier entry.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Skus of purchases this manager acknowledged successfully during this run; purchases already
     * acknowledged when seen are not added.
     */
    private Set<String> acknowledgedSkus = new HashSet<>();

    private BillingManager() {

    }

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }


    public void startConnection(Context appContext, BillingClientStateListener listener) {
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(appContext);
        // Pending purchases are enabled, so purchases still pending can reach processPurchases,
        // which skips anything not in the purchased state.
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();

        // The outcome is reported asynchronously to the given listener, not returned.
        billingClient.startConnection(listener);
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * 设置订阅事件监听
     */
    public void setPurchaseListener(PurchasesUpdatedListener busListener) {
        // Only one listener is kept; a new call replaces the previous one.
        listener = busListener;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logger.log("onPurchasesUpdated: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        // With no purchase list the update is only logged; the outer listener is not called
        // either.
        if (purchases == null) {
            return;
        }
        processPurchases(purchases);

        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    public void queryPurchases(String skuType, final PurchasesResponseListener callback) {
        // Query for already purchased items
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Logger.log("onQueryPurchasesResponse: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (list.size() > 0) {
                    Logger.log("已内购");
                    for (Purchase purchase : list) {
                        Logger.log(purchase.toString());
                    }
                } else {
                    Logger.log("未内购");
                }
                // Owned purchases are acknowledged here before the caller sees them, so one
                // completed earlier but never acknowledged gets a request on the next query.
                processPurchases(list);

                if (callback != null) {
                    callback.onQueryPurchasesResponse(billingResult, list);
                }
            }
        });
    }

    public void querySkuDetails(String skuType, List<String> skuList, final SkuDetailsResponseListener callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Logger.log("onSkuDetailsResponse: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                // The caller's callback runs before the skus are cached, so calling
                // launchPurchaseFlow synchronously inside it does not find them yet.
                if (callback != null) {
                    callback.onSkuDetailsResponse(billingResult, list);
                }
                if (list != null) {
                    for (SkuDetails sku : list) {
                        Logger.log(sku.getSku());
                        skuDetailsMap.put(sku.getSku(), sku);
                    }
                }
            }
        });
    }

    /**
     * 发起内购
     *
     * @param activity 上下文，调用在Activity里
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        // Without cached details from an earlier querySkuDetails for this id, nothing is launched
        // and only a debug log is written.
        if (skuDetails == null) {
            Log.d("hhh", "找不到:" + productId);
            return;
        }

        BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
        purchaseParamsBuilder.setSkuDetails(skuDetails);
        BillingFlowParams purchaseParams = purchaseParamsBuilder.build();
        // The purchase outcome arrives later through onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    private void processPurchases(List<Purchase> purchases) {
        Logger.log("processPurchaseList");
        if (purchases == null) {
            return;
        }
        // Only purchases in state 1, the library's PURCHASED value, that are not yet acknowledged
        // get a request; each request is asynchronous, so the loop does not wait for any response.
        for (final Purchase purchase : purchases) {
            // 已购买
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    Logger.log("还没有 Acknowledge");
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams1, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Logger.log("onAcknowledgePurchaseResponse: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                            // Response code 0 is OK; on any other code the skus are not recorded,
                            // and a later queryPurchases sees the purchase still unacknowledged
                            // and sends another request.
                            if (billingResult.getResponseCode() == 0) {
                                for (String sku : purchase.getSkus()) {
                                    acknowledgedSkus.add(sku);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
