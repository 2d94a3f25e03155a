/*
 * Shows the library screen: a RecyclerView of categories with an auto-scrolling banner pager as
 * its header, whose pages offer subscribing, a seasonal page, free coins from a rewarded ad,
 * unlocking one picture, importing a photo and a store download. Every tap goes through one shared
 * click listener, which logs a "Loop Click" analytics event and then starts an activity, opens a
 * coin dialog or asks AdManager for a rewarded ad. The ad outcome comes back through
 * AdCallbackAdapter callbacks, which reset the banner buttons. Coin spending, unlocking and
 * picking the next locked picture are left to LibraryPresenter, which gets this fragment as its
 * MetaActionView. EventBus events update the views on the main thread, and the adPending flag lets
 * a page change, hide or stop cancel an ad that has not started yet.
 */
package com.norsalix.box.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flurry.android.FlurryAgent;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.CategoryAdapter;
import com.norsalix.box.adapter.PageViewAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.base.BaseFragment;
import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.FlagHolder;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.bean.holder.SpacerItem;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.presenter.LibraryPresenter;
import com.norsalix.box.presenter.LibraryPresenterImpl;
import com.norsalix.box.ui.BillingActivity;
import com.norsalix.box.ui.CameraActivity;
import com.norsalix.box.ui.ColoringActivity;
import com.norsalix.box.ui.FestivalActivity;
import com.norsalix.box.ui.MainActivity;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.MetaActionView;
import com.norsalix.box.widgets.dialog.RewardDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;
import com.tmall.ultraviewpager.UltraViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Fragment behind the library tab; it owns the banner views and dialogs, and the presenter owns
 * the picture data.
 */
public class LibraryFragment extends BaseFragment implements MetaActionView {

