/*
 * Shows the subscription purchase screen: it picks the weekly, monthly and yearly product ids,
 * loads their prices and starts purchases or restores through the shared BillingManager. onCreate
 * reads and updates promotion counters in PrefsStore, then runs initViews, initBilling and
 * bindClickListeners in that order. Price results arrive in skuDetailsListener and purchase
 * results in purchaseListener, and both read the sku fields and the activityType set in onCreate.
 * On leaving, the visit and purchase-attempt counters decide whether to grant three promoted
 * visits or mark the user as type 2, and EventBus posts tell other screens what changed.
 */
package com.norsalix.box.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.flurry.android.FlurryAgent;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.bean.holder.FlagHolder;
import com.norsalix.box.bean.holder.PlaceholderItem;
import com.norsalix.box.billing.BillingManager;
import com.norsalix.box.constants.CountryCodes;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * 内购界面
 */
public class BillingActivity extends BaseActivity {

    /**
     * 内购帮助类
     */
    private BillingManager billingHelper;

    /**
     * 周订阅价格文本
     */
    private TextView weekPriceView;

    /**
     * 月订阅价格文本
     */
    TextView monthPriceView;

    /**
     * 年订阅价格文本
     */
    TextView yearPriceView;

    /**
     * 周订阅按钮
     */
    private View weekButton;

    /**
     * 价格加载进度条
     */
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * 周订阅商品ID
     */
    private String weeklySku;

    /**
     * 月订阅商品ID
     */
    private String monthlySku;

    /**
     * 年订阅商品ID
     */
    private String yearlySku;

    /**
     * 是否促销
     */
    private boolean promotion;

    /**
     * 是否内购
     */
    private boolean subscribed;

    /**
     * 是否点击过购买
     */
    private boolean purchaseClicked;

    /**
     * 内购页面类型
     */
    private int activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are the default product ids; weeklySku may be swapped for the promotional weekly
        // id further down.
        weeklySku = "sandbox.pixel.art.no.draw.color.by.number.weekly";
        monthlySku = "sandbox.pixel.art.no.draw.color.by.number.monthly";
        yearlySku = "sandbox.pixel.art.no.draw.color.by.number.yearly";

        // Each visit made while this counter is positive uses up one promoted visit. For example,
        // 3 stored makes this visit promotional and stores 2, and after three visits it reaches 0
        // and the normal flow resumes.
        int remainPromotionCount = PrefsStore.getInt("REST_OF_PROMOTION_COUNT");
        PrefsStore.getBoolean("HAS_SUBSCRIBED_BEFORE");
        // This reads the same key that getLayoutId uses to choose a layout, so the view ids looked
        // up in initViews belong to the inflated layout.
        activityType = PrefsStore.getInt("IAB_ACTIVITY_TYPE", 0);

        if (remainPromotionCount > 0) {
            if (activityType == 0) {
                FlurryAgent.logEvent("Enter Iab Promotion");
            } else if (activityType == 1) {
                FlurryAgent.logEvent("Enter Iab Promotion2");
            }
            // This flag switches the price text, the analytics event names and the weekly product
            // id for the rest of the screen.
            promotion = true;
            remainPromotionCount--;
            PrefsStore.putInt("REST_OF_PROMOTION_COUNT", remainPromotionCount);
            // The promotional weekly id replaces the default, so clicks, price matching and
            // purchase matching all use it.
            weeklySku = "sandbox.pixel.art.no.draw.color.by.number.weekly2";
        } else {
            if (activityType == 0) {
                FlurryAgent.logEvent("Enter Iab");
            } else if (activityType == 1) {
                FlurryAgent.logEvent("Enter Iab2");
            }
            // Non-promoted visits are counted here; onBackPressed grants a promotion once this
            // reaches 5 and then resets it to 0.
            PrefsStore.putInt("ENTER_SUBSCRIBE_COUNT", PrefsStore.getInt("ENTER_SUBSCRIBE_COUNT") + 1);
        }

