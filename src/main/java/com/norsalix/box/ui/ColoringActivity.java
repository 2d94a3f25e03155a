/*
 * Runs the picture-coloring screen. In onCreate it builds a presenter, and the presenter sends
 * back the board, its palette slots and the starting color through the ColoringView callbacks,
 * starting with init. From there the ColoringBoard, the palette RecyclerView and the tool buttons
 * are wired up. Taps and board events go to the presenter, which answers through view methods such
 * as setToolCount, showToolRewardDialog or showCompleteDialog. A Handler carries delayed UI work,
 * including a gift-button check that reschedules itself every five seconds, and EventBus events
 * feed subscription, tool-count, coin and rewarded-ad state back in. Star, confetti and
 * floating-coin overlays are added straight to the WindowManager, so each one is removed again by
 * an explicit call.
 */
package com.norsalix.box.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import q.rorbin.badgeview.Badge;
import app.ad.banner.BannerAdBase;
import app.ad.banner.BannerAdListener;
import com.flurry.android.FlurryAgent;

import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.TemplateAdapter;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.base.BaseAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.Slot;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.NameCount;
import com.norsalix.box.bean.holder.PlaceholderItem;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.bean.holder.ValueHolder;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.ScrollSpeedLayoutManger;
import com.norsalix.box.presenter.ColoringPresenter;
import com.norsalix.box.presenter.ColoringPresenterImpl;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.ColoringView;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.ColorStateView;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.ConfettiView;
import com.norsalix.box.widgets.NumberTileView;
import com.norsalix.box.widgets.PixelTextView;
import com.norsalix.box.widgets.RoundColorView;
import com.norsalix.box.widgets.ScorePopupView;
import com.norsalix.box.widgets.StarTrailView;
import com.norsalix.box.widgets.dialog.CompleteDialog;
import com.norsalix.box.widgets.dialog.PopupDialog;
import com.norsalix.box.widgets.dialog.RewardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Implements ColoringView so the presenter built in onCreate can push state back; onStart and
 * onResume call the presenter, which relies on onCreate having created it first.
 */