    /**
     * Bound by ButterKnife inside onCreateView, so it is null until the root view has been
     * inflated once.
     */
    @BindView(R.id.rv_library)
    RecyclerView mRvLibrary;
    /**
     * Created in setupRecyclerView before setupBanner, because setupBanner adds the banner pager
     * to it as a header view.
     */
    private CategoryAdapter catagoryAdapter;
    private View rootView;
    /**
     * Latest category list from setCatagories; the same list object is passed to the presenter and
     * to the adapter.
     */
    private List<Catagory> catagories;
    private LibraryPresenter presenter;
    /**
     * Picture the user last asked to open; it is kept so that an ad reward or a result from
     * request code 101 can still act on it after the dialog or activity has closed.
     */
    private Meta pendingMeta;
    private View subscribeView;
    /**
     * Promotion price and weeks held by setPromotionText, so setupBanner can fill the promotion
     * text if they arrive before the subscribe page exists.
     */
    private String promotionPrice;
    private String promotionWeeks;
    private TextView promotionPriceView;
    /**
     * Import-cost dialog; showImportDialog replaces it on each new showing, and onDestroy
     * dismisses whichever one is current.
     */
    private RewardDialog rewardDialog;
    private UnlockDialog unlockDialog;
    private View ivLock30;
    private View ivLock60;
    private View tvNeedMoreCoin;
    private View ivAd;
    private ImageView unlockStar;
    private TextView tvCoinCost;
    /**
     * Picture currently offered on the banner's unlock page, set by the presenter through
     * setCurrentMeta; the unlock click and the coin event both do nothing while it is null.
     */
    private Meta currentMeta;
    private View btnUnlock;
    private TextView tvUnlock;
    private ProgressBar unlockProgressBar;
    private View coinView;
    private RelativeLayout coinButtonLayout;
    private ProgressBar coinProgressBar;
    private TextView tvReceive;
    private View unlockView;
    private ImageView ivUnlock;
    private View importView;
    private View importStar;
    private TextView importCoinCost;
    private View downloadView;
    private View worldcupView;
    /**
     * Single listener shared by every clickable banner page and button; the page background and
     * its inner button carry different ids but map to the same case.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Holds the "page" parameter; each case fills it and logs the same "Loop Click" event
            // before doing its own work.
            Map<String, String> params = new HashMap<>();
            switch (v.getId()) {
                case R.id.cl_import:
                case R.id.btn_import:
                    params.put("page", "import");
                    FlurryAgent.logEvent("Loop Click", params);
                    // Files stored in the app-private "import" directory count as earlier imports;
                    // setupBanner uses the same check to decide whether to show the cost badge.
                    File importDir = ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
                    String[] importFiles = importDir.list();
                    if (PrefsStore.getBoolean("HAS_SUBSCRIBED") || importFiles.length == 0) { // 已订阅，或者导入列表为空
                        Intent intent = new Intent(getContext(), CameraActivity.class);
                        // Request code 102 sends the camera result back to onActivityResult, which
                        // looks up the imported picture.
                        startActivityForResult(intent, 102);
                    } else {
                        // showImportDialog returns false when its dialog is already showing, so
                        // the floating coin is attached only to a dialog that was just opened.
                        boolean dialogShow = showImportDialog();
                        if (dialogShow && getActivity() != null) {
                            ((MainActivity) getActivity()).showFloatingCoin(rewardDialog, "Import Dialog");
                        }
                    }
                    break;
                case R.id.cl_worldcup:
                case R.id.btn_worldcup:
                    params.put("page", "worldcup");
                    FlurryAgent.logEvent("Loop Click", params);
                    Intent intent = new Intent(getContext(), FestivalActivity.class);
                    intent.putExtra("KEY_ASSET_NAME", "order_worldcup.json");
                    intent.putExtra("KEY_PAGE_NAME", "worldcup");
                    startActivity(intent);
                    break;
                case R.id.cl_coin:
                case R.id.rl_get_coin: {
                    params.put("page", "coin");
                    FlurryAgent.logEvent("Loop Click", params);
                    // Read once and captured by the callbacks, so every analytics event name in
                    // this flow carries the same suffix even if the stored value changes while the
                    // ad runs.
                    final int coinValue = PrefsStore.getInt("COIN_VALUE");
                    FlurryAgent.logEvent("Loop Video" + coinValue + ":Click Rewarded");
                    // Marks the ad request as not yet started; onPageSelected, onHiddenChanged and
                    // onStop check this flag to cancel the request and reset the buttons.
                    adPending = true;
                    showCoinProgress();
                    // Auto-scroll must stop while the ad loads, because an automatic page turn
                    // fires onPageSelected, which would cancel this pending request.
                    bannerPager.disableAutoScroll();
                    // Other ad requests from MainActivity are cancelled first, before the rewarded
                    // ad is asked for.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).cancelAdRequests();
                    }
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        // The reward amount is read when the reward arrives, not when the button
                        // was clicked, and it is added straight to the coin balance.
                        @Override
                        public void onRewarded() {
                            FlurryAgent.logEvent("Loop Video" + coinValue + ":Get Coins success");
                            int coinReward = PrefsStore.getInt("LOOP_COIN_REWARD");
                            CoinManager.getInstance().addCoins(coinReward);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).showGetCoinAnim(coinReward);
                            }
                        }

                        @Override
                        public void onAdReady() {
                            // Once an ad is ready or playing, the request is no longer pending, so
                            // leaving the page will no longer cancel it.
                            FlurryAgent.logEvent("Loop Video" + coinValue + ":Show Inter Ad");
                            adPending = false;
                        }

                        @Override
                        public void onAdStarted() {
                            FlurryAgent.logEvent("Loop Video" + coinValue + ":Show Rewarded Ad");
                            adPending = false;
                        }

                        @Override
                        public void onAdClosed() {
                            FlurryAgent.logEvent("Loop Video" + coinValue + ":Finish Rewarded Ad");
                        }

                        @Override
                        public void onNotShown() {
                            FlurryAgent.logEvent("Loop Video" + coinValue + ":Cancel Rewarded Ad");
                        }

                        // A failed load turns the coin button into its red failed state and
                        // restarts the 5000 ms auto-scroll that the click had stopped.
                        @Override
                        public void onLoadFailed() {
                            showCoinFailed();
                            bannerPager.setAutoScroll(5000);
                        }

                        // Whatever happened with the ad, closing it restores the green receive
                        // button and auto-scroll.
                        @Override
                        public void onDismiss() {
                            showCoinReceive();
                            bannerPager.setAutoScroll(5000);
                        }
                    }, "Loop Video");
                }
                break;
                case R.id.btn_subscribe_promotion:
                case R.id.btn_subscribe:
                case R.id.cl_subscribe: {
                    params.put("page", "subscribe");
                    FlurryAgent.logEvent("Loop Click", params);
                    Intent intentBilling = new Intent(getContext(), BillingActivity.class);
                    startActivity(intentBilling);
                }
                break;
                case R.id.btn_refresh:
                    params.put("page", "refresh");
                    FlurryAgent.logEvent("Loop Click", params);
                    // Refresh first cancels any ad that has not shown yet, then asks the presenter
                    // for a different locked picture.
                    FlurryAgent.logEvent("Loop Buy" + PrefsStore.getInt("COIN_VALUE") + ":Refresh");
                    AdManager.getInstance().cancelShow();
                    presenter.pickNextLocked();
                    break;
                case R.id.cl_ad:
                case R.id.btn_download:
                    params.put("page", "ad");
                    FlurryAgent.logEvent("Loop Click", params);
                    // Opens the store page for a fixed package through openStore, which falls back
                    // to a browser.
                    openStore("com.cross.stitch.sandbox.crossstitchworld.crossstitch");
                    break;
                case R.id.iv_unlock:
                case R.id.btn_unlock:
                    // The click does nothing until the presenter has supplied a picture through
                    // setCurrentMeta.
                    if (currentMeta != null) {
                        params.put("page", "unlock");
                        FlurryAgent.logEvent("Loop Click", params);
                        // Copied to pendingMeta because the ad callbacks below run later and must
                        // buy this picture even if currentMeta changes meanwhile.
                        pendingMeta = currentMeta;
                        presenter.openMeta(pendingMeta,"loop");
                        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                            final int coinValue = PrefsStore.getInt("COIN_VALUE");
                            Map<String, String> map = new HashMap<>();
                            // unlockMeta's boolean decides the path and the analytics flag; for a
                            // rank of 30, true logs "30enough" and false logs "30not" and starts a
                            // rewarded ad.
                            if (presenter.unlockMeta(currentMeta,"loop")) {
                                map.put("flag", currentMeta.getRank() + "enough");
                                // 已经有足够的金币
                            } else {
                                map.put("flag", currentMeta.getRank() + "not");
                                // Not enough coins: the same pending-ad steps as the coin page
                                // follow, with a spinner in place of the unlock button and
                                // auto-scroll stopped until the ad ends.
                                adPending = true;
                                showUnlockProgress();
                                bannerPager.disableAutoScroll();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).cancelAdRequests();
                                }
                                AdManager.getInstance().show(new AdCallbackAdapter() {
                                    @Override
                                    public void onRewarded() {
                                        FlurryAgent.logEvent("Loop Buy" + coinValue + ":Get Coins success");
                                        // On reward, buyLoopMeta gets the reward amount and the
                                        // picture's rank as its price, so the presenter can add
                                        // and spend coins in one step.
                                        int coinReward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                                        presenter.buyLoopMeta(pendingMeta, coinReward, pendingMeta.getRank());
                                    }

                                    @Override
                                    public void onAdReady() {
                                        adPending = false;
                                        FlurryAgent.logEvent("Loop Buy" + coinValue + ":Show Inter Ad");
                                    }

                                    @Override
                                    public void onAdStarted() {

                                        adPending = false;
                                        FlurryAgent.logEvent("Loop Buy" + coinValue + ":Show Rewarded Ad");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        FlurryAgent.logEvent("Loop Buy" + coinValue + ":Finish Rewarded Ad");
                                    }

                                    @Override
                                    public void onNotShown() {

                                        FlurryAgent.logEvent("Loop Buy" + coinValue + ":Cancel Rewarded Ad");
                                    }

                                    @Override
                                    public void onLoadFailed() {
                                        showUnlockFailed();
                                        bannerPager.setAutoScroll(5000);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        showUnlockButton();
                                        bannerPager.setAutoScroll(5000);
                                    }
                                }, "Click buy");
                                // Logged right after the ad request is made, before any callback
                                // has run.
                                FlurryAgent.logEvent("Loop Buy" + coinValue + ":Click Buy", map);
                            }
                        } else {
                            // Subscribers skip coins and ads and go straight to coloring, tagged
                            // as coming from "loop".
                            openColoringFrom(pendingMeta,"loop");
                        }
                    }

                    break;
            }

        }
    };
    private UltraViewPager bannerPager;
    private PageViewAdapter pagerDataSource;
    private List<View> bannerViews;
    /**
     * True from a banner ad click until the ad reports ready or started; while true, any page
     * change, hide or stop cancels the ad and resets the buttons.
     */
    private boolean adPending;

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the spinner takes its place without
     * the page layout shifting; nothing happens if the coin page was never built.
     */
    private void showCoinProgress() {
        if (coinButtonLayout != null && coinProgressBar != null) {
            coinButtonLayout.setVisibility(View.INVISIBLE);
            coinProgressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns the unlock button red with the failed text and hides the star and price;
     * showUnlockButton reverses every one of these changes.
     */
    private void showUnlockFailed() {
        if (btnUnlock != null && unlockProgressBar != null) {
            btnUnlock.setVisibility(View.VISIBLE);
            btnUnlock.setBackgroundResource(R.drawable.bg_loop_btn_red);
            unlockStar.setVisibility(View.GONE);
            tvCoinCost.setVisibility(View.GONE);
            tvUnlock.setText(R.string.import_dialog_btn_sub_text2_failed);
            unlockProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showUnlockProgress() {
        if (btnUnlock != null && unlockProgressBar != null) {
            btnUnlock.setVisibility(View.INVISIBLE);
            unlockProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new RewardDialog with the current import cost and returns true only when it was
     * actually shown; it returns false early while a previous one is still showing.
     */
    private boolean showImportDialog() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return false;
        }
        final int coinValue = PrefsStore.getInt("COIN_VALUE");
        int coinCost = PrefsStore.getInt("IMPORT_COIN_COST");

        // The dialog cost is read from PrefsStore each time, so a changed IMPORT_COIN_COST takes
        // effect the next time the dialog opens.
        rewardDialog = new RewardDialog(getContext(), 1, coinCost);
        rewardDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                // Subscribe
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Click Subscribe");
                Intent intent = new Intent(getContext(), BillingActivity.class);
                getContext().startActivity(intent);
                dismissDialog(rewardDialog);

            }

            @Override
            public void onBuyClick() {
                // Buy
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).cancelAdRequests();
                }
                // The import price is part of the analytics flag, for example a cost of 20 logs
                // "20enough" or "20not".
                final String priceFlag = "" + PrefsStore.getInt("IMPORT_COIN_COST");
                String flag;
                // payImportCost returning true logs "enough" and starts no ad; false starts a
                // rewarded ad with the dialog in its loading state.
                if (presenter.payImportCost()) {
                    flag = priceFlag + "enough";
                } else {
                    flag = priceFlag + "not";
                    rewardDialog.setLoading(true);
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onRewarded() {
                            int coinReward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            int importCost = PrefsStore.getInt("IMPORT_COIN_COST");
                            // The reward and the import cost are passed together, so the presenter
                            // can credit and charge in one call.
                            presenter.payCoins(coinReward, importCost);
                        }

                        @Override
                        public void onLoadFailed() {
                            rewardDialog.showAdLoadFailed();
                        }

                        @Override
                        public void onDismiss() {
                            // Loading ends on dismiss whether or not the reward was earned.
                            rewardDialog.setLoading(false);
                        }
                    }, "Click buy");
                }
                Map<String, String> map = new HashMap<>();
                map.put("flag", flag);
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Click buy", map);
            }

        });
        // Removes the floating coin that the import click attached to this dialog, whether the
        // dialog closed through a button or a cancel.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeFloatingCoin();
                }
            }
        });
        // Only a cancel (back press or tap outside) logs the Cancel event; button-driven
        // dismissals do not.
        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Cancel");
            }
        });
        rewardDialog.show();
        FlurryAgent.logEvent("Import Dialog" + coinValue + ":Show");
        return true;
    }

    /**
     * Code 101 comes back from the billing screen opened for a subscriber-only picture, and code
     * 102 from the camera import.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // The subscription flag is read again after billing returns: a new subscriber opens
            // the picture at once, and anyone else gets the coin unlock dialog for it.
            if (pendingMeta != null) {
                if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    openColoringFrom(pendingMeta,"library");
                } else {
                    showUnlockDialog(pendingMeta);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFloatingCoin(unlockDialog, "Unlock Dialog");
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The imported picture's name from the camera result is handed to the
                    // presenter's search.
                    String picName = data.getStringExtra("KEY_PICNAME");
                    presenter.search(picName);
                    CoinManager.getInstance().getCoins();
                    PrefsStore.getInt("IMPORT_COIN_COST");
                    // After a successful import the list is no longer empty, so the cost badge
                    // appears for the next import; onImportListEmptyEvent hides it again.
                    importStar.setVisibility(View.VISIBLE);
                    importCoinCost.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The event's max value is used as the current coin balance; with a rank of 30 and a balance
     * of 20, the "need more coins" text and the ad icon are shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinUpdateEvent(ProgressState event) {
        int coinCount = event.getMax();
        if (currentMeta != null && tvNeedMoreCoin != null) {
            tvNeedMoreCoin.setVisibility(coinCount >= currentMeta.getRank() ? View.GONE : View.VISIBLE);
            ivAd.setVisibility(coinCount < currentMeta.getRank() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Coloring progress events are passed to the presenter, which can then ask for a single item
     * to be redrawn through updateCatagoryItem.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColoredEvent(MetaPosition coloredEvent) {
        presenter.onMetaChanged(coloredEvent);
    }

    /**
     * The presenter must exist before onCreateView, whose listeners and banner clicks call it;
     * EventBus registration stays in effect until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LibraryPresenterImpl(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The root view is inflated only once and kept, so returning to this fragment reuses the same
     * banner, adapter and listeners instead of building them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_library, null);
            ButterKnife.bind(this, rootView);
            setupRecyclerView();
            bindListeners();
        }
        return rootView;
    }

    /**
     * Unregisters from EventBus to pair with onCreate and dismisses both dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissDialog(unlockDialog);
        dismissDialog(rewardDialog);
    }

    /**
     * Only hiding matters: an ad that has not started yet is cancelled and both banner buttons
     * return to their idle states.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (adPending) {
                adPending = false;
                AdManager.getInstance().cancelShow();
                showCoinReceive();
                showUnlockButton();
                bannerPager.setAutoScroll(5000);
            }
        }
    }

    /**
     * Sent when no imports remain, so the cost badge on the import page is hidden and the next
     * import is free.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportListEmptyEvent(SpacerItem event) {
        importStar.setVisibility(View.GONE);
        importCoinCost.setVisibility(View.GONE);
    }

    /**
     * Switches the subscribe page between its normal and promotion groups and backgrounds; the
     * promotion text is filled only when MainActivity holds both a price and a week count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromotionEvent(FlagHolder event) {
        if (event.isEnabled()) {
            subscribeView.findViewById(R.id.group_normal).setVisibility(View.GONE);
            subscribeView.findViewById(R.id.group_promotion).setVisibility(View.VISIBLE);
            subscribeView.findViewById(R.id.iv_bg).setBackgroundResource(R.mipmap.bg_loop_subscribe_promotion);
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                if (!TextUtils.isEmpty(activity.promotionPrice) && !TextUtils.isEmpty(activity.promotionWeeks)) {
                    String promotionPrice = activity.promotionPrice;
                    String promotionWeeks = activity.promotionWeeks;
                    String content = getString(R.string.billing_weeks_promotion, promotionWeeks, promotionPrice);
                    promotionPriceView.setText(content);
                }
            }
        } else {
            subscribeView.findViewById(R.id.group_normal).setVisibility(View.VISIBLE);
            subscribeView.findViewById(R.id.group_promotion).setVisibility(View.GONE);
            subscribeView.findViewById(R.id.iv_bg).setBackgroundResource(R.mipmap.bg_loop_subscribe);
        }
        // The pager is refreshed so the changed subscribe page is drawn again.
        bannerPager.refresh();
    }

    /**
     * Same cancellation as onHiddenChanged, so an ad that has not started is not shown after the
     * screen has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adPending) {
            adPending = false;
            AdManager.getInstance().cancelShow();
            showCoinReceive();
            showUnlockButton();
            bannerPager.setAutoScroll(5000);
        }
    }

    /**
     * Unlocks that happen elsewhere reach the presenter through this event, so the library can
     * mark the picture as unlocked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockEvent(MetaWrapper unlockEvent) {
        presenter.markUnlocked(unlockEvent.getMeta());
    }

    /**
     * Like showImportDialog, but it always replaces unlockDialog, and the price is the picture's
     * rank instead of the import cost.
     */
    private void showUnlockDialog(final Meta meta) {
        final int coinValue = PrefsStore.getInt("COIN_VALUE");
        unlockDialog = new UnlockDialog(getContext(), meta);
        unlockDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                // Subscribe
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Click Subscribe");
                Intent intent = new Intent(getContext(), BillingActivity.class);
                getContext().startActivity(intent);
                dismissDialog(unlockDialog);

            }

            @Override
            public void onBuyClick() {
                // Buy
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).cancelAdRequests();
                }
                // With a rank of 60 the flag becomes "60enough" or "60not", depending on
                // unlockMeta.
                final String priceFlag = "" + meta.getRank();
                String flag;
                if (presenter.unlockMeta(meta,"library")) {
                    flag = priceFlag + "enough";
                } else {
                    flag = priceFlag + "not";
                    unlockDialog.setLoading(true);
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onRewarded() {
                            int coinReward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            // The picture is captured as a final parameter, so the reward buys the
                            // picture the dialog was opened for.
                            presenter.buyMeta(meta, coinReward, meta.getRank());
                        }

                        @Override
                        public void onLoadFailed() {
                            unlockDialog.showAdLoadFailed();
                        }

                        @Override
                        public void onDismiss() {
                            unlockDialog.setLoading(false);
                        }
                    }, "Click buy");
                }
                Map<String, String> map = new HashMap<>();
                map.put("flag", flag);
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Click buy", map);
            }

        });
        // Removes the floating coin that onActivityResult added for this dialog.
        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeFloatingCoin();
                }
            }
        });
        unlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Cancel");
            }
        });
        unlockDialog.show();
        FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Show");
    }

    /**
     * Builds the banner pages in a fixed order: subscribe, seasonal, coin, unlock, import and
     * download, where subscribe and unlock appear only for non-subscribers and seasonal only
     * inside its date window. It then wraps them in an UltraViewPager placed as the adapter's
     * header.
     */
    private void setupBanner() {
        bannerViews = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(); // 当前日期
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pixel.ttf");
        // Subscribers get no subscribe page, so subscribeView and promotionPriceView stay null for
        // them.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            subscribeView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_subscribe, null);
            // A promotion count above zero shows the promotion group, and otherwise the normal
            // one; onPromotionEvent can switch between them later.
            int promotionLeft = PrefsStore.getInt("REST_OF_PROMOTION_COUNT");
            if (promotionLeft > 0) {
                subscribeView.findViewById(R.id.group_promotion).setVisibility(View.VISIBLE);
                subscribeView.findViewById(R.id.iv_bg).setBackgroundResource(R.mipmap.bg_loop_subscribe_promotion);
            } else {
                subscribeView.findViewById(R.id.group_normal).setVisibility(View.VISIBLE);
                subscribeView.findViewById(R.id.iv_bg).setBackgroundResource(R.mipmap.bg_loop_subscribe);
            }
            promotionPriceView = subscribeView.findViewById(R.id.tv_promotion_price);
            // Uses the price and weeks held by an earlier setPromotionText call, if it ran before
            // this page was built.
            if (!TextUtils.isEmpty(promotionPrice) && !TextUtils.isEmpty(promotionWeeks)) {
                String content = getString(R.string.billing_weeks_promotion, promotionWeeks, promotionPrice);
                promotionPriceView.setText(content);
            }
            subscribeView.setOnClickListener(clickListener);
            View btnSubscribe = subscribeView.findViewById(R.id.btn_subscribe);
            View btnSubscribePromotion = subscribeView.findViewById(R.id.btn_subscribe_promotion);
            btnSubscribe.setOnClickListener(clickListener);
            btnSubscribePromotion.setOnClickListener(clickListener);
            bannerViews.add(subscribeView);
        }
        // The month and day checks span the end of June into July, so the seasonal page appears
        // only when setupBanner runs inside that window.
        if (calendar.get(Calendar.MONTH) == Calendar.JUNE && calendar.get(Calendar.DAY_OF_MONTH) >= 29 // 6月29号以后
                || calendar.get(Calendar.MONTH) == Calendar.JULY && calendar.get(Calendar.DAY_OF_MONTH) <= 30) {// 7月30号以前
            worldcupView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_worldcup, null);
            View btnWorldCup = worldcupView.findViewById(R.id.btn_worldcup);
            worldcupView.setOnClickListener(clickListener);
            btnWorldCup.setOnClickListener(clickListener);
            bannerViews.add(worldcupView);
        }
        // The coin page is added for every user; its label shows the LOOP_COIN_REWARD that a click
        // grants after a rewarded ad.
        coinView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_coin, null);
        TextView tvCoin = coinView.findViewById(R.id.tv_coin);
        tvCoin.setTypeface(typeface);
        tvCoin.setText(PrefsStore.getInt("LOOP_COIN_REWARD") + "");
        coinView.setOnClickListener(clickListener);
        coinButtonLayout = coinView.findViewById(R.id.rl_get_coin);
        coinProgressBar = coinView.findViewById(R.id.progress_bar);
        tvReceive = coinView.findViewById(R.id.tv_receive);
        coinButtonLayout.setOnClickListener(clickListener);
        bannerViews.add(coinView);
        // The unlock page and all its child view fields exist only for non-subscribers;
        // updateUnlockView and the show helpers check for null, so for subscribers they do
        // nothing.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            unlockView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_unlock, null);
            ivUnlock = unlockView.findViewById(R.id.iv_unlock);
            unlockProgressBar = unlockView.findViewById(R.id.progress_bar);
            btnUnlock = unlockView.findViewById(R.id.btn_unlock);
            unlockStar = unlockView.findViewById(R.id.iv_star);
            tvCoinCost = unlockView.findViewById(R.id.tv_coin_cost);
            tvCoinCost.setTypeface(typeface);
            tvUnlock = unlockView.findViewById(R.id.tv_unlock);
            ivAd = unlockView.findViewById(R.id.iv_ad);
            View btnRefresh = unlockView.findViewById(R.id.btn_refresh);
            ivLock30 = unlockView.findViewById(R.id.iv_lock_30);
            ivLock60 = unlockView.findViewById(R.id.iv_lock_60);
            tvNeedMoreCoin = unlockView.findViewById(R.id.tv_need_more_coin);
            ivUnlock.setOnClickListener(clickListener);
            btnUnlock.setOnClickListener(clickListener);
            btnRefresh.setOnClickListener(clickListener);
            // A picture supplied before the banner was built is shown on the page right away.
            if (currentMeta != null) {
                updateUnlockView(currentMeta);
            }
            bannerViews.add(unlockView);
        }
        importView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_import, null);
        View btnImport = importView.findViewById(R.id.btn_import);
        importStar = importView.findViewById(R.id.iv_star);
        importCoinCost = importView.findViewById(R.id.tv_coin_cost);
        CoinManager.getInstance().getCoins();
        int coinCost = PrefsStore.getInt("IMPORT_COIN_COST");
        File importDir = ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
        String[] importFiles = importDir.list();
        // The import cost badge is hidden for subscribers and when the import directory is empty,
        // which matches the free-import check in the click listener.
        if (PrefsStore.getBoolean("HAS_SUBSCRIBED") || importFiles.length == 0) {
            importStar.setVisibility(View.GONE);
            importCoinCost.setVisibility(View.GONE);
        }
        importCoinCost.setText("" + coinCost);
        importCoinCost.setTypeface(typeface);
        importView.setOnClickListener(clickListener);
        btnImport.setOnClickListener(clickListener);
        bannerViews.add(importView);
        downloadView = LayoutInflater.from(getContext()).inflate(R.layout.view_loop_ad, null);
        View btnDownload = downloadView.findViewById(R.id.btn_download);
        downloadView.setOnClickListener(clickListener);
        btnDownload.setOnClickListener(clickListener);
        bannerViews.add(downloadView);


        // Because coin, import and download pages are always added, the list holds at least three
        // pages, so the size check below always turns on the infinite loop.
        pagerDataSource = new PageViewAdapter(bannerViews);
        bannerPager = new UltraViewPager(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtils.dpToPx(6);
        layoutParams.rightMargin = DensityUtils.dpToPx(6);
        layoutParams.topMargin = DensityUtils.dpToPx(5);
        layoutParams.bottomMargin = DensityUtils.dpToPx(5);
        bannerPager.setLayoutParams(layoutParams);
        bannerPager.setClipToPadding(false);
        bannerPager.setClipChildren(false);
        if (bannerViews.size() > 1) {
            bannerPager.setInfiniteLoop(true);
        }
        bannerPager.setRatio(2.1830065F);
        // Auto-scroll every 5000 ms; the ad flows stop it while a request is pending and then
        // restart it with the same interval.
        bannerPager.setAutoScroll(5000);
        bannerPager.initIndicator();
        bannerPager.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusResId(R.mipmap.dot_selected)
                .setNormalResId(R.mipmap.dot_unselected)
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setMargin(0, 0, 0, DensityUtils.dpToPx(10))
                .build();
        // The adapter is set before setCurrentItem(0), so the pager opens on the first page in the
        // list.
        bannerPager.setAdapter(pagerDataSource);
        bannerPager.setCurrentItem(0);
        // The banner becomes the list header, so it scrolls with the categories.
        catagoryAdapter.addHeaderView(bannerPager);
        // After addHeaderView the pager sits in the adapter's header container; that container's
        // clipping is also turned off so content can draw beyond the pager's bounds.
        ViewGroup parent = (ViewGroup) bannerPager.getParent();
        parent.setClipToPadding(false);
        parent.setClipChildren(false);
    }

    /**
     * Must run after setupRecyclerView, since it uses both the adapter and the bannerPager built
     * there.
     */
    private void bindListeners() {
        catagoryAdapter.setListener(new CategoryAdapter.CategoryListener() {
            @Override
            public void onItemClicked(BaseQuickAdapter adapter, int catagoryIndex, int position) {
                Logger.log("catagoryIndex:" + catagoryIndex + " position:" + position);
                // The category index picks the Catagory from the adapter's data, and the position
                // picks the Meta inside it.
                Meta meta = ((Catagory) adapter.getData().get(catagoryIndex)).getMetas().get(position);
                presenter.openMeta(meta,"library");
                // Saved so a return from billing with code 101 knows which picture to open or
                // unlock.
                pendingMeta = meta;
                if (meta.isSelected() && !PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    // 图片需要订阅才能打开
                    Intent intent = new Intent(getContext(), BillingActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    // Any exception from this call is only printed, so opening the coloring screen
                    // still goes ahead.
                    try {
                        c.i.b_2.c().a(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openColoringFrom(meta,"library");
                    // Non-subscribers also trigger AdManager.isInterReady(1) after the coloring
                    // screen has been started.
                    if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                        AdManager.getInstance().isInterReady(1);
                    }
                }
            }

            @Override
            public void onMoreClicked(int catagoryIndex, int firstVisiblePosition) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateCatagoryIndex(catagoryIndex, firstVisiblePosition);
                }
            }
        });
        // Any page change, including one made by auto-scroll, cancels an ad that has not started;
        // this is why the ad flows stop auto-scroll first.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adPending) {
                    adPending = false;
                    AdManager.getInstance().cancelShow();
                    showCoinReceive();
                    showUnlockButton();
                    bannerPager.setAutoScroll(5000);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The banner is added as a header before the adapter is attached to the RecyclerView.
     */
    private void setupRecyclerView() {
        mRvLibrary.setLayoutManager(new LinearLayoutManager(getContext()));
        catagoryAdapter = new CategoryAdapter(R.layout.item_catagory_list, new ArrayList<>());
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_library_empty, null);
        catagoryAdapter.setEmptyView(emptyView);
        setupBanner();
        mRvLibrary.setAdapter(catagoryAdapter);
    }

    /**
     * Arguments are an empty Bundle; the fragment reads none of them.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Coin-page counterpart of showUnlockFailed: the red background and failed text stay until
     * showCoinReceive restores them.
     */
    private void showCoinFailed() {
        if (coinButtonLayout != null && coinProgressBar != null) {
            coinButtonLayout.setVisibility(View.VISIBLE);
            coinProgressBar.setVisibility(View.INVISIBLE);
            coinButtonLayout.setBackgroundResource(R.drawable.bg_loop_btn_red);
            tvReceive.setText(R.string.import_dialog_btn_sub_text2_failed);
        }
    }

    /**
     * Redraws a single picture inside a category row instead of the whole list.
     */
    @Override
    public void updateCatagoryItem(int catagoryIndex, int position) {
        catagoryAdapter.notifyChildItemChanged(catagoryIndex, position);
    }

    /**
     * Stores the picture for later clicks and coin events, then redraws the unlock page for it.
     */
    @Override
    public void setCurrentMeta(Meta meta) {
        currentMeta = meta;
        updateUnlockView(currentMeta);
    }

    /**
     * Returns early until the fragment is attached and the unlock page exists; when it runs, it
     * resets the button and shows the picture's cover, price and lock badge.
     */
    public void updateUnlockView(Meta meta) {
        if (getContext() == null || getActivity() == null || ivUnlock == null) {
            return;
        }
        showUnlockButton();
        // The cover goes through CoverTransformation, and both Glide caches are skipped, so each
        // call draws the cover again instead of reusing a cached bitmap.
        CoverTransformation transformation = new CoverTransformation(getContext(), meta.getName(), "library");
        GlideHelper.getRequestManager(getContext()).load("library:" + meta.getName()).transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.bitmapTransform(transformation)).into(ivUnlock);
        int price = meta.getRank();
        tvCoinCost.setText(price + "");
        // The rank is also the price; a lock badge shows only for a rank of exactly 30 or 60, so
        // any other rank shows neither.
        ivLock30.setVisibility(meta.getRank() == 30 ? View.VISIBLE : View.GONE);
        ivLock60.setVisibility(meta.getRank() == 60 ? View.VISIBLE : View.GONE);
        // Uses the same rule as onCoinUpdateEvent: with 45 coins and a price of 60, both the "need
        // more coins" text and the ad icon are visible.
        tvNeedMoreCoin.setVisibility(CoinManager.getInstance().getCoins() >= price ? View.GONE : View.VISIBLE);
        ivAd.setVisibility(CoinManager.getInstance().getCoins() >= price ? View.GONE : View.VISIBLE);
    }

    /**
     * Idle state of the coin button (green, receive text, spinner hidden); it is used after an ad
     * is dismissed or cancelled.
     */
    public void showCoinReceive() {
        if (coinButtonLayout != null && coinProgressBar != null) {
            coinButtonLayout.setVisibility(View.VISIBLE);
            coinProgressBar.setVisibility(View.INVISIBLE);
            coinButtonLayout.setBackgroundResource(R.drawable.bg_loop_btn_green);
            tvReceive.setText(R.string.get_coin_dialog_receive);
        }
    }

    /**
     * Idle state of the unlock button; it undoes both showUnlockProgress and showUnlockFailed.
     */
    public void showUnlockButton() {
        if (btnUnlock != null && unlockProgressBar != null) {
            btnUnlock.setVisibility(View.VISIBLE);
            btnUnlock.setBackgroundResource(R.drawable.bg_loop_btn_green);
            unlockStar.setVisibility(View.VISIBLE);
            tvCoinCost.setVisibility(View.VISIBLE);
            tvUnlock.setText(R.string.loop_unlock_button_buy);
            unlockProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets the presenter show short messages by resource id.
     */
    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens coloring for an imported picture, always tagged as coming from "loop"; non-subscribers
     * then trigger AdManager.isInterReady(1).
     */
    @Override
    public void openColoring(Meta meta) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "import");
        intent.putExtra("KEY_FROM_WHERE", "loop");
        startActivity(intent);
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            AdManager.getInstance().isInterReady(1);
        }
    }

    /**
     * Tries the Play Store app first; if no activity handles that intent, it tries the web page,
     * and if nothing handles that either, it shows a toast.
     */
    private void openStore(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // queryIntentActivities checks for a handler before starting, so startActivity is never
        // called with an intent that nothing can handle.
        if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA).size() > 0) {
            startActivity(intent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (getContext().getPackageManager().queryIntentActivities(browserIntent, PackageManager.GET_META_DATA).size() > 0) {
                startActivity(browserIntent);
            } else {
                Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the presenter start the camera import with the same request code 102 as the import
     * click.
     */
    @Override
    public void openCamera() {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        startActivityForResult(intent, 102);
    }

    /**
     * Called by the presenter to close the import dialog, for example once payment has gone
     * through.
     */
    @Override
    public void onImportDialogClick() {
        dismissDialog(rewardDialog);
    }

    /**
     * Unlike openColoring, the type is "library" and the caller chooses the source tag, such as
     * "loop" or "library".
     */
    @Override
    public void openColoringFrom(Meta meta, String fromWhere) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "library");
        intent.putExtra("KEY_FROM_WHERE", fromWhere);
        startActivity(intent);
    }

    /**
     * Plays MainActivity's coin animation for coins the presenter has credited, if the fragment is
     * still attached.
     */
    @Override
    public void showCoinEarned(int coins) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showGetCoinAnim(coins);
        }
    }

    /**
     * Called by the presenter to close the unlock dialog.
     */
    @Override
    public void onUnlockDialogClick() {
        dismissDialog(unlockDialog);
    }

    /**
     * Safe to call at any time: the values are always stored, and the text is updated at once only
     * if the subscribe page already exists.
     */
    public void setPromotionText(String promotionPrice, String promotionWeeks) {
        this.promotionPrice = promotionPrice;
        this.promotionWeeks = promotionWeeks;
        if (promotionPriceView != null) {
            String content = getString(R.string.billing_weeks_promotion, promotionWeeks, promotionPrice);
            promotionPriceView.setText(content);
        }
    }

    /**
     * The presenter gets the list first so its lookups match what the adapter then shows.
     */
    public void setCatagories(List<Catagory> newCatagories, List<String> order) {
        this.catagories = newCatagories;
        presenter.setCategories(this.catagories);
        catagoryAdapter.setNewData(catagories);
    }

}
