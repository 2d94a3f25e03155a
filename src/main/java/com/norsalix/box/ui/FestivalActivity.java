/*
 * Shows one festival page of coloring pictures in a grid and decides what a tap does. Subscribers
 * and unlocked pictures open the coloring screen. A locked picture on the "worldcup" page spends a
 * stored free unlock, or else opens a FestivalDialog offering a subscription or a coin purchase.
 * FestivalPresenter loads the page from the intent's asset and page names and drives the screen
 * through the MetaListView callbacks. Rewarded ads top up coins from the title-bar CoinView, or
 * from a floating copy added to the window manager while the dialog is up. Earned coins fly in on
 * a star-trail overlay.
 */
package com.norsalix.box.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flurry.android.FlurryAgent;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.FestivalMapAdapter;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.presenter.ColoringListener;
import com.norsalix.box.presenter.FestivalPresenter;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.MetaListView;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.StarTrailView;
import com.norsalix.box.widgets.dialog.FestivalDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class FestivalActivity extends BaseActivity implements MetaListView {

    @BindView(R.id.rv_festival)
    RecyclerView mRvFestival;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view_coin)
    CoinView mCoinView;

    private FestivalMapAdapter adapter;
    private ColoringListener presenter;
    private String assetName, pageName;
    private List<Meta> metas;
    /**
     * True from a title-bar coin click until the ad reports ready or started; onStop uses it to
     * cancel a show still pending when the activity leaves the foreground.
     */
    private boolean awaitingReward;
    /**
     * Last tapped picture; onActivityResult reopens it after a subscription purchase, and the
     * worldcup free unlock hands it to unlockMeta.
     */
    private Meta selectedMeta;
    /**
     * Dialog for the most recent locked tap; replaced on each showFestivalDialog call and reached
     * from the buy flow's ad callbacks.
     */
    private FestivalDialog festivalDialog;

    /**
     * Twenty number badges indexed by grid position; the adapter draws them on the cells and the
     * dialog shows the one for the tapped position.
     */
    private int[] numberIcons = new int[]{
            R.mipmap.number_1, R.mipmap.number_2, R.mipmap.number_3, R.mipmap.number_4,
            R.mipmap.number_5, R.mipmap.number_6, R.mipmap.number_7, R.mipmap.number_8,
            R.mipmap.number_9, R.mipmap.number_10, R.mipmap.number_11, R.mipmap.number_12,
            R.mipmap.number_13, R.mipmap.number_14, R.mipmap.number_15, R.mipmap.number_16,
            R.mipmap.number_17, R.mipmap.number_18, R.mipmap.number_19, R.mipmap.number_20
    };
    /**
     * Copy of the coin counter added straight to the window manager above the festival dialog;
     * non-null from showCoinView until removeFloatingCoinView, and getParent() tells whether the
     * posted add has actually happened.
     */
    private CoinView floatingCoinView;
    /**
     * Full-screen overlay for the coin animation; non-null only between its creation in
     * showStarAnim and removeStarAnimView.
     */
    private StarTrailView starAnimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            assetName = intent.getStringExtra("KEY_ASSET_NAME");
            pageName = intent.getStringExtra("KEY_PAGE_NAME");
        }
        // Registered before the first load so MetaPosition events reach onColoredEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Must run before setupItemClickListener, which attaches to the adapter created here.
        setupRecyclerView();
        setupItemClickListener();
        presenter = new FestivalPresenter(this);
        presenter.load(assetName, pageName);
    }

    private void setupItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Logged for every tap, before the lock check.
                presenter.logOpen(position);
                Meta meta = (Meta) adapter.getData().get(position);
                selectedMeta = meta;
                // A picture counts as locked when isSelected() is true; subscribers skip the lock
                // and take the else branch.
                if (meta.isSelected() && !PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    // Only the worldcup page handles a locked tap in this branch; for other pages
                    // the tap ends after the log call.
                    if (pageName.equals("worldcup")) {
                        // Free unlocks default to 3 when never stored: the first three locked taps
                        // take the count 3→2→1→0 and unlock directly, and the fourth finds 0 and
                        // opens the dialog.
                        int count = PrefsStore.getInt("WORLDCUP_PIC_FREE_COUNT", 3);
                        if (count > 0) {
                            count--;
                            PrefsStore.putInt("WORLDCUP_PIC_FREE_COUNT", count);
                            unlockMeta(selectedMeta);
                        } else {
                            // The floating counter is positioned against this dialog's window, and
                            // resetLoadingState then clears any ad request still spinning from
                            // before.
                            showFestivalDialog(meta, position);
                            showCoinView(festivalDialog);
                            resetLoadingState();
                        }
                    }
                } else {
                    // Any exception from this call is printed and swallowed, so the coloring
                    // screen still opens.
                    try {
                        c.i.b_2.c().a(FestivalActivity.this);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    startColoring(meta);
                    if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                        com.norsalix.box.manager.AdManager.getInstance().isInterReady(1);
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Three columns on large screens, two otherwise.
        if (ScreenUtils.isLargeScreen()) {
            mRvFestival.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            mRvFestival.setLayoutManager(new GridLayoutManager(this, 2));
        }
        // Starts with no data, so the empty view shows until setMetas supplies the presenter's
        // list.
        adapter = new FestivalMapAdapter(null, numberIcons);
        View empty = LayoutInflater.from(this).inflate(R.layout.view_library_empty, null);
        adapter.setEmptyView(empty);
        mRvFestival.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_festival;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 100, the last tapped picture opens only if the user is now subscribed;
        // the page then reloads with every picture unlocked.
        if (requestCode == 100 && selectedMeta != null) {
            if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                startColoring(selectedMeta);
                presenter.load(assetName, pageName);
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.view_coin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view_coin:
                // The loading flag doubles as a guard: taps while an ad request is pending start
                // no second request.
                if (!mCoinView.isLoading()) {
                    awaitingReward = true;
                    mCoinView.setLoading(true);
                    // Read once here; every log in the callbacks below reuses this value and the
                    // same param map.
                    int coinValue = PrefsStore.getInt("COIN_VALUE");
                    Map<String, String> param = new HashMap<>();
                    param.put("where", "Festival");
                    // Day tag counts from first launch starting at 1: when daysBetween gives 0 the
                    // tag is DAY1, and 6 gives DAY7.
                    param.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                    FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Click Rewarded", param);
                    com.norsalix.box.manager.AdManager.getInstance().show(new AdCallbackAdapter() {

                        @Override
                        public void onNotShown() {
                            FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Cancel Rewarded Ad", param);
                        }

                        @Override
                        public void onLoadFailed() {
                            // Clears only the spinner; awaitingReward stays set, so onStop still
                            // cancels later.
                            mCoinView.setLoading(false);
                        }

                        @Override
                        public void onAdReady() {
                            FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Show Inter Ad", param);
                            // Either the ready or the started callback ends the wait, so onStop no
                            // longer cancels once the ad is under way.
                            awaitingReward = false;
                            mCoinView.setLoading(false);
                        }

                        @Override
                        public void onRewarded() {
                            FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Get Coins success", param);
                            // false marks a reward earned from the title-bar counter; the dialog's
                            // floating counter passes true.
                            presenter.grantRewardedCoins(false);
                        }

                        @Override
                        public void onAdStarted() {
                            FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Show Rewarded Ad", param);
                            awaitingReward = false;
                            mCoinView.setLoading(false);
                        }

                        @Override
                        public void onAdClosed() {
                            FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Finish Rewarded Ad", param);
                        }
                    }, "Video Button");
                }
                break;
        }
    }

    /**
     * Delivered on the main thread whatever thread posts it, then handed to the presenter
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColoredEvent(MetaPosition event) {
        presenter.onMetaUpdated(event);
    }

    @Override
    public void setCoinCount(int count) {
        mCoinView.setCoinCount(count);
    }

    @Override
    public void refreshItem(int position) {
        // Rebinds only that one cell rather than the whole grid.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setMetas(List<Meta> metas) {
        this.metas = metas;
        // Replaces the adapter's whole list and redraws the grid.
        adapter.setNewData(metas);
    }

    @Override
    public void setTitleText(int textId) {
        mTvTitle.setText(textId);
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void unlockMeta(Meta meta) {
        // Cleared before startColoring so the Meta placed in the intent already reads as unlocked.
        meta.setSelected(false);

        if (pageName.equals("worldcup")) {
            // One increment per unlock made on the worldcup page.
            int count = PrefsStore.getInt("WORLDCUP_PIC_UNLOCK_COUNT");
            PrefsStore.putInt("WORLDCUP_PIC_UNLOCK_COUNT", count + 1);
        }

        startColoring(meta);
        // Runs after the coloring screen has been requested, with the now-unlocked Meta.
        presenter.onUnlocked(meta);
    }

    /**
     * 开始涂色
     */
    @Override
    public void startColoring(Meta meta) {
        // KEY_TYPE is always "library" here and KEY_FROM_WHERE carries the page name, alongside
        // the Meta itself.
        Intent intent = new Intent(this, ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "library");
        intent.putExtra("KEY_FROM_WHERE", pageName);
        startActivity(intent);
    }

    @Override
    public void showCoinAnim(int coin) {
        showStarAnim(coin);
    }

    /**
     * Detaches the floating counter and drops the reference so the next dialog builds a fresh one,
     * then shows the title-bar counter again; does nothing when no floating view exists.
     */
    private void removeFloatingCoinView() {
        if (floatingCoinView != null) {
            com.norsalix.box.manager.AdManager.getInstance().cancelShow();
            getWindowManager().removeView(floatingCoinView);
            floatingCoinView = null;
            mCoinView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any pending ad show and clears loading on both counters, so their click guards
     * accept taps again.
     */
    private void resetLoadingState() {
        com.norsalix.box.manager.AdManager.getInstance().cancelShow();

        mCoinView.setLoading(false);
        if (floatingCoinView != null) {
            floatingCoinView.setLoading(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a title-bar request that has not yet reached ready or started is cancelled; the
        // counters' loading is cleared so they are clickable on return.
        if (awaitingReward) {
            awaitingReward = false;
            com.norsalix.box.manager.AdManager.getInstance().cancelShow();

            mCoinView.setLoading(false);
            if (floatingCoinView != null) {
                floatingCoinView.setLoading(false);
            }
        }
    }

    @Override
    public void redisplayDialog() {
        dismissDialog(festivalDialog);
    }

    /**
     * Flies five stars from screen centre to the star icon of whichever counter is visible. count
     * coins are added to that counter when the first star lands, and the overlay is removed after
     * the last.
     */
    private void showStarAnim(final int count) {
        // The view and its listener are built per animation; the listener captures count from this
        // call, and removeStarAnimView nulls the view so the next call rebuilds both.
        if (starAnimView == null) {
            starAnimView = new StarTrailView(this);
            starAnimView.setOnGetCoinAnimListener(new StarTrailView.StarAnimListener() {
                @Override
                public void onFirstStarDone() {
                    if (floatingCoinView != null && floatingCoinView.getParent() != null) {
                        floatingCoinView.addCoins(count);
                    } else {
                        mCoinView.addCoins(count);
                    }
                }

                @Override
                public void onLastStarDone() {
                    removeStarAnimView();
                }
            });
        }

        // Only one animation runs at a time; a call made while one is attached returns here.
        if (starAnimView.getParent() != null) {
            return;
        }

        // Start square is 50dp centred on screen: at 1080px width and 3x density, size is 150 and
        // x = 540 − 75 = 465.
        float size = DensityUtils.dpToPx(50);
        float x = ScreenUtils.getScreenWidth() / 2 - size / 2;
        float y = ScreenUtils.getScreenHeight() / 2 - size / 2;
        int endX, endY, starWidth;

        // Targets the floating counter only when it is attached; one still waiting for its posted
        // add falls back to the title-bar counter.
        if (floatingCoinView != null && floatingCoinView.getParent() != null) {
            int[] location = floatingCoinView.getStarLocation();
            endX = location[0];
            endY = location[1];
            starWidth = floatingCoinView.getStarWidth();
        } else {
            int[] location = mCoinView.getStarLocation();
            endX = location[0];
            endY = location[1];
            starWidth = mCoinView.getStarWidth();
        }

        WindowManager windowManager = getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not touchable and not focusable, so the full-screen overlay lets touches and keys reach
        // the windows beneath while it plays.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;

        windowManager.addView(starAnimView, params);

        starAnimView.setStarCount(5);
        starAnimView.animateStars(x, y, size, endX, endY, starWidth);
    }

    /**
     * Swaps the title-bar counter for a floating copy above the dialog, so rewarded-ad coins can
     * be earned without closing it.
     */
    private void showCoinView(Dialog dialog) {
        mCoinView.setVisibility(View.GONE);

        if (floatingCoinView == null) {
            floatingCoinView = new CoinView(this);
            floatingCoinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the title-bar counter: a click while loading is ignored.
                    if (!floatingCoinView.isLoading()) {
                        int coinValue = PrefsStore.getInt("COIN_VALUE");
                        Map<String, String> param = new HashMap<>();
                        param.put("where", "Festival Dialog");
                        param.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                        FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Click Rewarded", param);
                        FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Video Button" + coinValue + ":" + "Click Rewarded");
                        floatingCoinView.setLoading(true);
                        com.norsalix.box.manager.AdManager.getInstance().show(new AdCallbackAdapter() {
                            @Override
                            public void onNotShown() {
                                FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Cancell Rewarded Ad", param);
                            }

                            @Override
                            public void onLoadFailed() {
                                floatingCoinView.setLoading(false);
                            }

                            @Override
                            public void onAdReady() {
                                FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Show Inter Ad", param);
                                floatingCoinView.setLoading(false);
                            }

                            @Override
                            public void onRewarded() {
                                FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Get Coins success", param);
                                // Counts coin grants won from the dialog; the pre-increment makes
                                // the stored and logged numbers the same, one above the previous
                                // value.
                                int count = PrefsStore.getInt("FESTIVAL_DIALOG_GET_COIN_BY_REWARDED_AD_COUNT");
                                PrefsStore.putInt("FESTIVAL_DIALOG_GET_COIN_BY_REWARDED_AD_COUNT", ++count);
                                Map<String, String> hashMap = new HashMap<>();
                                hashMap.put("count", "" + count);
                                FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Video Button" + coinValue + ":" + "Get Coins success", hashMap);
                                // true marks a reward earned from inside the festival dialog.
                                presenter.grantRewardedCoins(true);
                            }

                            @Override
                            public void onAdStarted() {
                                FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Show Rewarded Ad", param);
                                floatingCoinView.setLoading(false);
                            }

                            @Override
                            public void onAdClosed() {
                                FlurryAgent.logEvent("Video Button" + coinValue + ":" + "Finish Rewarded Ad", param);
                            }
                        }, "Video Button");
                    }
                }
            });
        }

        // Starts from the title-bar counter's current value.
        floatingCoinView.setCoinCount(mCoinView.getCoinCount());

        // Attaches at most once per floating view, and only when the dialog has a window and decor
        // view to measure against.
        if (floatingCoinView.getParent() == null &&
                dialog != null && dialog.getWindow() != null
                && dialog.getWindow().getDecorView() != null) {
            final View view = dialog.getWindow().getDecorView();

            // Posted to the dialog's decor view so the measurement below runs later on the main
            // thread, after the just-shown dialog has been attached.
            view.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager windowManager = getWindowManager();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    // Focus stays with the dialog but, unlike the star overlay, touches are
                    // accepted so the floating counter remains clickable.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left
                    // corner.
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.format = PixelFormat.RGBA_8888;

                    int[] coinLocation = new int[2];
                    mCoinView.getLocationOnScreen(coinLocation);
                    int[] dialogLocation = new int[2];
                    view.getLocationOnScreen(dialogLocation);

                    params.x = coinLocation[0];
                    // y is the larger of the counter's own top and the dialog's bottom minus 20dp:
                    // with the dialog at 400, 600 tall and 20dp = 60px, the limit is 940, so a
                    // counter at 80 goes to 940 while one at 1000 keeps 1000.
                    if (coinLocation[1] > dialogLocation[1] + view.getHeight() - DensityUtils.dpToPx(20)) {
                        params.y = coinLocation[1];
                    } else {
                        params.y = dialogLocation[1] + view.getHeight() - DensityUtils.dpToPx(20);
                    }

                    mCoinView.setVisibility(View.GONE);
                    windowManager.addView(floatingCoinView, params);
                }
            });
        }
    }

    /**
     * Called from the last-star callback; a no-op once the overlay is gone.
     */
    public void removeStarAnimView() {
        if (starAnimView != null) {
            getWindowManager().removeView(starAnimView);
            starAnimView = null;
        }
    }

    private void showFestivalDialog(final Meta meta, final int position) {
        // Promotion mode is on while any promotion count remains.
        boolean promotion = PrefsStore.getInt("REST_OF_PROMOTION_COUNT") > 0;
        final int coinValue = PrefsStore.getInt("COIN_VALUE");
        // position indexes numberIcons, so it must lie between 0 and 19.
        festivalDialog = new FestivalDialog(this, numberIcons[position], promotion);
        festivalDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Click Subscribe");
                Intent intent = new Intent(FestivalActivity.this, BillingActivity.class);
                // Request code 100 ties the billing result back to onActivityResult.
                startActivityForResult(intent, 100);
            }

            @Override
            public void onBuyClick() {
                StringBuilder sb = new StringBuilder();
                sb.append(meta.getRank());
                // When unlock returns false a rewarded ad is offered instead. The log flag is the
                // rank followed by "enough" or "not", e.g. rank 5 gives 5enough or 5not.
                if (presenter.unlock(meta)) {
                    sb.append("enough");
                } else {
                    sb.append("not");
                    // The dialog shows loading until the ad dismisses; a load failure is reported
                    // inside the dialog.
                    festivalDialog.setLoading(true);
                    com.norsalix.box.manager.AdManager.getInstance().show(new AdCallbackAdapter() {

                        @Override
                        public void onLoadFailed() {
                            festivalDialog.showAdLoadFailed();
                        }


                        @Override
                        public void onRewarded() {
                            // This local coinValue shadows the outer COIN_VALUE: buy receives the
                            // stored rewarded-ad reward together with the picture's rank.
                            int coinValue = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            presenter.buy(meta, coinValue, meta.getRank());
                        }

                        @Override
                        public void onDismiss() {
                            festivalDialog.setLoading(false);
                        }
                    }, "Click buy");
                }
                Map<String, String> map = new HashMap<>();
                map.put("flag", sb.toString());
                FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Click buy", map);
            }
        });


        // Each dismissal cancels any pending ad and removes the floating counter, restoring the
        // title-bar one.
        festivalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                com.norsalix.box.manager.AdManager.getInstance().cancelShow();
                removeFloatingCoinView();
            }
        });

        // Cancel only logs; the cleanup lives in the dismiss listener, which Android also runs
        // after a cancel.
        festivalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Cancel");
            }
        });

        festivalDialog.show();
        FlurryAgent.logEvent("Festival Dialog" + coinValue + ":" + "Show");
    }
}
