package com.norsalix.box.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.norsalix.box.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements l {
    private static BillingManager instance;
    private l listener;
    private c_2 billingClient;
    /**
     * Filled only by querySkuDetails. launchPurchaseFlow finds nothing for ids not yet queried.
     */
    private Map<String, m> skuDetailsMap = new HashMap<>();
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


    /**
     * Builds a new client on every call. The other methods use billingClient and need this to have
     * run first.
     */
    public void startConnection(Context appContext, e_2 listener) {
        c_2.a_2 billingClientBuilder = c_2.a(appContext);
        billingClientBuilder.b();
        billingClientBuilder.a(this);
        billingClient = billingClientBuilder.a();

        billingClient.a(listener);
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.a();
        }
    }

    /**
     * 设置订阅事件监听
     */
    public void setPurchaseListener(l busListener) {
        listener = busListener;
    }

    @Override
    public void a(g_2 billingResult, List<j> purchases) {
        Logger.log("onPurchasesUpdated: " + billingResult.b() + ", " + billingResult.a());
        // With a null list, nothing is processed and the listener is not called.
        if (purchases == null) {
            return;
        }
        // Purchases are processed before the listener runs.
        processPurchases(purchases);

        if (listener != null) {
            listener.a(billingResult, purchases);
        }
    }

    public void queryPurchases(String skuType, final k callback) {
        // Query for already purchased items
        billingClient.a(skuType, new k() {
            @Override
            public void a(g_2 billingResult, List<j> list) {
                Logger.log("onQueryPurchasesResponse: " + billingResult.b() + ", " + billingResult.a());
                if (list.size() > 0) {
                    Logger.log("已内购");
                    for (j purchase : list) {
                        Logger.log(purchase.toString());
                    }
                } else {
                    Logger.log("未内购");
                }
                // Processed on every query response, not only on updates.
                processPurchases(list);

                if (callback != null) {
                    callback.a(billingResult, list);
                }
            }
        });
    }

    public void querySkuDetails(String skuType, List<String> skuList, final o callback) {
        n.a_2 params = n.c();
        params.a(skuList);
        params.a(skuType);
        billingClient.a(params.a(), new o() {
            @Override
            public void a(g_2 billingResult, List<m> list) {
                Logger.log("onSkuDetailsResponse: " + billingResult.b() + ", " + billingResult.a());
                // The caller's callback runs before the map is filled, so a purchase launched from
                // inside it finds none of these new entries.
                if (callback != null) {
                    callback.a(billingResult, list);
                }
                if (list != null) {
                    for (m sku : list) {
                        Logger.log(sku.e());
                        // A repeated key replaces the earlier entry.
                        skuDetailsMap.put(sku.e(), sku);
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
        m skuDetails = skuDetailsMap.get(productId);
        // Logs the id and returns; no purchase flow starts for an id missing from the map.
        if (skuDetails == null) {
            Log.d("hhh", "找不到:" + productId);
            return;
        }

        f_2.a_2 purchaseParamsBuilder = f_2.h();
        purchaseParamsBuilder.a(skuDetails);
        f_2 purchaseParams = purchaseParamsBuilder.a();
        billingClient.a(activity, purchaseParams);
    }

    private void processPurchases(List<j> purchases) {
        Logger.log("processPurchaseList");
        if (purchases == null) {
            return;
        }
        for (final j purchase : purchases) {
            // 已购买
            if (purchase.b() == 1) {
                if (!purchase.f()) {
                    Logger.log("还没有 Acknowledge");
                    com.android.billingclient.api.a_2.a_3 acknowledgePurchaseParams =
                            com.android.billingclient.api.a_2.b();
                    acknowledgePurchaseParams.a(purchase.c());
                    com.android.billingclient.api.a_2 acknowledgePurchaseParams1 = acknowledgePurchaseParams.a();
                    billingClient.a(acknowledgePurchaseParams1, new b_2() {
                        @Override
                        public void a(g_2 billingResult) {
                            Logger.log("onAcknowledgePurchaseResponse: " + billingResult.b() + ", " + billingResult.a());
                            // Skus are recorded only when the result code is 0. They are added
                            // later, from the callback, not before this method returns.
                            if (billingResult.b() == 0) {
                                for (String sku : purchase.e()) {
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
