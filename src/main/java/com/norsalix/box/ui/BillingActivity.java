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

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.p;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.bean.event.PromotionEvent;
import com.norsalix.box.bean.event.SubscribedEvent;
import com.norsalix.box.billing.BillingHelper;
import com.norsalix.box.constant.CountryCodes;
import com.norsalix.box.util.AppLog;
import com.norsalix.box.util.ConfigStore;

import analytics.event.core.Analytics;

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
    private BillingHelper billingHelper;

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

        weeklySku = "sandbox.pixel.art.no.draw.color.by.number.weekly";
        monthlySku = "sandbox.pixel.art.no.draw.color.by.number.monthly";
        yearlySku = "sandbox.pixel.art.no.draw.color.by.number.yearly";

        int remainPromotionCount = ConfigStore.getInt("REST_OF_PROMOTION_COUNT");
        ConfigStore.getBoolean("HAS_SUBSCRIBED_BEFORE");
        activityType = ConfigStore.getIntOrDefault("IAB_ACTIVITY_TYPE", 0);

        if (remainPromotionCount > 0) {
            if (activityType == 0) {
                Analytics.logEvent("Enter Iab Promotion");
            } else if (activityType == 1) {
                Analytics.logEvent("Enter Iab Promotion2");
            }
            promotion = true;
            remainPromotionCount--;
            ConfigStore.putInt("REST_OF_PROMOTION_COUNT", remainPromotionCount);
            weeklySku = "sandbox.pixel.art.no.draw.color.by.number.weekly2";
        } else {
            if (activityType == 0) {
                Analytics.logEvent("Enter Iab");
            } else if (activityType == 1) {
                Analytics.logEvent("Enter Iab2");
            }
            ConfigStore.putInt("ENTER_SUBSCRIBE_COUNT", ConfigStore.getInt("ENTER_SUBSCRIBE_COUNT") + 1);
        }

        initViews();
        initBilling();
        bindClickListeners();
    }

    private void initViews() {
        weekPriceView = findViewById(R.id.tv_week_price);
        if (activityType == 0) {
            weekButton = findViewById(R.id.btn_week);
            monthPriceView = findViewById(R.id.tv_month);
            yearPriceView = findViewById(R.id.tv_year);
        } else if (activityType == 1) {
            ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.cl_bg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap background = null;
            if (promotion) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_billing_activity_2_promotion, options);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!subscribed) {
            if (ConfigStore.getInt("USER_TYPE") == 0) {
                if (ConfigStore.getInt("ENTER_SUBSCRIBE_COUNT") >= 5) {
                    if (!promotion) {
                        ConfigStore.putInt("REST_OF_PROMOTION_COUNT", 3);
                        ConfigStore.putInt("PROMOTION_COUNT", ConfigStore.getInt("PROMOTION_COUNT") + 1);
                        ConfigStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
                        EventBus.getDefault().post(new PromotionEvent(true));
                    }
                } else if (purchaseClicked) {
                    ConfigStore.putInt("REST_OF_PROMOTION_COUNT", 3);
                    ConfigStore.putInt("PROMOTION_COUNT", ConfigStore.getInt("PROMOTION_COUNT") + 1);
                    ConfigStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
                    EventBus.getDefault().post(new PromotionEvent(true));
                }
            }

            if (ConfigStore.getInt("PROMOTION_COUNT") > 0 && ConfigStore.getInt("REST_OF_PROMOTION_COUNT") == 0) {
                EventBus.getDefault().post(new PromotionEvent(false));
            }

            if (ConfigStore.getInt("REST_OF_PROMOTION_COUNT") == 0) {
                if (Arrays.asList(CountryCodes.countries).contains(Locale.getDefault().getCountry().toUpperCase())) {
                    if (ConfigStore.getInt("PROMOTION_COUNT") >= 2) {
                        ConfigStore.putInt("USER_TYPE", 2);
                        if (ConfigStore.getLong("NON_PAYING_TIME") == 0L) {
                            ConfigStore.putLong("NON_PAYING_TIME", System.currentTimeMillis());
                        }
                    }
                } else {
                    if (ConfigStore.getInt("PROMOTION_COUNT") >= 1) {
                        ConfigStore.putInt("USER_TYPE", 2);
                        if (ConfigStore.getLong("NON_PAYING_TIME") == 0L) {
                            ConfigStore.putLong("NON_PAYING_TIME", System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (activityType == 0) {
            if (promotion) {
                Analytics.logEvent("Exit Iab Promotion");
            } else {
                Analytics.logEvent("Exit Iab");
            }
        } else if (activityType == 1) {
            if (promotion) {
                Analytics.logEvent("Exit Iab Promotion2");
            } else {
                Analytics.logEvent("Exit Iab2");
            }
        }

        if (null != billingHelper) {
            billingHelper = null;
        }
    }

    @OnClick
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_purchase_notice:
                Intent intent = new Intent(this, PurchaseNoticeActivity.class);
                intent.putExtra("HTML", "notice.html");
                startActivity(intent);
                break;
            case R.id.tv_restore:
                List<String> skus = new ArrayList<>();
                skus.add("sandbox.pixel.art.no.draw.color.by.number.weekly");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.weekly2");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.monthly");
                skus.add("sandbox.pixel.art.no.draw.color.by.number.yearly");
                billingHelper.queryPurchases("subs", new l() {
                    @Override
                    public void a(g_2 result, List<j> purchases) {
                        subscribed = false;
                        for (j purchase : purchases) {
                            if (purchase.b() == 1 && purchase.f()) { // PurchaseState.PURCHASED
                                for (String sku : skus) {
                                    if (purchase.e().contains(sku)) {
                                        subscribed = true;
                                    }
                                }
                            }
                        }
                        ConfigStore.putBoolean("HAS_SUBSCRIBED", subscribed);
                        if (subscribed) {
                            Toast.makeText(BillingActivity.this, R.string.restore_success, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new SubscribedEvent());
                        } else {
                            Toast.makeText(BillingActivity.this, R.string.no_subscription, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutId() {
        if (ConfigStore.getInt("IAB_ACTIVITY_TYPE") == 0) {
            return R.layout.activity_billing;
        } else if (ConfigStore.getInt("IAB_ACTIVITY_TYPE") == 1) {
            return R.layout.activity_billing_2;
        }
        return R.layout.activity_billing;
    }

    private void initBilling() {
        billingHelper = BillingHelper.getInstance();
        List<String> skuList = new ArrayList<>();
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.weekly");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.weekly2");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.monthly");
        skuList.add("sandbox.pixel.art.no.draw.color.by.number.yearly");
        billingHelper.querySkuDetails("subs", skuList, skuDetailsListener);
        billingHelper.setPurchaseListener(purchaseListener);
    }

    private void bindClickListeners() {
        weekButton.setOnClickListener(clickListener);
        if (activityType == 0) {
            monthPriceView.setOnClickListener(clickListener);
            yearPriceView.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_week:
                case R.id.btn_week_promotion:
                    if (activityType == 0) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Week Promotion");
                        } else {
                            Analytics.logEvent("Click Subscribe Week");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Week Promotion2");
                        } else {
                            Analytics.logEvent("Click Subscribe Week2");
                        }
                    }
                    purchase(weeklySku);
                    break;
                case R.id.tv_month:
                    if (activityType == 0) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Month Promotion");
                        } else {
                            Analytics.logEvent("Click Subscribe Month");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Month Promotion2");
                        } else {
                            Analytics.logEvent("Click Subscribe Month2");
                        }
                    }
                    purchase(monthlySku);
                    break;
                case R.id.tv_year:
                    if (activityType == 0) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Year Promotion");
                        } else {
                            Analytics.logEvent("Click Subscribe Year");
                        }
                    } else if (activityType == 1) {
                        if (promotion) {
                            Analytics.logEvent("Click Subscribe Year Promotion2");
                        } else {
                            Analytics.logEvent("Click Subscribe Year2");
                        }
                    }
                    purchase(yearlySku);
                    break;
                default:
                    break;
            }
        }
    };

    p skuDetailsListener = new p() {
        @Override
        public void a(g_2 result, List<n> skuDetailsList) {
            showProgress(false);
            if (null == skuDetailsList) {
                return;
            } else {
                n weeklyDetails = null;
                n monthlyDetails = null;
                n yearlyDetails = null;

                for (n details : skuDetailsList) {
                    if (details.e().equals(weeklySku)) {
                        weeklyDetails = details;
                    } else if (details.e().equals(monthlySku)) {
                        monthlyDetails = details;
                    } else if (details.e().equals(yearlySku)) {
                        yearlyDetails = details;
                    }
                }

                String monthlySymbol = "";
                float weekCost = 0;
                float monthCost = 0;

                if (weeklyDetails != null) {
                    String weeklyCost = weeklyDetails.c();
                    weekCost = weeklyDetails.d() / 1000000f / 7;
                    if (promotion) {
                        String weeklyPromotionCost = weeklyDetails.a();
                        String priceText = getString(R.string.billing_weeks_promotion, weeklyPromotionCost, weeklyCost);
                        weekPriceView.setText(priceText);
                    } else {
                        String priceText = getString(R.string.billing_weeks, weeklyCost);
                        weekPriceView.setText(priceText);
                    }
                }

                if (monthlyDetails != null && activityType == 0) {
                    String monthlyCost = monthlyDetails.c();
                    monthCost = monthlyDetails.d() / 1000000f;
                    for (int i = 0; i < monthlyCost.length(); i++) {
                        if (Character.isDigit(monthlyCost.charAt(i))) {
                            monthlySymbol = monthlyCost.substring(0, i);
                            break;
                        }
                    }
                    float originMonthlyCost = weekCost * 30f;
                    String monthlyText = getString(R.string.billing_months, monthlyCost, monthlySymbol, originMonthlyCost);
                    SpannableString spanString = new SpannableString(monthlyText);
                    spanString.setSpan(new StrikethroughSpan(), monthlyText.indexOf("(") + 1, monthlyText.indexOf(")"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    monthPriceView.setText(spanString);
                    monthPriceView.requestLayout();
                }

                if (yearlyDetails != null && activityType == 0) {
                    String yearlyCost = yearlyDetails.c();
                    float originYearlyCost = monthCost * 12f;
                    String yearlyText = getString(R.string.billing_years, yearlyCost, monthlySymbol, originYearlyCost);
                    SpannableString spanStringYear = new SpannableString(yearlyText);
                    spanStringYear.setSpan(new StrikethroughSpan(), yearlyText.indexOf("(") + 1, yearlyText.indexOf(")"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    yearPriceView.setText(spanStringYear);
                }
            }
        }
    };

    private void purchase(String skuType) {
        purchaseClicked = true;
        billingHelper.launchPurchase(this, skuType);
    }

    m purchaseListener = new m() {
        @Override
        public void a(g_2 result, List<j> purchases) {
            showProgress(false);
            if (result.b() != 0) {
                AppLog.error("Error purchasing: " + result.a());
                return;
            }
            AppLog.debug("Purchase successful.");

            Map<String, String> valueMap = new HashMap<>();
            for (j purchase : purchases) {
                if (purchase.e().contains(weeklySku)) {
                    valueMap.put("type", "week");
                    subscribed = true;
                } else if (purchase.e().equals(monthlySku)) {
                    valueMap.put("type", "month");
                    subscribed = true;
                } else if (purchase.e().equals(yearlySku)) {
                    valueMap.put("type", "year");
                    subscribed = true;
                }
            }

            if (!subscribed) {
                return;
            }

            if (activityType == 0) {
                if (promotion) {
                    Analytics.logEventWithParams("Subscribe Success Promotion", valueMap);
                } else {
                    Analytics.logEventWithParams("Subscribe Success", valueMap);
                }
            } else if (activityType == 1) {
                if (promotion) {
                    Analytics.logEventWithParams("Subscribe Success Promotion2", valueMap);
                } else {
                    Analytics.logEventWithParams("Subscribe Success2", valueMap);
                }
            }
            Toast.makeText(BillingActivity.this, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new SubscribedEvent());
            ConfigStore.putBoolean("HAS_SUBSCRIBED", subscribed);
            ConfigStore.putInt("USER_TYPE", 1);
            ConfigStore.putLong("NON_PAYING_TIME", 0L);
            ConfigStore.putInt("PROMOTION_COUNT", 0);
            ConfigStore.putInt("REST_OF_PROMOTION_COUNT", 0);
            ConfigStore.putInt("ENTER_SUBSCRIBE_COUNT", 0);
        }
    };

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