        // initViews must run before bindClickListeners, which sets a listener on the weekButton
        // that initViews finds.
        initViews();
        initBilling();
        bindClickListeners();
    }

    /**
     * Layout type 0 has three price views. Type 1 has a decoded background and one week button,
     * whose id depends on the promotion flag.
     */
    private void initViews() {
        weekPriceView = findViewById(R.id.tv_week_price);
        if (activityType == 0) {
            weekButton = findViewById(R.id.btn_week);
            monthPriceView = findViewById(R.id.tv_month);
            yearPriceView = findViewById(R.id.tv_year);
        } else if (activityType == 1) {
            ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.cl_bg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes the background at a quarter of its width and height, so
            // it holds one sixteenth of the pixels.
            options.inSampleSize = 4;
            Bitmap background = null;
            if (promotion) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_billing_activity_2_promotion, options);
                // The promotional variant uses a separate button id, and clickListener handles
                // both ids in the same case.
                weekButton = findViewById(R.id.btn_week_promotion);
                weekButton.setVisibility(View.VISIBLE);
            } else {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_billing_activity_2, options);
                weekButton = findViewById(R.id.btn_week);
                weekButton.setVisibility(View.VISIBLE);
            }
            BitmapDrawable drawable = new BitmapDrawable(background);
            layout.setBackground(drawable);
        }
    }

    /**
     * The counter updates below run only while the user has not subscribed on this screen, by
     * purchase or by restore.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!subscribed) {
            // Only users of type 0 can earn a new promotion here; the code sets type 1 after a
            // purchase and type 2 once promotions run out.
            if (PrefsStore.getInt("USER_TYPE") == 0) {
                // For example, leaving on the fifth non-promoted visit grants 3 promoted visits,
                // raises PROMOTION_COUNT, resets the visit count and posts FlagHolder(true).
                // During a promoted visit nothing is granted.
                if (PrefsStore.getInt("ENTER_SUBSCRIBE_COUNT") >= 5) {
                    if (!promotion) {
                        PrefsStore.putInt("REST_OF_PROMOTION_COUNT", 3);
                        PrefsStore.putInt("PROMOTION_COUNT", PrefsStore.getInt("PROMOTION_COUNT") + 1);
                        PrefsStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
                        EventBus.getDefault().post(new FlagHolder(true));
                    }
                } else if (purchaseClicked) {
                    PrefsStore.putInt("REST_OF_PROMOTION_COUNT", 3);
                    PrefsStore.putInt("PROMOTION_COUNT", PrefsStore.getInt("PROMOTION_COUNT") + 1);
                    PrefsStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
                    EventBus.getDefault().post(new FlagHolder(true));
                }
            }

            // FlagHolder(false) is posted when promotions were granted before and none remain.
            if (PrefsStore.getInt("PROMOTION_COUNT") > 0 && PrefsStore.getInt("REST_OF_PROMOTION_COUNT") == 0) {
                EventBus.getDefault().post(new FlagHolder(false));
            }

            // Once promotions are used up, a user whose country is in CountryCodes needs two
            // granted rounds and any other user needs one before becoming type 2.
            if (PrefsStore.getInt("REST_OF_PROMOTION_COUNT") == 0) {
                if (Arrays.asList(CountryCodes.codes).contains(Locale.getDefault().getCountry().toUpperCase())) {
                    if (PrefsStore.getInt("PROMOTION_COUNT") >= 2) {
                        PrefsStore.putInt("USER_TYPE", 2);
                        // A value of 0 means no time is stored yet, so only the first switch to
                        // type 2 records the time; a successful purchase resets it to 0.
                        if (PrefsStore.getLong("NON_PAYING_TIME") == 0L) {
                            PrefsStore.putLong("NON_PAYING_TIME", System.currentTimeMillis());
                        }
                    }
                } else {
                    if (PrefsStore.getInt("PROMOTION_COUNT") >= 1) {
                        PrefsStore.putInt("USER_TYPE", 2);
                        if (PrefsStore.getLong("NON_PAYING_TIME") == 0L) {
                            PrefsStore.putLong("NON_PAYING_TIME", System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    }

    /**
     * The exit event names mirror the entry events chosen in onCreate and use the same layout type
     * and promotion flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (activityType == 0) {
            if (promotion) {
                FlurryAgent.logEvent("Exit Iab Promotion");
            } else {
                FlurryAgent.logEvent("Exit Iab");
            }
        } else if (activityType == 1) {
            if (promotion) {
                FlurryAgent.logEvent("Exit Iab Promotion2");
            } else {
                FlurryAgent.logEvent("Exit Iab2");
            }
        }

        if (null != billingHelper) {
            billingHelper = null;
        }
    }

    /**
     * BillingActivity_ViewBinding wires this method to the back, notice and restore views. Back
     * goes through onBackPressed, so the counters update just as they do for the system back
     * action.
     */
    @OnClick
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_purchase_notice:
                Intent intent = new Intent(this, PurchaseNoticeActivity.class);
                // The page name is passed to PurchaseNoticeActivity under the key "HTML".
                intent.putExtra("HTML", "notice.html");
                startActivity(intent);
                break;
            case R.id.tv_restore:
                // A restore accepts any of the four ids, both weekly variants included, whether or
                // not this visit is promotional.
                List<String> skus = new ArrayList<>();
                skus.add("sandbox.pixel.art.no.draw.color.by.number.weekly");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.weekly2");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.monthly");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.yearly");
                billingHelper.queryPurchases("subs", new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // The flag is reset before the scan, so a restore that finds nothing
                        // clears an earlier true value and stores false.
                        subscribed = false;
                        for (Purchase purchase : purchases) {
                            // Only purchases that are both in the purchased state and acknowledged
                            // count as an active subscription.
                            if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) { // PurchaseState.PURCHASED
                                for (String sku : skus) {
                                    if (purchase.getSkus().contains(sku)) {
                                        subscribed = true;
                                    }
                                }
                            }
                        }
                        PrefsStore.putBoolean("HAS_SUBSCRIBED", subscribed);
                        if (subscribed) {
                            Toast.makeText(BillingActivity.this, R.string.restore_success, Toast.LENGTH_SHORT).show();
                            // This posts the same PlaceholderItem event that purchaseListener
                            // posts after a successful purchase.
                            EventBus.getDefault().post(new PlaceholderItem());
                        } else {
                            Toast.makeText(BillingActivity.this, R.string.no_subscription, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * A value of 1 selects activity_billing_2; 0 or any other value falls back to
     * activity_billing.
     */
    @Override
    public int getLayoutId() {
        if (PrefsStore.getInt("IAB_ACTIVITY_TYPE") == 0) {
            return R.layout.activity_billing;
        } else if (PrefsStore.getInt("IAB_ACTIVITY_TYPE") == 1) {
            return R.layout.activity_billing_2;
        }
        return R.layout.activity_billing;
    }

    /**
     * All four ids are queried in one call, so both weekly variants come back and
     * skuDetailsListener keeps the one matching the current weeklySku. The purchase listener
     * receives the results of launchPurchaseFlow.
     */
    private void initBilling() {
        billingHelper = BillingManager.getInstance();
        List<String> skuList = new ArrayList<>();
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.weekly");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.weekly2");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.monthly");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.yearly");
        billingHelper.querySkuDetails("subs", skuList, skuDetailsListener);
        billingHelper.setPurchaseListener(purchaseListener);
    }

    /**
     * Month and year prices are clickable only in layout type 0; layout type 1 binds only its week
     * button.
     */
    private void bindClickListeners() {
        weekButton.setOnClickListener(clickListener);
        if (activityType == 0) {
            monthPriceView.setOnClickListener(clickListener);
            yearPriceView.setOnClickListener(clickListener);
        }
    }

    /**
     * Each plan logs an event whose name encodes the layout type (the suffix 2) and the promotion
     * flag, then buys the current id for that plan.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_week:
                case R.id.btn_week_promotion:
                    if (activityType == 0) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Week Promotion");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Week");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Week Promotion2");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Week2");
                        }
                    }
                    purchase(weeklySku);
                    break;
                case R.id.tv_month:
                    if (activityType == 0) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Month Promotion");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Month");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Month Promotion2");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Month2");
                        }
                    }
                    purchase(monthlySku);
                    break;
                case R.id.tv_year:
                    if (activityType == 0) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Year Promotion");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Year");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            FlurryAgent.logEvent("Click Subscribe Year Promotion2");
                        } else {
                            FlurryAgent.logEvent("Click Subscribe Year2");
                        }
                    }
                    purchase(yearlySku);
                    break;
                default:
                    break;
            }
        }
    };

    SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            // The progress bar is hidden even when the query failed or returned nothing.
            showProgress(false);
            // A null list leaves the price texts as the layout defines them.
            if (null == skuDetailsList) {
                return;
            } else {
                SkuDetails weeklyDetails = null;
                SkuDetails monthlyDetails = null;
                SkuDetails yearlyDetails = null;

                // Only details matching the current ids are kept, so the unused weekly variant is
                // ignored.
                for (SkuDetails details : skuDetailsList) {
                    if (details.getSku().equals(weeklySku)) {
                        weeklyDetails = details;
                    } else if (details.getSku().equals(monthlySku)) {
                        monthlyDetails = details;
                    } else if (details.getSku().equals(yearlySku)) {
                        yearlyDetails = details;
                    }
                }

                String monthlySymbol = "";
                float weekCost = 0;
                float monthCost = 0;

                if (weeklyDetails != null) {
                    String weeklyCost = weeklyDetails.getPrice();
                    // This is a per-day price. For example, 6,990,000 micros gives 6.99 / 7 ≈
                    // 0.9986, and it stays 0 when weekly details are missing.
                    weekCost = weeklyDetails.getPriceAmountMicros() / 1000000f / 7;
                    if (promotion) {
                        // The promotional text shows the introductory price together with the
                        // regular weekly price.
                        String weeklyPromotionCost = weeklyDetails.getIntroductoryPrice();
                        String priceText = getString(R.string.billing_weeks_promotion, weeklyPromotionCost, weeklyCost);
                        weekPriceView.setText(priceText);
                    } else {
                        String priceText = getString(R.string.billing_weeks, weeklyCost);
                        weekPriceView.setText(priceText);
                    }
                }

                if (monthlyDetails != null && activityType == 0) {
                    String monthlyCost = monthlyDetails.getPrice();
                    monthCost = monthlyDetails.getPriceAmountMicros() / 1000000f;
                    // The currency symbol is the prefix before the first digit, so "$4.99" gives
                    // "$" and "US$4.99" gives "US$". A price with no digit leaves it empty.
                    for (int i = 0; i < monthlyCost.length(); i++) {
                        if (Character.isDigit(monthlyCost.charAt(i))) {
                            monthlySymbol = monthlyCost.substring(0, i);
                            break;
                        }
                    }
                    // The crossed-out reference price is thirty days at the weekly rate, for
                    // example 0.9986 × 30 ≈ 29.96.
                    float originMonthlyCost = weekCost * 30f;
                    String monthlyText = getString(R.string.billing_months, monthlyCost, monthlySymbol, originMonthlyCost);
                    SpannableString spanString = new SpannableString(monthlyText);
                    // The strikethrough covers the text between the first "(" and the first ")" of
                    // the formatted string, where the reference price sits.
                    spanString.setSpan(new StrikethroughSpan(), monthlyText.indexOf("(") + 1, monthlyText.indexOf(")"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    monthPriceView.setText(spanString);
                    monthPriceView.requestLayout();
                }

                if (yearlyDetails != null && activityType == 0) {
                    String yearlyCost = yearlyDetails.getPrice();
                    // The yearly reference price is twelve months at the monthly rate, for example
                    // 4.99 × 12 = 59.88. It uses the symbol taken from the monthly price and is 0
                    // when monthly details were missing.
                    float originYearlyCost = monthCost * 12f;
                    String yearlyText = getString(R.string.billing_years, yearlyCost, monthlySymbol, originYearlyCost);
                    SpannableString spanStringYear = new SpannableString(yearlyText);
                    spanStringYear.setSpan(new StrikethroughSpan(), yearlyText.indexOf("(") + 1, yearlyText.indexOf(")"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    yearPriceView.setText(spanStringYear);
                }
            }
        }
    };

    /**
     * Setting purchaseClicked lets onBackPressed grant a promotion if the user leaves without
     * subscribing.
     */
    private void purchase(String skuType) {
        purchaseClicked = true;
        billingHelper.launchPurchaseFlow(this, skuType);
    }

    PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            showProgress(false);
            // Any response code other than 0 (OK) is logged and ends handling without changing any
            // state.
            if (result.getResponseCode() != 0) {
                Logger.error("Error purchasing: " + result.getDebugMessage());
                return;
            }
            Logger.debug("Purchase successful.");

            Map<String, String> valueMap = new HashMap<>();
            // Only purchases holding one of the current ids set subscribed; when several match,
            // the "type" value comes from the last one.
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(weeklySku)) {
                    valueMap.put("type", "week");
                    subscribed = true;
                } else if (purchase.getSkus().contains(monthlySku)) {
                    valueMap.put("type", "month");
                    subscribed = true;
                } else if (purchase.getSkus().contains(yearlySku)) {
                    valueMap.put("type", "year");
                    subscribed = true;
                }
            }

            // Purchases of none of the current ids leave the screen and the counters unchanged.
            if (!subscribed) {
                return;
            }

            if (activityType == 0) {
                if (promotion) {
                    FlurryAgent.logEvent("Subscribe Success Promotion", valueMap);
                } else {
                    FlurryAgent.logEvent("Subscribe Success", valueMap);
                }
            } else if (activityType == 1) {
                if (promotion) {
                    FlurryAgent.logEvent("Subscribe Success Promotion2", valueMap);
                } else {
                    FlurryAgent.logEvent("Subscribe Success2", valueMap);
                }
            }
            Toast.makeText(BillingActivity.this, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new PlaceholderItem());
            // After a subscription, the user becomes type 1 and every promotion counter and the
            // non-paying time are cleared.
            PrefsStore.putBoolean("HAS_SUBSCRIBED", subscribed);
            PrefsStore.putInt("USER_TYPE", 1);
            PrefsStore.putLong("NON_PAYING_TIME", 0L);
            PrefsStore.putInt("PROMOTION_COUNT", 0);
            PrefsStore.putInt("REST_OF_PROMOTION_COUNT", 0);
            PrefsStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
        }
    };

    /**
     * Visibility uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