public class ColoringActivity extends BaseActivity implements ColoringView {
    private ColoringPresenter presenter;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_rubber)
    ImageView mIvRubber;
    @BindView(R.id.iv_smart_coloring)
    ImageView mIvSmartColoring;
    @BindView(R.id.iv_quick_coloring)
    ImageView mIvQuickColoring;
    @BindView(R.id.iv_complete)
    ImageView mIvComplete;
    @BindView(R.id.iv_protected_coloring)
    ImageView mIvProtectedColoring;
    @BindView(R.id.iv_touch_mode)
    ImageView mIvTouchMode;
    @BindView(R.id.rv_color_list)
    RecyclerView mRvColorList;
    @BindView(R.id.view_color_state)
    ColorStateView mColorStateView;
    @BindView(R.id.view_coin)
    CoinView mCoinView;
    @BindView(R.id.ll_palette_container)
    View mLlPaletteContainer;
    @BindView(R.id.rl_tool_container)
    View mRlToolContainer;
    @BindView(R.id.coloring_board)
    ColoringBoard mColoringBoard;
    @BindView(R.id.tv_gift_coin_count)
    TextView mTvGiftCoinCount;
    @BindView(R.id.iv_gift)
    View mIvGift;
    @BindView(R.id.view_round_color)
    RoundColorView mRoundColorView;
    @BindView(R.id.cl_root)
    View mClRoot;
    @BindView(R.id.fl_ad_container)
    FrameLayout mFlAdContainer;

    /**
     * The adapter and the board share colorList, so setComplete on a Slot shows up in the palette
     * once the item is redrawn.
     */
    private TemplateAdapter colorAdapter;
    private List<Slot> colorList;

    /**
     * Owns every delayed message for this screen; onDestroy clears all of them at once.
     */
    private ColoringHandler handler;
    /**
     * pixelMap.cells is indexed by palette position and supplies the color shown in the state view
     * and in the round color view.
     */
    private Board pixelMap;
    private Backup backup;
    /**
     * True when the starting index is -1 or after the board reports completion; it disables
     * protected coloring and is returned to the caller in returnResult.
     */
    private boolean isComplete;
    /**
     * Passed to ShareActivity with its old value and then set true, so only the first share from
     * this screen sends false.
     */
    private boolean hasClickedComplete;
    /**
     * The four badges and the four tips are only created for users without a subscription, which
     * is why most code checks them for null first.
     */
    private Badge protectedBadge;
    private Badge smartBadge;
    private Badge findColorBadge;
    private Badge quickBadge;
    private ScorePopupView protectedTip;
    private ScorePopupView smartTip;
    private ScorePopupView findColorTip;
    private ScorePopupView quickTip;
    private RewardDialog rewardDialog;
    private CompleteDialog completeDialog;
    private String pictureType;
    private String pictureName;
    private Meta meta;
    /**
     * Set when a rewarded ad is requested for coins and cleared once the ad is ready or started;
     * onStop cancels the request if it is still set.
     */
    private boolean pendingVideo;
    private PopupDialog hintDialog;
    private String fromWhere;
    /**
     * Follows the zoom level in onScaleChanged and is reapplied to the complete icon when a
     * finished picture becomes unfinished again.
     */
    private float toolbarAlpha = 1;
    private PopupWindow tipPopup;
    private ProgressDialog savingDialog;
    /**
     * Non-null and attached only while a reward dialog is open; several methods use getParent() !=
     * null to decide whether stars and coins go to this counter or to the toolbar one.
     */
    private CoinView floatingCoinView;

    private StarTrailView getCoinAnimView;
    private ConfettiView completeAnimView;
    /**
     * Set by the first share for a non-subscriber so that closeActivity skips its own isInterReady
     * call; both calls use the same flag.
     */
    private boolean subscribeRewardGiven;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coloring;
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.ads2.AdManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        app.ads2.AdManager.onResume(this);
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            showBannerAd();
        } else {
            mFlAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * Messages: 0 pulses the complete icon, 1 hides the tool tip,
     * 2 toggles the gift button, 3 closes the coin hint and requests an ad.
     */
    private static class ColoringHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the activity alive; onDestroy also
         * removes every pending message.
         */
        private WeakReference<ColoringActivity> activityRef;

        public ColoringHandler(ColoringActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ColoringActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.pulseCompleteIcon(msg.arg1);
                    break;
                case 1:
                    if (activity.tipPopup != null && activity.tipPopup.isShowing())
                        activity.tipPopup.dismiss();
                    break;
                case 2:
                    // Message 2 is a polling loop: when a rewarded ad is ready and the gift button
                    // is hidden and the coin counter is not loading, the counter is swapped for
                    // the gift button and the show is counted and logged. Without a ready ad the
                    // counter comes back. The message always reschedules itself, so the loop only
                    // stops through removeMessages(2) or onDestroy.
                    if (AdManager.getInstance().isRewardedReady()) {
                        if (activity.mIvGift.getVisibility() != View.VISIBLE && !activity.mCoinView.isLoading()) {
                            PrefsStore.putInt("GIFT_BUTTON_SHOW_COUNT", PrefsStore.getInt("GIFT_BUTTON_SHOW_COUNT") + 1);
                            int value = PrefsStore.getInt("COIN_VALUE");
                            Map<String, String> props = new HashMap<>();
                            props.put("where", "Color");
                            // The day label is daysBetween plus one, so a result of 0 gives DAY1
                            // and a result of 2 gives DAY3.
                            props.put("date", "DAY"+ (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                            FlurryAgent.logEvent("Gift Button" + value + ":Show", props);
                            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                                FlurryAgent.logEvent("First Launch Gift Button:Show 2");
                            }
                            if (DateUtils.isInstalledToday()) {
                                FlurryAgent.logEvent("First Day Gift Button:Show 2");
                            }
                            activity.mCoinView.setVisibility(View.INVISIBLE);
                            activity.mIvGift.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.mCoinView.setVisibility(View.VISIBLE);
                        activity.mIvGift.setVisibility(View.GONE);
                    }
                    sendEmptyMessageDelayed(2, 5000);
                    break;
                case 3:
                    if (activity.hintDialog != null && activity.hintDialog.isShowing())
                        activity.hintDialog.dismiss();
                    // floating is true when the hint came from the floating counter, false for the
                    // toolbar counter.
                    Bundle bundle = msg.getData();
                    boolean floating = bundle.getBoolean("floating");
                    String where = bundle.getString("where");
                    // A hint raised from the floating counter requests the ad with its where
                    // label, while one raised from the toolbar counter uses the plain coin-ad
                    // path.
                    if (floating) {
                        activity.requestCoinAd(where);
                    } else {
                        activity.showRewardedCoinAd();
                    }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the handler and the presenter must exist before the presenter, EventBus
        // events or the gift loop can reach this activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        handler = new ColoringHandler(this);
        presenter = new ColoringPresenterImpl(this);
        presenter.keepScreenOn();
        // This registration pairs with the unregister in onDestroy; the @Subscribe methods below
        // run on the main thread.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            pictureType = intent.getStringExtra("KEY_TYPE");
            // KEY_META is required here because pictureName is read from it at once and handed to
            // the presenter, which then loads the picture.
            meta = intent.getParcelableExtra("KEY_META");
            pictureName = meta.getName();
            fromWhere = intent.getStringExtra("KEY_FROM_WHERE");
            presenter.setPicture(pictureName, pictureType);
            Map<String, String> map = new HashMap<>();
            map.put("where", fromWhere);
            map.put("name", pictureName);
            // The coin value property depends on COIN_VALUE. For value 1 it gets one of two
            // suffixes, chosen by the stored first-install code, and for any other code the
            // property is left out. Other values use the plain label.
            int value = PrefsStore.getInt("COIN_VALUE");
            if (value == 1) {
                int migratedVersionCode = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
                if (migratedVersionCode == 19) {
                    map.put("coin value", "Value"  + value + " " + "1.3.15");
                } else if (migratedVersionCode == 0) {
                    map.put("coin value", "Value"  + value + " " + "1.3.14");
                }
            } else {
                map.put("coin value", "Value"  + value);
            }
            FlurryAgent.logEvent("Enter Color", map);
        }
        // Starts the gift-button loop straight away; it keeps rescheduling itself from inside the
        // handler.
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        // Clearing with null removes every what-code, which is what ends the self-repeating gift
        // check; the tip popup is dismissed so its window does not outlive the activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    @Override
    protected void onStop() {
        // The confetti overlay lives in the WindowManager, not the layout, so it is removed
        // explicitly. An ad request that has not yet reached ready or started is cancelled so it
        // cannot show after the screen stops.
        super.onStop();
        presenter.onStop();
        removeCompleteView();
        if (pendingVideo) {
            pendingVideo = false;
            cancelAdRequests();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an ad covers the screen. Otherwise the presenter saves first and
        // is expected to call closeActivity or onExit, so back never finishes the activity
        // directly.
        if (AdManager.getInstance().isAdShowing()) {
            return;
        }
        presenter.saveOnExit();
    }

    @Override
    public void closeActivity() {
        // The work is wrapped in runOnUiThread, so the presenter may call this from any thread;
        // the saving dialog is cancelled before finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savingDialog != null) {
                    savingDialog.cancel();
                }
                finish();
                if (!PrefsStore.getBoolean("HAS_SUBSCRIBED") && !subscribeRewardGiven) {
                    AdManager.getInstance().isInterReady(2);
                }
            }
        });
    }

    @Override
    public void showSavingDialog() {
        // A new non-cancelable dialog is made on each call; only the latest one is kept and
        // cancelled in closeActivity.
        savingDialog = new ProgressDialog(this);
        savingDialog.setCancelable(false);
        savingDialog.setMessage(getString(R.string.saving_pixel_map));
        savingDialog.show();
    }

    @Override
    public void init(Board board, Backup backup, List<Slot> slots, int index, int count) {
        pixelMap = board;
        this.backup = backup;
        colorList = slots;

        setupBoard(index, count);
        setupBoardListeners();
    }

    @Override
    public void setTouchModeIcon(int mode) {
        mColoringBoard.setTouchMode(mode);
        // Mode 0 shows the single-finger icon and any other value the double-finger icon; the
        // board gets the same mode.
        if (mode == 0) {
            mIvTouchMode.setImageResource(R.mipmap.ic_touch_mode_single_finger);
        } else {
            mIvTouchMode.setImageResource(R.mipmap.ic_touch_mode_double_finger);
        }
    }

    @Override
    public void updateCoinCount(int count) {
        mCoinView.setCoinCount(count);
    }

    @Override
    public void returnResult() {
        // The completion flag goes back both as the activity result and, through meta's favorite
        // flag, in a MetaPosition event with position 0.
        Intent intent = new Intent();
        intent.putExtra("RESULT_KEY_COMPLETE", isComplete);
        setResult(Activity.RESULT_OK, intent);
        meta.setFavorite(isComplete);
        EventBus.getDefault().post(new MetaPosition(meta, 0, pictureType));
    }

    @Override
    public void resetBoard() {
        mColoringBoard.focusNextUnfilled();
    }

    @Override
    public void selectSmartColoring() {
        updateToolState(-2);
        mColoringBoard.setBucketMode(true);
        mColoringBoard.setWipeMode(false);
        mIvSmartColoring.setSelected(true);
        mIvQuickColoring.setSelected(false);
        setColorStateVisible(false);
    }

    @Override
    public void selectQuickColoring() {
        updateToolState(-3);
        mColoringBoard.setBucketMode(false);
        mColoringBoard.setWipeMode(true);
        mIvSmartColoring.setSelected(false);
        mIvQuickColoring.setSelected(true);
        setColorStateVisible(false);
    }

    @Override
    public void showRewardDialog() {
        showFloatingCoin(rewardDialog, null);
    }

    @Override
    public void openToolsDialog() {
        showFloatingCoin(rewardDialog, "Tools Dialog");
    }

    @Override
    public void enableProtectedColoring() {
        mIvProtectedColoring.setImageResource(R.mipmap.ic_protected_coloring_selected);
        mColoringBoard.setColorLockMode(true);
    }

    @Override
    public void onLoadError() {
        Toast.makeText(ColoringActivity.this, R.string.load_pixel_map_error, Toast.LENGTH_SHORT).show();
        closeActivity();
    }

    @Override
    public boolean showToolRewardDialog(String toolName) {
        if (this.rewardDialog != null && this.rewardDialog.isShowing()) {
            return false;
        }
        mCoinView.setLoading(false);
        AdManager.getInstance().cancelShow();
        int type = 0;
        if (toolName.equals("SMART_COLORING_COUNT")) {
            type = 2;
        } else if (toolName.equals("FIND_COLOR_COUNT")) {
            type = 3;
        } else if (toolName.equals("PROTECTED_COLORING_COUNT")) {
            type = 4;
        } else if (toolName.equals("QUICK_COLORING")) {
            type = 5;
        }

        // The price shown is read once here; the buy handler reads TOOL_COIN_COST again at click
        // and at reward time.
        int price = PrefsStore.getInt("TOOL_COIN_COST");
        final int value = PrefsStore.getInt("COIN_VALUE");
        rewardDialog = new RewardDialog(this, type, price);
        rewardDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                FlurryAgent.logEvent("Tools Dialog" + value+ ":Click Subscribe");
                Intent intent = new Intent(ColoringActivity.this, BillingActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onBuyClick() {
                cancelAdRequests();
                AdManager.getInstance().cancelShow();
                Map<String, String> props = new HashMap<>();
                switch (toolName) {
                    case "PROTECTED_COLORING_COUNT":
                        props.put("tool", "protected coloring");
                        break;
                    case "SMART_COLORING_COUNT":
                        props.put("tool", "smart coloring");
                        break;
                    case "FIND_COLOR_COUNT":
                        props.put("tool", "find color");
                        break;
                    case "QUICK_COLORING":
                        props.put("tool", "quick coloring");
                        break;
                }
                int coins = CoinManager.getInstance().getCoins();
                int price = PrefsStore.getInt("TOOL_COIN_COST");
                // The flag only records whether the current coins cover the price; the actual
                // decision is made by purchaseTool.
                props.put("flag", coins >= price ? "enough" : "not");
                FlurryAgent.logEvent("Tools Dialog"  + value + ":Click buy", props);
                // When purchaseTool returns false, a rewarded ad is shown with the dialog in
                // loading state. Its reward calls unlockByCoins with the cost read at that moment,
                // and load failure or dismissal ends the loading state.
                if (!presenter.purchaseTool(toolName)) {
                    rewardDialog.setLoading(true);
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onLoadFailed() {
                            rewardDialog.showAdLoadFailed();
                        }

                        @Override
                        public void onRewarded() {
                            int cost = PrefsStore.getInt("TOOL_COIN_COST");
                            presenter.unlockByCoins(toolName, cost);
                        }

                        @Override
                        public void onDismiss() {
                            rewardDialog.setLoading(false);
                        }
                    }, "Click buy");
                }
            }
        });

        // Closing the dialog by any means drops a pending ad show and takes the floating counter
        // down, which also restarts the gift-button loop.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdManager.getInstance().cancelShow();
                removeFloatingCoin();
            }
        });

        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Tools Dialog" + value + ":Cancel");
            }
        });
        rewardDialog.show();

        Map<String, String> props = new HashMap<>();
        switch (toolName) {
            case "PROTECTED_COLORING_COUNT":
                props.put("tool", "protected coloring");
                break;
            case "SMART_COLORING_COUNT":
                props.put("tool", "smart coloring");
                break;
            case "FIND_COLOR_COUNT":
                props.put("tool", "find color");
                break;
            case "QUICK_COLORING":
                props.put("tool", "quick coloring");
                break;
        }
        FlurryAgent.logEvent("Tools Dialog" + value + ":Show", props);
        return true;
    }

    @Override
    public void setToolCount(String toolName, int count) {
        switch (toolName) {
            case "PROTECTED_COLORING_COUNT":
                protectedBadge.setBadgeText(count + "");
                break;
            case "SMART_COLORING_COUNT":
                smartBadge.setBadgeText(count + "");
                break;
            case "FIND_COLOR_COUNT":
                findColorBadge.setBadgeText(count + "");
                break;
            case "QUICK_COLORING":
                quickBadge.setBadgeText(count + "");
                break;
        }
    }

    @Override
    public void setToolCooldown(String toolName, int resId, long timeInMills) {
        switch (toolName) {
            case "PROTECTED_COLORING_COUNT":
                protectedTip.showScore(resId, timeInMills);
                break;
            case "SMART_COLORING_COUNT":
                smartTip.showScore(resId, timeInMills);
                break;
            case "FIND_COLOR_COUNT":
                findColorTip.showScore(resId, timeInMills);
                break;
            case "QUICK_COLORING":
                quickTip.showScore(resId, timeInMills);
                break;
        }
    }

    @Override
    public void showCompleteDialog(final int coins, int doubleCoins) {
        // Pending coin-ad work is cleared before the dialog opens. complete is true when either an
        // interstitial or a rewarded ad is ready; it is passed to the dialog and chooses between
        // the event names with and without the coin value.
        cancelAdRequests();
        boolean complete = false;
        if (AdManager.getInstance().isInterLoaded() || AdManager.getInstance().isRewardedReady()) {
            complete = true;
        }
        Logger.log("rewarded:" + AdManager.getInstance().isRewardedReady());
        Logger.log("inter:" + AdManager.getInstance().isInterLoaded());
        completeDialog = new CompleteDialog(this, coins, doubleCoins, complete);
        int value = PrefsStore.getInt("COIN_VALUE");
        // days is computed once, so the DAY label stays the same even if the dialog stays open
        // across midnight.
        final int days = DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis());
        final Map<String, String> props = new HashMap<>();
        props.put("date", "DAY" + (days + 1));
        final boolean finalComplete = complete;
        completeDialog.setListener(new CompleteDialog.CompleteDialogListener() {
            @Override
            public void onReceive() {
                // Plain receive always grants the base coins; only the logged event name depends
                // on whether an ad was ready when the dialog opened.
                if (finalComplete) {
                    FlurryAgent.logEvent("Complete Dialog" + value + ":Click Get", props);
                } else {
                    FlurryAgent.logEvent("Complete Dialog:Click Get", props);
                }
                Map<String, String> map = new HashMap<>();
                map.put("date", "DAY" + (days + 1));
                map.put("where", "Complete Dialog");
                String event = "Value"  + value + ":Get Coins success by free";
                int migratedVersionCode = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
                // The event name gets a suffix only for one stored first-install code; other codes
                // log the bare name.
                if (migratedVersionCode == 20) {
                    event = event + " " + "1.3.16";
                }
                FlurryAgent.logEvent(event, map);
                completeDialog.dismiss();
                presenter.addCoins(coins);
            }

            @Override
            public void onDouble() {
                FlurryAgent.logEvent("Complete Dialog" + value + ":Click Rewarded", props);
                // Subscribers get the doubled coins at once. Everyone else must finish a rewarded
                // ad first, and only onRewarded dismisses the dialog and grants the doubled
                // amount.
                if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    AdManager.getInstance().showWithTimeout(new AdCallbackAdapter() {
                        @Override
                        public void onNotShown() {
                            FlurryAgent.logEvent("Complete Dialog"  + value + ":Cancel Rewarded Ad");
                        }

                        @Override
                        public void onAdReady() {
                            FlurryAgent.logEvent("Complete Dialog"  + value + ":Show Inter Ad");
                        }

                        @Override
                        public void onRewarded() {
                            FlurryAgent.logEvent("Complete Dialog"  + value + ":Get coins success");
                            completeDialog.dismiss();
                            presenter.addCoins(doubleCoins);
                        }

                        @Override
                        public void onAdStarted() {
                            FlurryAgent.logEvent("Complete Dialog"  + value + ":Show Rewarded Ad");
                        }

                        @Override
                        public void onAdClosed() {
                            FlurryAgent.logEvent("Complete Dialog"  + value + ":Finish Rewarded Ad");
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }, 0L, -1L, "Complete Dialog");
                } else {
                    completeDialog.dismiss();
                    presenter.addCoins(doubleCoins);
                }
            }
        });
        // Dismissing the dialog cancels any ad still waiting to show for the double-coins path.
        completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdManager.getInstance().cancelShow();
            }
        });
        if (complete) {
            FlurryAgent.logEvent("Complete Dialog" + value + ":Show");
        } else {
            FlurryAgent.logEvent("Complete Dialog:Show");
        }
        completeDialog.show();
    }

    @Override
    public void onCoinsEarned(int coins) {
        showGetCoinAnim(coins);
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToolTip(String toolName, int res, int detailRes) {
        View target = null;
        switch (toolName) {
            case "PROTECTED_COLORING_COUNT":
                target = mIvProtectedColoring;
                break;
            case "SMART_COLORING_COUNT":
                target = mIvSmartColoring;
                break;
            case "QUICK_COLORING":
                target = mIvQuickColoring;
                break;
            case "TOUCH_MODE":
                target = mIvTouchMode;
                break;
        }
        View anchor = target;
        target.post(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                anchor.getLocationInWindow(locations);
                int x = locations[0];
                View view = LayoutInflater.from(ColoringActivity.this).inflate(R.layout.view_pop_up, null);
                TextView title = view.findViewById(R.id.tv_title);
                TextView description = view.findViewById(R.id.tv_content);
                title.setText(res);
                description.setText(detailRes);
                // The content is measured unconstrained first to learn its natural width before
                // the left-edge clamp.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = view.getMeasuredWidth();
                // keep the popup from running past the left edge of the window
                if (width / 2 > x + anchor.getWidth() / 2)
                    width = (x + anchor.getWidth() / 2) * 2;
                // One PopupWindow is reused: later calls dismiss it if needed and swap in the new
                // content and width.
                if (tipPopup == null) {
                    tipPopup = new PopupWindow(view, width , ViewGroup.LayoutParams.WRAP_CONTENT);
                    tipPopup.setOutsideTouchable(true);
                } else {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    tipPopup.setContentView(view);
                    tipPopup.setWidth(width);
                }
                // The content is measured again at the final width so its height is right after
                // wrapping. For an anchor at x 10 and 40 wide whose content wants 100, the width
                // becomes 60 and the x offset -30 + 20 = -10, so the popup starts at the window
                // edge.
                int spec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                tipPopup.getContentView().measure(spec, 0);
                int h = tipPopup.getContentView().getMeasuredHeight();
                // The y offset of minus the popup height minus the anchor height plus 10dp puts
                // the tip above the button, overlapping it by 10dp.
                tipPopup.showAsDropDown(anchor, -width / 2 + anchor.getWidth() / 2, -h - anchor.getHeight() + DensityUtils.dpToPx(10));
                // Any earlier auto-dismiss is replaced, so the newest tip always gets the full
                // four seconds.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 4000);
            }
        });
    }

    @Override
    public void onExit() {
        closeActivity();
    }

    private void setupBoard(int index, final int count) {
        // The palette list is drawn with a software layer, and its layout manager has its scroll
        // speed adjusted before it is attached.
        colorAdapter = new TemplateAdapter(colorList);
        mRvColorList.setAdapter(colorAdapter);
        ScrollSpeedLayoutManger layoutManger = new ScrollSpeedLayoutManger(this);
        layoutManger.updateScrollSpeed();
        mRvColorList.setLayoutManager(layoutManger);
        mRvColorList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Badges and cooldown tips are built only for users without a subscription, and each
        // stored count defaults to 3 when no value is saved. onSubscribeEvent later hides these
        // badges instead of removing them.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            int smartCount = PrefsStore.getInt("SMART_COLORING_COUNT", 3);
            Drawable drawable = getResources().getDrawable(R.mipmap.bg_badge);
            smartBadge = new PixelTextView(this);
            smartBadge.bindTarget(mIvSmartColoring);
            smartBadge.setBadgeBackground(drawable);
            smartBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
            smartBadge.setBadgePadding(2, true);
            smartBadge.setBadgeTextSize(16, true);
            smartBadge.setShowShadow(false);
            smartBadge.setGravityOffset(0, true);
            smartBadge.setBadgeText(smartCount + "");

            int protectedCount = PrefsStore.getInt("PROTECTED_COLORING_COUNT", 3);
            protectedBadge = new PixelTextView(this);
            protectedBadge.bindTarget(mIvProtectedColoring);
            protectedBadge.setBadgeBackground(drawable);
            protectedBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
            protectedBadge.setBadgePadding(2, true);
            protectedBadge.setBadgeTextSize(16, true);
            protectedBadge.setShowShadow(false);
            protectedBadge.setGravityOffset(0, true);
            protectedBadge.setBadgeText(protectedCount + "");

            int findColorCount = PrefsStore.getInt("FIND_COLOR_COUNT", 3);
            findColorBadge = new PixelTextView(this);
            // The find-color badge sits at the top-start of the color state view with its own
            // offsets, while the other three sit top-end on their buttons.
            findColorBadge.bindTarget(mColorStateView);
            findColorBadge.setBadgeBackground(drawable);
            findColorBadge.setBadgeGravity(Gravity.START | Gravity.TOP);
            findColorBadge.setBadgePadding(2, true);
            findColorBadge.setBadgeTextSize(16, true);
            findColorBadge.setShowShadow(false);
            findColorBadge.setGravityOffset(3, 1,true);
            findColorBadge.setBadgeText(findColorCount + "");

            int quickCount = PrefsStore.getInt("QUICK_COLORING", 3);
            quickBadge = new PixelTextView(this);
            quickBadge.bindTarget(mIvQuickColoring);
            quickBadge.setBadgeBackground(drawable);
            quickBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
            quickBadge.setBadgePadding(2, true);
            quickBadge.setBadgeTextSize(16, true);
            quickBadge.setShowShadow(false);
            quickBadge.setGravityOffset(0, true);
            quickBadge.setBadgeText(quickCount + "");

            smartTip = new ScorePopupView(this);
            smartTip.setView(mIvSmartColoring);

            findColorTip = new ScorePopupView(this);
            findColorTip.setView(mColorStateView);

            protectedTip = new ScorePopupView(this);
            protectedTip.setView(mIvProtectedColoring);

            quickTip = new ScorePopupView(this);
            quickTip.setView(mIvQuickColoring);
        }
        // The ad slot is 50dp tall on screens up to 720dp high and 90dp on taller ones.
        int dimen = DensityUtils.pxToDp(ScreenUtils.getScreenHeight()) <= 720 ? DensityUtils.dpToPx(50) : DensityUtils.dpToPx(90);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mFlAdContainer.getLayoutParams();
        layoutParams.height = dimen;
        mFlAdContainer.setLayoutParams(layoutParams);

        // Posted so the palette and tool bars have been measured; the board gets the full screen
        // width and the screen height minus both bars.
        mLlPaletteContainer.post(new Runnable() {
            @Override
            public void run() {
                mColoringBoard.setLevel(pixelMap, backup, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - mLlPaletteContainer.getHeight() - mRlToolContainer.getHeight());
            }
        });
        // Number highlighting is on unless turned off, and the magnifier is off unless turned on.
        boolean numbersEnabled = PrefsStore.getBoolean("HIGHLIGHT_ACTIVE_SQUARES", true);
        boolean magnifierEnabled = PrefsStore.getBoolean("MAGNIFIER_ENABLE", false);
        mColoringBoard.setNumbersEnabled(numbersEnabled);
        mColoringBoard.setMagnifierEnabled(magnifierEnabled);

        // A starting index of -1 means the picture is already finished, so the rubber is
        // preselected and enlarged and protected coloring is disabled.
        isComplete = index == -1;
        mIvProtectedColoring.setEnabled(!isComplete);

        colorAdapter.setSelected(index);

        mColoringBoard.setCurrentColorIndex(index);
        // For a real color, the state view shows its remaining count and color, or is hidden when
        // count is 0.
        if (index >= 0) {
           if (count == 0) {
               hideColorState();
           } else {
               showColorState();
               mColorStateView.setUnfinishedNum(count);
               mColorStateView.setColor(pixelMap.cells[index]);
           }
        } else if (index == -1) {
            hideColorState();
            mIvRubber.setScaleX(1.2f);
            mIvRubber.setScaleY(1.2f);
        }

        scrollToColor(index);

        // The gift label shows the per-ad coin reward in the app's pixel font; it is set once
        // here.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Pixel.ttf");
        mTvGiftCoinCount.setTypeface(typeface);
        int coins = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        mTvGiftCoinCount.setText(coins + "");
    }

    private void setupBoardListeners() {
        // Choosing a palette color leaves bucket and wipe modes and clears both tool highlights,
        // so only one tool stays active.
        colorAdapter.setOnItemClickListener(new BaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                updateToolState(position);
                mColoringBoard.setCurrentColorIndex(position);
                mColoringBoard.setBucketMode(false);
                mColoringBoard.setWipeMode(false);
                mIvSmartColoring.setSelected(false);
                mIvQuickColoring.setSelected(false);
            }
        });
        mColoringBoard.setOnColoringListener(new ColoringBoard.ColoringListener() {
            @Override
            public void onColorSelected(int currentColorIndex, final int nextColorIndex, boolean isSelected) {
                Logger.log("currentColorIndex:" + currentColorIndex + "," + "nextColorIndex:" + nextColorIndex);
                colorList.get(currentColorIndex).setComplete(isSelected);
                if (isSelected) {
                    mColoringBoard.setCurrentColorIndex(nextColorIndex);

                    animateColorSwap(currentColorIndex, nextColorIndex);
                    if (nextColorIndex >= 0)
                        animateRoundColor(currentColorIndex, nextColorIndex);
                } else {
                    colorAdapter.notifyItemChanged(currentColorIndex);
                }
            }

            @Override
            public void onColorCompleted(int index, int count) {
                mColorStateView.setUnfinishedNum(count);
                if (count == 0) {
                    hideColorState();
                } else {
                    showColorState();
                }
                mColorStateView.pulse();
            }

            @Override
            public void onComplete(boolean complete) {
                PixelRepository.setComplete(pictureName, complete);
                isComplete = complete;
                mIvProtectedColoring.setEnabled(!isComplete);
                if (complete) {
                    mIvComplete.setAlpha(1);
                    mIvComplete.setVisibility(View.VISIBLE);
                    Message message = handler.obtainMessage(0);
                    message.arg1 = 3;
                    handler.sendMessage(message);
                    presenter.onPictureCompleted();
                   showCompleteAnim();
                } else {
                    // When a finished picture becomes unfinished, the complete icon goes back to
                    // the zoom-driven alpha and is hidden when that is 0 or less.
                    mIvComplete.setAlpha(toolbarAlpha);
                    mIvComplete.setVisibility(mIvComplete.getAlpha() > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onHintRequested() {
                presenter.consumeSmartColoring();
            }

            @Override
            public boolean canFill() {
                return presenter.hasSmartColoring();
            }

            @Override
            public boolean canWipe() {
                return presenter.hasQuickColoring();
            }

            @Override
            public void onWipeDone() {
                presenter.consumeQuickColoring();
            }

            @Override
            public void onHintTriggered() {
                showToolTip("TOUCH_MODE", R.string.double_finger_mode, R.string.double_finger_mode_des);
            }

            @Override
            public void onScaleChanged(float scale) {
                toolbarAlpha = 3 - scale * 2;
                mIvBack.setAlpha(toolbarAlpha);
                if (!isComplete) {
                    mIvComplete.setAlpha(toolbarAlpha);
                }
                mIvBack.setVisibility(mIvBack.getAlpha() > 0 ? View.VISIBLE : View.GONE);
                mIvComplete.setVisibility(mIvComplete.getAlpha() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onZoomReset() {
                // The board's zoom-reset callback is what opens the share screen.
                openShare();
            }
        });
    }

    private void openShare() {
        // The picture is saved and the share progress recorded before ShareActivity reads the
        // board content and record.
        presenter.save();
        presenter.shareProgress();

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("KEY_CONTENT", mColoringBoard.getContent());
        intent.putExtra("KEY_RECORD", mColoringBoard.getRecord());
        intent.putExtra("KEY_PIC_NAME", pictureName);
        intent.putExtra("KEY_FROM_WHERE", fromWhere);
        intent.putExtra("KEY_HAS_CLICK_COMPLETE", hasClickedComplete);
        startActivity(intent);
        hasClickedComplete = true;
        // For users without a subscription the interstitial check with 3 happens only once per
        // activity, and the flag it sets stops closeActivity from making its own check later.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED") && !subscribeRewardGiven) {
            subscribeRewardGiven = true;
            AdManager.getInstance().isInterReady(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(PlaceholderItem placeholderItem) {
        // Subscribing mid-session removes the banner and hides any badges; the null checks cover
        // users who already had a subscription at setup, for whom no badges were made.
        mFlAdContainer.setVisibility(View.GONE);
        if (protectedBadge != null) {
            protectedBadge.hide(false);
        }
        if (smartBadge != null) {
            smartBadge.hide(false);
        }
        if (findColorBadge != null) {
            findColorBadge.hide(false);
        }
        if (quickBadge != null) {
            quickBadge.hide(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddToolCountEvent(NameCount nameCount) {
        // Tool uses granted elsewhere are passed to the presenter, which is expected to refresh
        // the badge through setToolCount.
        presenter.addToolUses(nameCount.getName(), nameCount.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinUpdateEvent(ProgressState progressState) {
        // Events with progress 2 are skipped; any other event sets the toolbar counter to the
        // event's max.
        if (progressState.getProgress() == 2)
            return;
        mCoinView.setCoinCount(progressState.getMax());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardedAdEvent(ValueHolder valueHolder) {
        // Value 0 stops the gift-button loop. Value 1 restarts it, but only when no floating
        // counter is on screen, since the floating counter takes over the gift slot.
        if (valueHolder.getValue() == 0) {
            handler.removeMessages(2);
        } else if (valueHolder.getValue() == 1) {
            if (floatingCoinView == null || floatingCoinView.getParent() == null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @OnClick({
            R.id.view_color_state,
            R.id.iv_protected_coloring,
            R.id.view_coin,
            R.id.iv_smart_coloring,
            R.id.iv_quick_coloring,
            R.id.iv_rubber,
            R.id.iv_touch_mode,
            R.id.iv_complete,
            R.id.iv_back,
            R.id.iv_gift
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.view_color_state:
                presenter.useFindColor();
                break;
            case R.id.iv_rubber:
                updateToolState(-1);
                // The rubber is color index -1 on the board; bucket and wipe modes are switched
                // off so the rubber acts alone.
                mColoringBoard.setCurrentColorIndex(-1);
                mColoringBoard.setBucketMode(false);
                mColoringBoard.setWipeMode(false);
                mIvSmartColoring.setSelected(false);
                mIvQuickColoring.setSelected(false);
                break;
            case R.id.view_coin:
                // The loading flag makes repeat taps do nothing until the request ends. The first
                // two taps ever show the coin hint, which starts the ad after four seconds; from
                // the third tap on the ad is requested at once.
                if (!mCoinView.isLoading()) {
                    final int value = PrefsStore.getInt("COIN_VALUE");
                    Map<String, String> map = new HashMap<>();
                    map.put("where", "Color");
                    map.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                    FlurryAgent.logEvent("Video Button" + value + ":Click Rewarded", map);
                    mCoinView.setLoading(true);
                    int count = PrefsStore.getInt("GET_COIN_BY_AD_HINT_COUNT");
                    if (count < 2) {
                        PrefsStore.putInt("GET_COIN_BY_AD_HINT_COUNT", count + 1);
                        showCoinHint(mCoinView, false, null);
                    } else {
                        showRewardedCoinAd();
                    }
                }
                break;
            case R.id.iv_gift:
                // The gift button only acts when a rewarded ad is ready; each stage of the ad is
                // counted in preferences and logged with the same props.
                if (AdManager.getInstance().isRewardedReady()) {
                    PrefsStore.putInt("GIFT_BUTTON_CLICK_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_CLICK_REWARDED_COUNT") + 1);
                    final  int value = PrefsStore.getInt("COIN_VALUE");
                    final Map<String, String> props = new HashMap<>();
                    props.put("where", "Color");
                    props.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                    FlurryAgent.logEvent("Gift Button" + value+ ":Click Rewarded", props);
                    if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                        FlurryAgent.logEvent("First Launch Gift Button:Click Rewarded 2");
                    }
                    if (DateUtils.isInstalledToday()) {
                        FlurryAgent.logEvent("First Day Gift Button:Click Rewarded 2");
                    }
                    AdManager.getInstance().showWithTimeout(new AdCallbackAdapter() {

                        @Override
                        public void onNotShown() {
                            PrefsStore.putInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT") + 1);
                            FlurryAgent.logEvent("Gift Button" + value + ":Cancel Rewarded Ad", props);
                            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                                FlurryAgent.logEvent("First Launch Gift Button:Cancel Rewarded Ad 2");
                            }
                            if (DateUtils.isInstalledToday()) {
                                FlurryAgent.logEvent("First Day Gift Button:Cancel Rewarded Ad 2");
                            }
                        }

                        @Override
                        public void onRewarded() {
                            PrefsStore.putInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT", PrefsStore.getInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT") + 1);
                            FlurryAgent.logEvent("Gift Button" + value + ":Get Coins success", props);
                            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                                FlurryAgent.logEvent("First Launch Gift Button:Get Coins success 2");
                            }
                            if (DateUtils.isInstalledToday()) {
                                FlurryAgent.logEvent("First Day Gift Button:Get Coins success 2");
                            }
                            presenter.grantRewardedCoins(false);
                        }

                        @Override
                        public void onAdStarted() {
                            PrefsStore.putInt("GIFT_BUTTON_SHOW_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_SHOW_REWARDED_COUNT") + 1);
                            FlurryAgent.logEvent("Gift Button" + value + ":Show Rewarded Ad", props);
                            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                                FlurryAgent.logEvent("First Launch Gift Button:Show Rewarded Ad 2");
                            }
                            if (DateUtils.isInstalledToday()) {
                                FlurryAgent.logEvent("First Day Gift Button:Show Rewarded Ad 2");
                            }
                            // Once the gift ad starts, the gift button gives way to the coin
                            // counter again, and the gift loop can bring it back later.
                            mIvGift.setVisibility(View.GONE);
                            mCoinView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClosed() {
                            PrefsStore.putInt("GIFT_BUTTON_FINISH_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_FINISH_REWARDED_COUNT") + 1);
                            FlurryAgent.logEvent("Gift Button" + value + ":Finish Rewarded Ad", props);
                            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                                FlurryAgent.logEvent("First Launch Gift Button:Finish Rewarded Ad 2");
                            }
                            if (DateUtils.isInstalledToday()) {
                                FlurryAgent.logEvent("First Day Gift Button:Finish Rewarded Ad 2");
                            }
                        }
                    }, -1L, -1L, "Gift Button");
                }
                break;
            case R.id.iv_protected_coloring:
                // Protected coloring is only requested while the board is not already locked, so a
                // second tap does nothing.
                if (!mColoringBoard.isColorLocked())
                    presenter.useProtectedColoring();
                break;
            case R.id.iv_smart_coloring:
                // The first tap asks the presenter to enter smart coloring; a tap while bucket
                // mode is on calls trySmartColoring instead.
                if (!mColoringBoard.isBucketMode())
                    presenter.useSmartColoring();
                else
                    presenter.trySmartColoring();
                break;
            case R.id.iv_quick_coloring:
                // Quick coloring follows the same two-step pattern, keyed on wipe mode.
                if (!mColoringBoard.isWipeMode())
                    presenter.showQuickColoringHint();
                else
                    presenter.tryQuickColoring();
                break;
            case R.id.iv_complete:
                mColoringBoard.resetZoom();
                break;
            case R.id.iv_touch_mode:
                // The board's current mode is passed in; the presenter works out the next mode and
                // applies it through setTouchModeIcon.
                presenter.setTouchMode(mColoringBoard.getTouchMode());
                break;
        }
    }

    private void updateToolState(int index) {
        // index 0 or above is a palette color, -1 is the rubber, and other negatives such as -2
        // and -3 from the tool modes only reset the rubber scale. Only the rubber is drawn at 1.2
        // scale.
        colorAdapter.setSelected(index);
        if (index >= 0) {
            mIvRubber.setScaleX(1);
            mIvRubber.setScaleY(1);
            // The remaining count comes from the board; 0 hides the state view so a finished color
            // shows no counter.
            int count = mColoringBoard.getRemainingCount(index);
            if (count == 0) {
                hideColorState();
            } else {
                setColorStateVisible(true);
                mColorStateView.setUnfinishedNum(count);
                mColorStateView.setColor(pixelMap.cells[index]);
            }
        } else if (index == -1) {
            hideColorState();
            mIvRubber.setScaleX(1.2f);
            mIvRubber.setScaleY(1.2f);
        } else {
            mIvRubber.setScaleX(1);
            mIvRubber.setScaleY(1);
        }
    }

    private void hideColorState() {
        // When the find-color badge exists, visibility is set on an ancestor of the state view
        // rather than the view itself.
        if (findColorBadge != null) {
            ((View)mColorStateView.getParent().getParent()).setVisibility(View.INVISIBLE);
        } else {
            mColorStateView.setVisibility(View.INVISIBLE);
        }
    }

    private void showColorState() {
        // The translation is reset as well, so a view slid off by setColorStateVisible comes back
        // in place.
        if (findColorBadge != null) {
            View view = (View) findColorTip.getParent();
            view.setTranslationX(0);
            view.setVisibility(View.VISIBLE);
        } else {
            mColorStateView.setTranslationX(0);
            mColorStateView.setVisibility(View.VISIBLE);
        }
    }

    private void animateColorSwap(final int currentColorIndex, final int nextColorIndex) {
        RecyclerView.LayoutManager layoutManager = mRvColorList.getLayoutManager();
        // Either tile may be off screen, in which case findViewByPosition gives null and that part
        // of the animation is skipped.
        NumberTileView currentNumberTileView = (NumberTileView) layoutManager.findViewByPosition(currentColorIndex);
        NumberTileView nextNumberTileView = (NumberTileView) layoutManager.findViewByPosition(nextColorIndex);

        List<Animator> animators = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();
        if (currentNumberTileView != null) {
            // The old tile turns to 90 degrees and comes back from -90, which reads as one full
            // flip, while shrinking from 1.2 back to 1.
            ObjectAnimator flip1 = ObjectAnimator.ofFloat(currentNumberTileView, "rotationY", 0, 90);
            ObjectAnimator flip2 = ObjectAnimator.ofFloat(currentNumberTileView, "rotationY", -90, 0);
            AnimatorSet flipAnim = new AnimatorSet();
            flipAnim.playSequentially(flip1, flip2);

            ObjectAnimator shrinkX = ObjectAnimator.ofFloat(currentNumberTileView, "scaleX", 1.2f, 1);
            ObjectAnimator shrinkY = ObjectAnimator.ofFloat(currentNumberTileView, "scaleY", 1.2f, 1);
            animators.add(flipAnim);
            animators.add(shrinkX);
            animators.add(shrinkY);
        }

        if (nextColorIndex >= 0) {
            if (nextNumberTileView != null) {
                ObjectAnimator enlarge1 = ObjectAnimator.ofFloat(nextNumberTileView, "scaleX", 1, 1.2f);
                ObjectAnimator enlarge2 = ObjectAnimator.ofFloat(nextNumberTileView, "scaleY", 1, 1.2f);
                // The next tile grows to 1.2 only after a 300ms delay, so it enlarges once the old
                // tile has settled.
                enlarge1.setStartDelay(300);
                enlarge2.setStartDelay(300);
                animators.add(enlarge1);
                animators.add(enlarge2);
            } else {
                // With no visible tile for the next color, the state is updated and the list
                // scrolled at once; the end listener still updates the state again when the set
                // ends.
                updateToolState(nextColorIndex);
                scrollToColor(nextColorIndex);
            }
        }
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateToolState(nextColorIndex);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (nextColorIndex >= 0)
                    scrollToColor(nextColorIndex);
            }
        });
        // setDuration on the set applies 300ms to the animations it plays; the start listener
        // scrolls toward the next color while they run.
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void setColorStateVisible(boolean visible) {
        View target;
        if (findColorBadge != null) {
            target = (View) findColorTip.getParent();
        } else {
            target = mColorStateView;
        }
        // Showing makes the view visible and returns early when it is already in place; only a
        // view slid away gets the slide-back animation.
        if (visible) {
            target.setVisibility(View.VISIBLE);
            if (target.getTranslationX() == 0)
                return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) target.getLayoutParams();
        // slide out past the left edge when hiding
        float x = visible ? 0 : -target.getWidth() - layoutParams.leftMargin;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), x);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void animateRoundColor(final int currentColorIndex, final int nextColorIndex) {
        // Timeline: scale in over 300ms, wait 300ms, flip in two 150ms halves, wait 500ms, scale
        // out over 300ms, about 1.7 seconds in all.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(mRoundColorView, "scaleX", 0, 1);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(mRoundColorView, "scaleY", 0, 1);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(scaleX1, scaleY1);
        set1.setDuration(300);

        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(mRoundColorView, "rotationY", 0, 90);
        rotate1.setDuration(150);
        rotate1.setStartDelay(300);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(mRoundColorView, "rotationY", -90, 0);
        rotate2.setDuration(150);
        AnimatorSet set2 = new AnimatorSet();
        set2.playSequentially(rotate1, rotate2);

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(mRoundColorView, "scaleX", 1, 0);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(mRoundColorView, "scaleY", 1, 0);
        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(scaleX2, scaleY2);
        set3.setDuration(300);
        set3.setStartDelay(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(set1, set2, set3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Numbers shown are the index plus one, so palette position 0 shows as 1.
                mRoundColorView.setNumberAndColor(currentColorIndex + 1, pixelMap.cells[currentColorIndex]);
                mRoundColorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRoundColorView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
        // switch to the next color halfway through the flip
        rotate1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRoundColorView.setNumberAndColor(nextColorIndex + 1, pixelMap.cells[nextColorIndex]);
            }
        });
    }

    private void scrollToColor(int position) {
        // For visible items 4 to 11, center is 7 and count 8. Target 2 gives -2, clamped to 0;
        // target 9 gives 13, clamped to the last index if the list is shorter.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRvColorList.getLayoutManager();
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        int center = (start + end) / 2;
        int count = end - start + 1;
        int toPosition;
        // scroll past the target by half a page so it ends up near the middle
        if (position < center) {
            toPosition = position - count / 2;
        } else {
            toPosition = position + count / 2;
        }
        if (toPosition < 0)
            toPosition = 0;
        else if (toPosition > colorList.size() - 1)
            toPosition = colorList.size() - 1;
        mRvColorList.smoothScrollToPosition(toPosition);
    }

    public void pulseCompleteIcon(int time) {
        // Each run goes 1 to 1.2 and back with three reversing repeats, four 300ms legs or 1.2
        // seconds.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvComplete, "scaleX", 1, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvComplete, "scaleY", 1, 1.2f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setDuration(300);
        scaleY.setDuration(300);
        scaleX.setRepeatCount(3);
        scaleY.setRepeatCount(3);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.start();
        // The run is queued again two seconds later with time minus one, so a starting time of 3
        // gives three pulses and 1 gives one.
        if (time > 1) {
            Message message = handler.obtainMessage(0);
            message.arg1 = time - 1;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    private void showBannerAd() {
        // A child in the container means a banner is already placed, so nothing more is requested.
        if  (mFlAdContainer.getChildCount() > 0) {
            return;
        }
        // Any exception while creating the banner is only printed, and the screen goes on without
        // an ad.
        try {
            app.ads2.AdManager.showAdView("banner", mFlAdContainer, new BannerAdListener() {
                @Override
                public void onClick(BannerAdBase ad) {

                }

                @Override
                public void onFailure(BannerAdBase ad) {

                }

                @Override
                public void onSuccess(BannerAdBase ad) {
                    // The logged name starts with the coin value and gets a suffix chosen by the
                    // stored first-install code; for value 1 two further codes get their own
                    // suffixes.
                    int value = PrefsStore.getInt("COIN_VALUE");
                    String eventName = "Value" + value + ":Show Banner Ad";
                    int migratedVersionCode = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
                    if (migratedVersionCode == 20) {
                        eventName = eventName + " " + "1.3.16";
                    } else if (value == 1) {
                        if (migratedVersionCode == 19) {
                            eventName = eventName + " " + "1.3.15";
                        } else if (migratedVersionCode == 0) {
                            eventName = eventName + " " + "1.3.14";
                        }
                    }
                    FlurryAgent.logEvent(eventName);
                }
            }, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGetCoinAnim(final int coins) {
        // The overlay and its listener are built lazily. Because removeGetCoinView clears the
        // field, each finished animation leads to a fresh view whose listener holds the coins of
        // the new call.
        if (getCoinAnimView == null) {
            getCoinAnimView = new StarTrailView(this);
            getCoinAnimView.setOnGetCoinAnimListener(new StarTrailView.StarAnimListener() {
                @Override
                public void onFirstStarDone() {
                    if (floatingCoinView != null && floatingCoinView.getParent() != null) {
                        floatingCoinView.addCoins(coins);
                    } else {
                        mCoinView.addCoins(coins);
                    }
                }

                @Override
                public void onLastStarDone() {
                    removeGetCoinView();
                    if (floatingCoinView == null || floatingCoinView.getParent() == null) {
                        handler.sendEmptyMessageDelayed(2, 2000);
                    }
                }
            });
        }
        // While a star animation is still attached, another call does nothing.
        if (getCoinAnimView.getParent() == null) {
            float size = DensityUtils.dpToPx(50);
            // Stars start from a 50dp square centered on the screen.
            float x = ScreenUtils.getScreenWidth() / 2 - size / 2;
            float y = ScreenUtils.getScreenHeight() / 2 - size / 2;
            int endX;
            int endY;
            int endSize;
            // stars fly to whichever coin counter is currently on screen
            if (floatingCoinView != null && floatingCoinView.getParent() != null) {
                floatingCoinView.setLoading(false);
                int[] positions = floatingCoinView.getStarLocation();
                endX = positions[0];
                endY = positions[1];
                endSize = floatingCoinView.getStarWidth();
            } else {
                // On the toolbar path the gift button is hidden and its loop stopped;
                // onLastStarDone restarts the loop two seconds after the last star.
                mIvGift.setVisibility(View.GONE);
                mCoinView.setVisibility(View.VISIBLE);
                mCoinView.setLoading(false);
                handler.removeMessages(2);
                int[] positions = mCoinView.getStarLocation();
                endX = positions[0];
                endY = positions[1];
                endSize = mCoinView.getStarWidth();
            }
            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The overlay is not touchable and not focusable, so taps pass through to the screen
            // while the stars fly.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.format = PixelFormat.RGBA_8888;
            windowManager.addView(getCoinAnimView, lp);
            // Five stars are used: the first one landing adds the coins to the target counter, and
            // the last one removes the overlay.
            getCoinAnimView.setStarCount(5);
            getCoinAnimView.animateStars(x, y, size, endX, endY, endSize);
        }
    }

    public void removeGetCoinView() {
        if (getCoinAnimView != null && getCoinAnimView.getParent() != null) {
            // The field is cleared only when the view was actually attached and removed.
            getWindowManager().removeView(getCoinAnimView);
            getCoinAnimView = null;
        }
    }

    private void showRewardedCoinAd() {
        final Map<String, String> props = new HashMap<>();
        props.put("where", "Color");
        props.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
        // pendingVideo stays true until the ad is ready or starts, so onStop can cancel a request
        // still loading.
        pendingVideo = true;
        final int value = PrefsStore.getInt("COIN_VALUE");
        AdManager.getInstance().show(new AdCallbackAdapter() {

            @Override
            public void onNotShown() {
                FlurryAgent.logEvent("Video Button" + value + ":Cancel Rewarded Ad", props);
            }

            @Override
            public void onLoadFailed() {
                // A load failure ends the counter's loading state and asks the user to retry.
                mCoinView.setLoading(false);
                Toast.makeText(ColoringActivity.this, R.string.get_coin_retry, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdReady() {
                FlurryAgent.logEvent("Video Button" + value + ":Show Inter Ad", props);
                pendingVideo = false;
                mCoinView.setLoading(false);
            }

            @Override
            public void onRewarded() {
                FlurryAgent.logEvent("Video Button" + value + ":Get Coins success", props);
                // The toolbar path grants coins with false, while requestCoinAd for the floating
                // counter passes true.
                presenter.grantRewardedCoins(false);
            }

            @Override
            public void onAdStarted() {
                FlurryAgent.logEvent("Video Button" + value + ":Show Rewarded Ad", props);
                pendingVideo = false;
                mCoinView.setLoading(false);
            }

            @Override
            public void onAdClosed() {
                FlurryAgent.logEvent("Video Button" + value + ":Finish Rewarded Ad", props);
            }
        }, "Video Button");
    }

    private void requestCoinAd(String where) {
        // Same flow as showRewardedCoinAd but for the floating counter; a successful reward also
        // bumps a stored count and logs an extra event prefixed with where.
        int value = PrefsStore.getInt("COIN_VALUE");
        final Map<String, String> props = new HashMap<>();
        props.put("where", where);
        props.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
        pendingVideo = true;
        AdManager.getInstance().show(new AdCallbackAdapter() {

            @Override
            public void onLoadFailed() {
                // Both this and onDismiss use floatingCoinView directly, so this path expects the
                // floating counter to exist while the ad runs.
                floatingCoinView.setLoading(false);
                Toast.makeText(ColoringActivity.this, R.string.get_coin_retry, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdReady() {
                FlurryAgent.logEvent("Video Button" + value + ":Show Inter Ad", props);
                pendingVideo = false;
            }

            @Override
            public void onRewarded() {
                FlurryAgent.logEvent("Video Button" + value + ":Get Coins success", props);
                int count = PrefsStore.getInt("TOOLS_DIALOG_GET_COIN_BY_REWARDED_AD_COUNT");
                PrefsStore.putInt("TOOLS_DIALOG_GET_COIN_BY_REWARDED_AD_COUNT", ++count);
                Map<String, String> props = new HashMap<>();
                props.put("count", count + "");
                FlurryAgent.logEvent(where + value + ":" + "Video Button" + value + ":Get Coins success", props);
                presenter.grantRewardedCoins(true);
            }

            @Override
            public void onAdStarted() {
                FlurryAgent.logEvent("Video Button" + value + ":Show Rewarded Ad", props);
                pendingVideo = false;
            }

            @Override
            public void onAdClosed() {
                FlurryAgent.logEvent("Video Button" + value + ":Finish Rewarded Ad", props);
            }

            @Override
            public void onDismiss() {
                floatingCoinView.setLoading(false);
            }
        }, "Video Button");
    }

    public void showCompleteAnim() {
        // The confetti overlay is built once per show and removed either when its animation ends
        // or in onStop.
        if (completeAnimView == null) {
            completeAnimView = new ConfettiView(this);
            completeAnimView.setOnCompleteAnimListener(new ConfettiView.OnCompleteAnimListener() {
                @Override
                public void onAnimationFinished() {
                    removeCompleteView();
                }
            });
        }
        if (completeAnimView.getParent() == null) {
            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.format = PixelFormat.RGBA_8888;
            lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            windowManager.addView(completeAnimView, lp);
            // The burst starts at the board's horizontal center, 100dp down from the top.
            completeAnimView.burst(mColoringBoard.getWidth() / 2, DensityUtils.dpToPx(100));
        }
    }

    private void removeCompleteView() {
        if (completeAnimView != null && completeAnimView.getParent() != null) {
            getWindowManager().removeView(completeAnimView);
            completeAnimView = null;
        }
    }

    public void cancelAdRequests() {
        // Dropping message 3 keeps a coin hint that is still open from starting an ad after its
        // four seconds.
        handler.removeMessages(3);
        AdManager.getInstance().cancelShow();
        mCoinView.setLoading(false);
        if (floatingCoinView != null) {
            floatingCoinView.setLoading(false);
        }
    }

    private void removeFloatingCoin() {
        // Besides removing the counter, this clears ad work, removes any star overlay and restarts
        // the gift loop, since the toolbar counter is back in charge.
        if (floatingCoinView != null && floatingCoinView.getParent() != null) {
            cancelAdRequests();
            getWindowManager().removeView(floatingCoinView);
            floatingCoinView = null;
            removeGetCoinView();
            handler.sendEmptyMessage(2);
        }
    }

    /** Shows a coin counter floating above the given dialog so coins can be earned from there. */
    private void showFloatingCoin(final BaseDialog dialog, final String where) {
        // Ad work and the gift loop are stopped, and the toolbar counter and gift button are
        // hidden, while the floating counter stands in for them.
        cancelAdRequests();
        handler.removeMessages(2);
        mCoinView.setVisibility(View.INVISIBLE);
        mIvGift.setVisibility(View.GONE);
        // The click listener is built only when the field is null, so it keeps the dialog and
        // where of the call that created it; removeFloatingCoin clears the field so the next
        // dialog gets a new one.
        if (floatingCoinView == null) {
            floatingCoinView = new CoinView(this);
            floatingCoinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!floatingCoinView.isLoading()) {
                        final int value = PrefsStore.getInt("COIN_VALUE");
                        Map<String, String> map = new HashMap<>();
                        map.put("where", where);
                        map.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
                        FlurryAgent.logEvent("Video Button" + value + ":Click Rewarded", map);
                        FlurryAgent.logEvent(where + value + ":" + "Video Button" + value + ":Click Rewarded");
                        // The dialog's own loading state is cleared and its ad show cancelled
                        // before the coin ad starts, so only one ad request runs.
                        dialog.setLoading(false);
                        AdManager.getInstance().cancelShow();
                        floatingCoinView.setLoading(true);
                        int count = PrefsStore.getInt("GET_COIN_BY_AD_HINT_COUNT");
                        if (count < 2) {
                            PrefsStore.putInt("GET_COIN_BY_AD_HINT_COUNT", count + 1);
                            showCoinHint(floatingCoinView, true, where);
                        } else {
                            requestCoinAd(where);
                        }
                    }
                }
            });
        }
        // The floating counter starts from the toolbar counter's value, so both show the same
        // total.
        floatingCoinView.setCoinCount(mCoinView.getCoinCount());
        if (floatingCoinView.getParent() == null && dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
            final View decorView = dialog.getWindow().getDecorView();
            // Posted on the dialog's decor view so the dialog has been laid out and its on-screen
            // position and height are known.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    final WindowManager windowManager = getWindowManager();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    int[] coinLocation = new int[2];
                    mCoinView.getLocationOnScreen(coinLocation);
                    int[] dialogLocation = new int[2];
                    decorView.getLocationOnScreen(dialogLocation);
                    layoutParams.x = coinLocation[0];
                    // never place the counter above the lower edge of the dialog
                    if (coinLocation[1] > dialogLocation[1] + decorView.getHeight() - DensityUtils.dpToPx(20)) {
                        layoutParams.y = coinLocation[1];
                    } else {
                        layoutParams.y = dialogLocation[1] + decorView.getHeight() - DensityUtils.dpToPx(20);
                    }
                    // The check is repeated because the post runs later, when the counter may
                    // already be attached or the activity finishing.
                    if (floatingCoinView.getParent() == null && !isFinishing())
                        windowManager.addView(floatingCoinView, layoutParams);
                }
            });

        }
    }

    private void showCoinHint(final View anchor, final boolean floating, final String where) {
        // When no rewarded ad is ready yet, the reward listener is registered so one can load
        // during the four-second hint.
        if (!AdManager.getInstance().isRewardedReady()) {
            AdManager.getInstance().registerRewardListener();
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int coins = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        String hint = getString(R.string.get_coin_hint, coins + "");
        hintDialog = new PopupDialog(this);
        hintDialog.setContent(hint);
        int width = hintDialog.getContentWidth();
        // Half the width may not pass the room right of the anchor minus 8dp. With a 1080 screen,
        // x 900 and 8dp as 24, the room is 156, so content 400 wide becomes 312 and lp.x is 900 -
        // 156 + 24 = 768, ending at the screen edge.
        if (width / 2 > ScreenUtils.getScreenWidth() - x - DensityUtils.dpToPx(8)) {
            width = (ScreenUtils.getScreenWidth() - x - DensityUtils.dpToPx(8)) * 2;
        }
        hintDialog.setWidth(width);
        int height = hintDialog.measureHeight(width);
        // The dialog is shown before its window is repositioned to the top-left-based x and y,
        // placing it just above the anchor.
        hintDialog.show();

        Window window = hintDialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp =  window.getAttributes();
        lp.x = x - width / 2 + DensityUtils.dpToPx(8);
        lp.y = y - height;
        window.setAttributes(lp);
        // After four seconds message 3 closes the hint and starts the ad for the matching counter;
        // cancelAdRequests removes it if the request is called off first.
        Message message = handler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putBoolean("floating", floating);
        bundle.putString("where", where);
        message.setData(bundle);
        handler.sendMessageDelayed(message, 4000);
    }
}
