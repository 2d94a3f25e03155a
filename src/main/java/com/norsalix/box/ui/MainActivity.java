/*
 * Runs the home screen and ties its widgets to the launch presenter, the ad and billing managers
 * and the event bus. onCreate wires the settings and navigation, then has the presenter read the
 * launch intent, the sign-in state and the categories, which come back through the CategoryView
 * methods. Coins are earned along requestCoinAd, showCoinAd and the presenter's
 * grantRewardedCoins, ending in showGetCoinAnim. The gift polling, the floating counter and
 * cancelAdRequests share one handler and the ad manager's single pending show, so each new ad flow
 * first cancels the previous one.
 */
package com.norsalix.box.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import app.ad.banner.BannerAdBase;
import app.ad.banner.BannerAdListener;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.flurry.android.FlurryAgent;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.holder.PlaceholderItem;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.bean.holder.ValueHolder;
import com.norsalix.box.billing.BillingManager;
import com.norsalix.box.fragment.GalleryFragment;
import com.norsalix.box.fragment.ImportFragment;
import com.norsalix.box.fragment.LibraryFragment;
import com.norsalix.box.fragment.MoreFragment;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.manager.BgmManager;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.presenter.LaunchPresenterImpl;
import com.norsalix.box.presenter.LibraryView;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.CategoryView;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.GuideView;
import com.norsalix.box.widgets.SettingsView;
import com.norsalix.box.widgets.StarTrailView;
import com.norsalix.box.widgets.SwitchButton;
import com.norsalix.box.widgets.dialog.BgmDialog;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.PopupDialog;
import com.norsalix.box.widgets.dialog.SignInDialog;
import com.norsalix.box.widgets.dialog.StarDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Main screen: the library, import and gallery tabs on the bottom navigation, the coin counter,
 * the gift and sign-in buttons, and the settings drawer. Tabs are switched by hide/show, so each
 * fragment keeps its state. The star and floating-coin overlays are added straight to the
 * WindowManager, as on the coloring screen.
 */
public class MainActivity extends BaseActivity implements CategoryView {
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.cl_root)
    View mClRoot;
    @BindView(R.id.fl_ad_container)
    FrameLayout mFlAdContainer;
    @BindView(R.id.bottom_navigation_view)
    BottomNavigationViewEx mNavigationView;
    @BindView(R.id.drawer_menu)
    View mDrawerMenu;
    @BindView(R.id.ll_switch_container)
    LinearLayout mLlSwitchContainer;
    @BindView(R.id.switch_button_library)
    SwitchButton mSwitchButton;
    @BindView(R.id.iv_library_switch)
    ImageView mIvLibrarySwitch;
    @BindView(R.id.iv_sign_in)
    ImageView mIvSignIn;
    @BindView(R.id.view_coin)
    CoinView mCoinView;
    @BindView(R.id.fl_fragment_container)
    FrameLayout mFlFragmentContainer;
    @BindView(R.id.tv_app_version)
    TextView mAppVersion;
    @BindView(R.id.sv_highlight)
    SettingsView mSvHighlight;
    @BindView(R.id.sv_enable_magnifier)
    SettingsView mSvMagnifier;
    @BindView(R.id.sv_bgm)
    SettingsView mSvBgm;
    @BindView(R.id.viewstub_guide)
    ViewStub mViewStubGuide;
    @BindView(R.id.iv_gift)
    View mIvGift;
    @BindView(R.id.tv_gift_coin_count)
    TextView mTvGiftCoinCount;

    /**
     * Promotional weekly plan prices, filled once billing answers; LibraryFragment reads them.
     */
    public String promotionPrice;
    /**
     * Set to the introductory price in queryPromotionPrice, together with promotionPrice.
     */
    public String promotionWeeks;

    /**
     * The launch presenter; it answers through the CategoryView methods further down.
     */
    private LibraryView presenter;
    /**
     * Carries the gift polling and the delayed coin ad; onDestroy removes both at once.
     */
    private final Handler handler = new Handler();
    private LibraryFragment libraryFragment;
    private MoreFragment moreFragment;
    private ImportFragment importFragment;
    private GalleryFragment galleryFragment;
    /**
     * The library tab shows either the category rows or the category tabs, whichever was last
     * opened there.
     */
    private Fragment libraryPage;
    /**
     * The fragment now on screen; showFragment hides it before showing another one.
     */
    private Fragment currentFragment;
    /**
     * Null until the presenter delivers the categories, and until then the switch icon does
     * nothing.
     */
    private ArrayList<Catagory> catagories;
    /**
     * The streak and today's state as the presenter last reported them; each new sign-in dialog is
     * built from these.
     */
    private int signInStreak;
    private boolean signedToday;
    /**
     * Created on the first floating request and set to null on removal, so its click listener
     * always belongs to the dialog that created it.
     */
    private CoinView floatingCoinView;
    /**
     * In the window only while stars are flying; removeGetCoinView takes it out and drops it.
     */
    private StarTrailView getCoinAnimView;
    /**
     * The last coin hint bubble, closed by the delayed ad or by cancelAdRequests.
     */
    private PopupDialog hintDialog;
    /**
     * Starts the coin video once the hint has been read.
     */
    private Runnable hintAd;
    /**
     * True from a coin ad request until an ad shows; a stop in between cancels the request.
     */
    private boolean pendingVideo;

    /**
     * Swaps the coin counter for the gift button while a rewarded ad is ready, every 5 s.
     */
    private final Runnable giftPolling = new Runnable() {
        @Override
        public void run() {
            // The gift button appears only for non-subscribers while a rewarded ad is loaded.
            if (AdManager.getInstance().isRewardedReady() && !PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                // Counted and logged only when the button turns visible, not on every poll, and
                // held back while the counter waits for an ad.
                if (mIvGift.getVisibility() != View.VISIBLE && !mCoinView.isLoading()) {
                    PrefsStore.putInt("GIFT_BUTTON_SHOW_COUNT", PrefsStore.getInt("GIFT_BUTTON_SHOW_COUNT") + 1);
                    FlurryAgent.logEvent("Gift Button" + PrefsStore.getInt("COIN_VALUE") + ":Show", adProps("Main"));
                    mCoinView.setVisibility(View.INVISIBLE);
                    mIvGift.setVisibility(View.VISIBLE);
                }
            } else {
                mCoinView.setVisibility(View.VISIBLE);
                mIvGift.setVisibility(View.GONE);
            }
            // Reposts itself, so a single removeCallbacks stops the loop.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so events sent during launch are caught; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        presenter = new LaunchPresenterImpl(this);
        app.ads2.AdManager.onCreate(this);
        // Rewards are listened for and an interstitial preloaded before any ad button can be
        // tapped.
        AdManager.getInstance().registerRewardListener();
        AdManager.getInstance().loadInterstitial();
        BillingManager.getInstance().startConnection(getApplicationContext(), new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs once setup finishes, whatever its result, and asks for the promotion
                // prices.
                queryPromotionPrice();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The rows get their listeners before the presenter runs, so its music prompt can switch
        // the music row on.
        initSettings();
        initNavigation();
        // The gift label uses the pixel font from assets and shows how many coins one rewarded ad
        // gives.
        mTvGiftCoinCount.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Pixel.ttf"));
        mTvGiftCoinCount.setText(PrefsStore.getInt("REWARDED_AD_COIN_REWARD") + "");
        presenter.launchIntent(getIntent());
        presenter.sendInstallStats();
        // The sign-in icon and dialog start from the stored streak, so a reward claimed earlier
        // today is not offered again.
        presenter.refreshSignIn();
        // Once per launch: the sign-in dialog while today's reward is open, and the refund for
        // pictures withdrawn in an update.
        presenter.onDataChanged();
        // The first poll runs at once, and after that every 5 s.
        startGiftPolling(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        app.ads2.AdManager.onResume(this);
        // Subscribers get no banner; the container is hidden instead.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            showBannerAd();
        } else {
            mFlAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.ads2.AdManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A coin ad that was asked for but not yet shown is dropped when the screen leaves view,
        // so it cannot appear later.
        if (pendingVideo) {
            pendingVideo = false;
            cancelAdRequests();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing everything stops the gift polling and any delayed coin ad once the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        presenter.onDestroy();
        app.ads2.AdManager.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings drawer.
        if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
            return;
        }
        // Back is ignored while an ad is on screen.
        if (AdManager.getInstance().isAdShowing()) {
            return;
        }
        super.onBackPressed();
    }

    private void initSettings() {
        // Each row is set before its listener, because setting a switch fires the listener.
        mSvHighlight.setEnable(PrefsStore.getBoolean("HIGHLIGHT_ACTIVE_SQUARES", true));
        // Highlight is on unless a stored value says otherwise; magnifier and music take
        // PrefsStore's default.
        mSvMagnifier.setEnable(PrefsStore.getBoolean("MAGNIFIER_ENABLE"));
        mSvBgm.setEnable(PrefsStore.getBoolean("BGM_ENABLE"));
        SettingsView.SettingsListener listener = new SettingsView.SettingsListener() {
            @Override
            public void onSettingsChanged(View view, boolean enable) {
                // One listener serves all three rows and tells them apart by view id.
                switch (view.getId()) {
                    case R.id.sv_highlight:
                        PrefsStore.putBoolean("HIGHLIGHT_ACTIVE_SQUARES", enable);
                        break;
                    case R.id.sv_enable_magnifier:
                        PrefsStore.putBoolean("MAGNIFIER_ENABLE", enable);
                        break;
                    case R.id.sv_bgm:
                        PrefsStore.putBoolean("BGM_ENABLE", enable);
                        // Music changes take effect at once through BgmManager; the other two rows
                        // only store their value here.
                        if (enable) {
                            BgmManager.getInstance().play();
                        } else {
                            BgmManager.getInstance().stop();
                        }
                        break;
                }
            }
        };
        mSvHighlight.setOnSettingsListener(listener);
        mSvMagnifier.setOnSettingsListener(listener);
        mSvBgm.setOnSettingsListener(listener);
        try {
            // Shows the installed versionName; on a lookup failure the catch only logs.
            mAppVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab 0 is the library, 1 the imported pictures, 2 the gallery. The All/Unfinished switch
     * filters the category tabs.
     */
    private void initNavigation() {
        libraryFragment = LibraryFragment.newInstance();
        // The library tab starts on the category rows.
        libraryPage = libraryFragment;
        showFragment(libraryFragment);
        mNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_library:
                        // Returns to whichever library page was open last, rows or tabs.
                        showFragment(libraryPage);
                        break;
                    case R.id.menu_import:
                        // The import and gallery fragments are built on first selection and reused
                        // afterwards.
                        if (importFragment == null) {
                            importFragment = ImportFragment.newInstance();
                        }
                        showFragment(importFragment);
                        break;
                    case R.id.menu_gallery:
                        if (galleryFragment == null) {
                            galleryFragment = GalleryFragment.newInstance();
                        }
                        showFragment(galleryFragment);
                        break;
                }
                // The All/Unfinished switch is shown only on the library tab.
                mLlSwitchContainer.setVisibility(item.getItemId() == R.id.menu_library ? View.VISIBLE : View.GONE);
                return true;
            }
        });
        mSwitchButton.setOnSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean isLeft, boolean moveFromLeft, boolean triggeredByUserClick) {
                // Before the category tabs exist the switch has nothing to filter; left calls
                // loadData and right calls reloadData.
                if (moreFragment != null) {
                    if (isLeft) {
                        moreFragment.loadData();
                    } else {
                        moreFragment.reloadData();
                    }
                }
            }

            @Override
            public void onSlideLeft(boolean isLeft, boolean triggeredByUserClick) {
            }

            @Override
            public void onSlideRight(boolean isLeft, boolean triggeredByUserClick) {
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Hides the old fragment and shows or adds the new one in one transaction, so fragments
        // stay alive and keep their state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        // Added only the first time; later calls just show it, so no fragment is added to the
        // container twice.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_fragment_container, fragment);
        }
        // State loss is allowed, so a switch that arrives after onSaveInstanceState does not
        // throw, though it may not survive a restore.
        transaction.commitAllowingStateLoss();
        // Set even when the fragment is already current, in which case nothing was hidden.
        currentFragment = fragment;
    }

    @OnClick({R.id.iv_library_switch, R.id.iv_sign_in, R.id.view_coin, R.id.iv_gift,
            R.id.sv_feedback, R.id.sv_rate, R.id.sv_policy, R.id.sv_store})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_library_switch:
                // From the rows it opens the category tabs. There it first brings back a
                // collapsed filter switch, else it returns to the rows.
                if (currentFragment != moreFragment || moreFragment == null) {
                    if (catagories != null) {
                        // Opens category 0 at position 0.
                        updateCatagoryIndex(0, 0);
                    }
                } else if (!mSwitchButton.isLeftPosition()) {
                    mSwitchButton.slideLeft(true, false);
                } else {
                    libraryPage = libraryFragment;
                    showFragment(libraryFragment);
                    // Returning to the rows moves the switch back to its collapsed right position.
                    mSwitchButton.slideRight(true, false);
                }
                break;
            case R.id.iv_sign_in:
                showSignInDialog();
                break;
            case R.id.view_coin:
                // The loading flag stops repeat taps while an ad is pending.
                if (!mCoinView.isLoading()) {
                    // false marks the toolbar counter, and "Main" is the place logged with the ad.
                    requestCoinAd(mCoinView, false, "Main");
                }
                break;
            case R.id.iv_gift:
                // Checked again at tap time, since the ad may have been used since the last poll.
                if (AdManager.getInstance().isRewardedReady()) {
                    showGiftAd();
                }
                break;
            case R.id.sv_feedback:
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.side_menu_feedback));
                // ACTION_SENDTO with a mailto URI lets only mail apps answer; with none installed,
                // startActivity throws and a toast shows instead.
                try {
                    startActivity(mail);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sv_rate:
                new StarDialog(this, R.style.DialogStyle).show();
                break;
            case R.id.sv_policy:
                Intent policy = new Intent(this, PurchaseNoticeActivity.class);
                policy.putExtra("HTML", "policy.html");
                startActivity(policy);
                break;
            case R.id.sv_store:
                startActivity(new Intent(this, BillingActivity.class));
                break;
        }
    }

    private void showSignInDialog() {
        // Built from the streak and today's flag the presenter last reported.
        SignInDialog dialog = new SignInDialog(this, signInStreak, signedToday);
        dialog.setListener(new SignInDialog.SignInListener() {
            @Override
            public void onClaimStart() {
                // Any pending coin ad is dropped when a claim begins, so the two do not compete
                // for the ad manager.
                cancelAdRequests();
            }

            @Override
            public void onClaimed(int reward, Map<String, Integer> bonuses, int mul) {
                // Hands the reward, the bonuses and mul to the presenter, which grants them.
                presenter.grantSignInReward(reward, bonuses, mul);
            }
        });
        // The claim is stored in the background, so the icon is refreshed once the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                presenter.refreshSignIn();
            }
        });
        dialog.show();
    }

    private Map<String, String> adProps(String where) {
        Map<String, String> props = new HashMap<>();
        props.put("where", where);
        // Day number counted from first launch, with the first day as DAY1: if daysBetween gives
        // 3, the tag is DAY4.
        props.put("date", "DAY" + (DateUtils.daysBetween(PrefsStore.getLong("FIRST_LAUNCH_TIME"), System.currentTimeMillis()) + 1));
        return props;
    }

    /**
     * A rewarded video for coins from the toolbar counter or the floating one; the floating one
     * also refreshes the toolbar count.
     */
    private void requestCoinAd(final CoinView coinView, final boolean floating, final String where) {
        FlurryAgent.logEvent("Video Button" + PrefsStore.getInt("COIN_VALUE") + ":Click Rewarded", adProps(where));
        // The counter shows loading until onLoadFailed or onDismiss clears it, and taps are
        // ignored meanwhile.
        coinView.setLoading(true);
        // Cleared by onAdReady or onAdStarted, or by onStop, which also cancels the request.
        pendingVideo = true;
        // Only the first two requests ever show the hint, and the video starts 4 s later.
        int count = PrefsStore.getInt("GET_COIN_BY_AD_HINT_COUNT");
        // Counts 0 and 1 show the hint; from the third request on, the ad is asked for at once.
        if (count < 2) {
            PrefsStore.putInt("GET_COIN_BY_AD_HINT_COUNT", count + 1);
            showCoinHint(coinView);
            hintAd = new Runnable() {
                @Override
                public void run() {
                    // The bubble closes as the ad starts.
                    dismissDialog(hintDialog);
                    showCoinAd(coinView, floating, where);
                }
            };
            handler.postDelayed(hintAd, 4000);
        } else {
            showCoinAd(coinView, floating, where);
        }
    }

    /**
     * A bubble under the coin counter telling how many coins a video gives.
     */
    private void showCoinHint(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        hintDialog = new PopupDialog(this);
        // The text gives the coins per video, read from REWARDED_AD_COIN_REWARD.
        hintDialog.setContent(getString(R.string.get_coin_hint, PrefsStore.getInt("REWARDED_AD_COIN_REWARD") + ""));
        // Kept 8 dp from the right screen edge.
        int width = Math.min(hintDialog.getContentWidth(), (ScreenUtils.getScreenWidth() - location[0] - DensityUtils.dpToPx(8)) * 2);
        hintDialog.setWidth(width);
        hintDialog.show();
        // With gravity TOP | LEFT, x and y below are offsets from the screen's top-left corner.
        Window window = hintDialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The bubble is centred 8 dp to the right of the anchor's left edge, for example anchor x
        // 900, width 312 and 8 dp = 24 px give 900 - 156 + 24 = 768; y puts it just below the
        // anchor.
        lp.x = location[0] - width / 2 + DensityUtils.dpToPx(8);
        lp.y = location[1] + anchor.getHeight();
        window.setAttributes(lp);
    }

    private void showCoinAd(final CoinView coinView, final boolean floating, String where) {
        // Read once, so every event of this ad carries the same value.
        final int value = PrefsStore.getInt("COIN_VALUE");
        final Map<String, String> props = adProps(where);
        AdManager.getInstance().show(new AdCallbackAdapter() {
            @Override
            public void onLoadFailed() {
                // A failed load frees the counter for another tap.
                coinView.setLoading(false);
                Toast.makeText(MainActivity.this, R.string.get_coin_retry, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdReady() {
                // Ready and started both end the pending state, so a later onStop no longer
                // cancels this ad.
                pendingVideo = false;
            }

            @Override
            public void onAdStarted() {
                FlurryAgent.logEvent("Video Button" + value + ":Show Rewarded Ad", props);
                pendingVideo = false;
            }

            @Override
            public void onRewarded() {
                FlurryAgent.logEvent("Video Button" + value + ":Get Coins success", props);
                presenter.grantRewardedCoins(floating);
            }

            // Closing the ad, rewarded or not, frees the counter.
            @Override
            public void onDismiss() {
                coinView.setLoading(false);
            }
        }, "Video Button");
    }

    private void showGiftAd() {
        // The GIFT_BUTTON_* counters record each stage of a gift ad: click, cancel, show, finish
        // and coins granted.
        PrefsStore.putInt("GIFT_BUTTON_CLICK_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_CLICK_REWARDED_COUNT") + 1);
        final int value = PrefsStore.getInt("COIN_VALUE");
        final Map<String, String> props = adProps("Main");
        FlurryAgent.logEvent("Gift Button" + value + ":Click Rewarded", props);
        AdManager.getInstance().showWithTimeout(new AdCallbackAdapter() {
            @Override
            public void onNotShown() {
                PrefsStore.putInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_CANCEL_REWARDED_COUNT") + 1);
                FlurryAgent.logEvent("Gift Button" + value + ":Cancel Rewarded Ad", props);
            }

            @Override
            public void onAdStarted() {
                PrefsStore.putInt("GIFT_BUTTON_SHOW_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_SHOW_REWARDED_COUNT") + 1);
                FlurryAgent.logEvent("Gift Button" + value + ":Show Rewarded Ad", props);
                // Once the ad shows, the gift button gives way to the coin counter.
                mIvGift.setVisibility(View.GONE);
                mCoinView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                PrefsStore.putInt("GIFT_BUTTON_FINISH_REWARDED_COUNT", PrefsStore.getInt("GIFT_BUTTON_FINISH_REWARDED_COUNT") + 1);
                FlurryAgent.logEvent("Gift Button" + value + ":Finish Rewarded Ad", props);
            }

            @Override
            public void onRewarded() {
                PrefsStore.putInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT", PrefsStore.getInt("GIFT_BUTTON_GET_COINS_SUCCESS_COUNT") + 1);
                FlurryAgent.logEvent("Gift Button" + value + ":Get Coins success", props);
                // Passes false, since the gift button sits on the toolbar and not on the floating
                // counter.
                presenter.grantRewardedCoins(false);
            }
        }, -1L, -1L, "Gift Button");
    }

    private void queryPromotionPrice() {
        BillingManager.getInstance().querySkuDetails("subs", Collections.singletonList("sandbox.pixel.art.no.draw.color.by.number.weekly2"), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // Same order as the billing page's promotion text: introductory price, then the
                // regular weekly price.
                if (list != null && !list.isEmpty()) {
                    // Only the first result is read, since a single SKU is queried.
                    promotionWeeks = list.get(0).getIntroductoryPrice();
                    promotionPrice = list.get(0).getPrice();
                    // The fields keep the prices for later readers, and the library fragment gets
                    // them at once.
                    libraryFragment.setPromotionText(promotionPrice, promotionWeeks);
                }
            }
        });
    }

    private void showBannerAd() {
        // A child in the container means the banner is already up.
        if (mFlAdContainer.getChildCount() > 0) {
            return;
        }
        app.ads2.AdManager.showAdView("banner", mFlAdContainer, new BannerAdListener() {
            @Override
            public void onClick(BannerAdBase ad) {
            }

            @Override
            public void onSuccess(BannerAdBase ad) {
            }

            @Override
            public void onFailure(BannerAdBase ad) {
            }
        }, 1);
    }

    private void startGiftPolling(long delay) {
        // Removed first, so two polling loops never run at once.
        handler.removeCallbacks(giftPolling);
        // A delay of 0 polls at once; after the star animation, 2000 ms is used.
        handler.postDelayed(giftPolling, delay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinUpdateEvent(ProgressState progressState) {
        // Progress 1 is this screen's own grant, which the star animation already counts.
        if (progressState.getProgress() != 1) {
            // getMax holds the coin total to show.
            mCoinView.setCoinCount(progressState.getMax());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardedAdEvent(ValueHolder valueHolder) {
        // 0: a rewarded ad is showing, 1: it closed.
        if (valueHolder.getValue() == 0) {
            handler.removeCallbacks(giftPolling);
        } else if (floatingCoinView == null || floatingCoinView.getParent() == null) {
            startGiftPolling(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(PlaceholderItem placeholderItem) {
        // A new subscription hides the banner and the gift button at once; the polling check on
        // HAS_SUBSCRIBED keeps the gift hidden once that flag is stored.
        mFlAdContainer.setVisibility(View.GONE);
        mIvGift.setVisibility(View.GONE);
        mCoinView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a coin counter floating above the given dialog so coins can be earned from there.
     */
    public void showFloatingCoin(final BaseDialog dialog, final String where) {
        // Pending coin ads and the gift polling stop while the dialog owns the coin flow; the
        // toolbar counter is made INVISIBLE, not GONE, so it keeps its place and its screen
        // position can still be read below.
        cancelAdRequests();
        handler.removeCallbacks(giftPolling);
        mCoinView.setVisibility(View.INVISIBLE);
        mIvGift.setVisibility(View.GONE);
        if (floatingCoinView == null) {
            floatingCoinView = new CoinView(this);
            floatingCoinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!floatingCoinView.isLoading()) {
                        // The dialog's loading state is cleared and its ad show cancelled before
                        // the coin ad request starts.
                        dialog.setLoading(false);
                        AdManager.getInstance().cancelShow();
                        requestCoinAd(floatingCoinView, true, where);
                    }
                }
            });
        }
        // The floating counter starts from the toolbar's current count.
        floatingCoinView.setCoinCount(mCoinView.getCoinCount());
        // The counter is added only if it is not already on screen and the dialog has a window.
        if (floatingCoinView.getParent() == null && dialog.getWindow() != null) {
            final View decorView = dialog.getWindow().getDecorView();
            // Posted so the dialog has been laid out and reports its real position and height.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    // NOT_FOCUSABLE leaves key input to the dialog below, while the counter still
                    // takes touches.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    int[] coinLocation = new int[2];
                    mCoinView.getLocationOnScreen(coinLocation);
                    int[] dialogLocation = new int[2];
                    decorView.getLocationOnScreen(dialogLocation);
                    // x matches the toolbar counter. For y, with the counter at 60, a dialog top
                    // of 400, a height of 800 and 20 dp = 60 px, max(60, 1140) gives 1140.
                    layoutParams.x = coinLocation[0];
                    // never place the counter above the lower edge of the dialog
                    layoutParams.y = Math.max(coinLocation[1], dialogLocation[1] + decorView.getHeight() - DensityUtils.dpToPx(20));
                    // Checked again inside the post, because the dialog may have closed, or the
                    // activity begun finishing, before the runnable ran.
                    if (floatingCoinView != null && floatingCoinView.getParent() == null && !isFinishing()) {
                        getWindowManager().addView(floatingCoinView, layoutParams);
                    }
                }
            });
        }
    }

    /**
     * Removes the floating counter when its dialog closes, and restarts the gift polling.
     */
    public void removeFloatingCoin() {
        if (floatingCoinView != null && floatingCoinView.getParent() != null) {
            // Only a counter that is actually on screen cancels ads and takes a running star
            // animation with it.
            cancelAdRequests();
            getWindowManager().removeView(floatingCoinView);
            removeGetCoinView();
        }
        // Nulled even when it was never added, so the next dialog gets a fresh counter and click
        // listener.
        floatingCoinView = null;
        mCoinView.setVisibility(View.VISIBLE);
        startGiftPolling(0);
    }

    /**
     * Cancels a pending coin ad before another ad flow starts; the ad manager holds one callback.
     */
    public void cancelAdRequests() {
        // Undoes everything requestCoinAd sets up: the delayed start, the hint, the pending show
        // and both loading flags.
        handler.removeCallbacks(hintAd);
        dismissDialog(hintDialog);
        AdManager.getInstance().cancelShow();
        mCoinView.setLoading(false);
        if (floatingCoinView != null) {
            floatingCoinView.setLoading(false);
        }
    }

    /**
     * Five stars fly from the screen centre to the coin counter on screen, which then adds the
     * coins.
     */
    @Override
    public void showGetCoinAnim(final int coins) {
        if (getCoinAnimView == null) {
            getCoinAnimView = new StarTrailView(this);
            getCoinAnimView.setOnGetCoinAnimListener(new StarTrailView.StarAnimListener() {
                @Override
                public void onFirstStarDone() {
                    // The stars land on the floating counter while it is on screen, and on the
                    // toolbar counter otherwise.
                    CoinView target = mCoinView;
                    if (floatingCoinView != null && floatingCoinView.getParent() != null) {
                        target = floatingCoinView;
                    }
                    // The coins are already stored and the presenter may have shown the new total
                    // too: count up to the stored total, not past it.
                    target.setCoinCount(CoinManager.getInstance().getCoins() - coins);
                    // With 500 coins stored after a 50-coin grant, the counter is set to 450 and
                    // counts up by 50 to 500.
                    target.addCoins(coins);
                }

                @Override
                public void onLastStarDone() {
                    removeGetCoinView();
                    if (floatingCoinView == null || floatingCoinView.getParent() == null) {
                        // Polling restarts 2 s after the last star, unless the floating counter is
                        // on screen.
                        startGiftPolling(2000);
                    }
                }
            });
        }
        // While stars are in flight, a further call adds no animation.
        if (getCoinAnimView.getParent() == null) {
            float size = DensityUtils.dpToPx(50);
            // The stars start from a 50 dp square centred on the screen.
            float x = ScreenUtils.getScreenWidth() / 2 - size / 2;
            float y = ScreenUtils.getScreenHeight() / 2 - size / 2;
            CoinView target = mCoinView;
            if (floatingCoinView != null && floatingCoinView.getParent() != null) {
                target = floatingCoinView;
            } else {
                // On the toolbar, the gift button gives way to the counter and polling pauses
                // until the last star lands.
                mIvGift.setVisibility(View.GONE);
                mCoinView.setVisibility(View.VISIBLE);
                handler.removeCallbacks(giftPolling);
            }
            // The target's loading state is cleared now that the coins have arrived.
            target.setLoading(false);
            int[] positions = target.getStarLocation();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // NOT_TOUCHABLE lets touches pass through this full-screen overlay to the screen
            // below.
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.format = PixelFormat.RGBA_8888;
            getWindowManager().addView(getCoinAnimView, lp);
            getCoinAnimView.setStarCount(5);
            getCoinAnimView.animateStars(x, y, size, positions[0], positions[1], target.getStarWidth());
        }
    }

    private void removeGetCoinView() {
        if (getCoinAnimView != null && getCoinAnimView.getParent() != null) {
            getWindowManager().removeView(getCoinAnimView);
            // A fresh view next time, so its listener adds that call's coins.
            getCoinAnimView = null;
        }
    }

    /**
     * Opens the category tabs at the given category, with the given picture on top.
     */
    public void updateCatagoryIndex(int catagory, int position) {
        if (moreFragment == null) {
            // Built on first use with the current categories; later calls only scroll it.
            moreFragment = MoreFragment.newInstance(catagories, catagory, position);
        } else {
            moreFragment.scrollToItem(catagory, position);
        }
        // The library tab now returns to the category tabs.
        libraryPage = moreFragment;
        showFragment(moreFragment);
        // Opening the tabs expands the filter switch to its left position.
        mSwitchButton.slideLeft(true, false);
    }

    /**
     * Dragging a category grid collapses the filter switch; the library switch icon brings it
     * back.
     */
    public void onListDragged() {
        mSwitchButton.slideRight(true, false);
    }

    public void selectFirstTab() {
        mNavigationView.setCurrentItem(0);
    }

    @Override
    public void showCategories(ArrayList<Catagory> catagories, List<String> order) {
        // Kept for the switch icon and for building the category tabs later.
        this.catagories = catagories;
        libraryFragment.setCatagories(catagories, order);
        // A tabs page that already exists is refreshed with the new list.
        if (moreFragment != null) {
            moreFragment.updateCatagories(catagories);
        }
    }

    @Override
    public void updateCoins(int coins) {
        mCoinView.setCoinCount(coins);
    }

    @Override
    public void updateSignIn(int streak, boolean signedToday) {
        signInStreak = streak;
        this.signedToday = signedToday;
    }

    @Override
    public void refreshSignInIcon() {
        // The icon's selected state follows signedToday.
        mIvSignIn.setSelected(signedToday);
    }

    /**
     * Called when today's sign-in is still open: the sign-in dialog is offered.
     */
    @Override
    public void offerSignIn() {
        showSignInDialog();
    }

    @Override
    public void showMessage(String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Points at the import tab; a tap on it opens the tab.
     */
    @Override
    public void showGuideView() {
        // A ViewStub can be inflated only once, so this guide can be shown once per activity.
        final GuideView guideView = (GuideView) mViewStubGuide.inflate();
        // Item 1 is the import tab.
        guideView.setView(mNavigationView.getBottomNavigationItemView(1));
        guideView.setOnGuideViewClickListener(new GuideView.OnGuideViewClickListener() {
            @Override
            public void onGuideClick(boolean onTarget) {
                guideView.setVisibility(View.GONE);
                if (onTarget) {
                    mNavigationView.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    public void showMusicPrompt() {
        BgmDialog dialog = new BgmDialog(this);
        dialog.setListener(new BgmDialog.BgmDialogListener() {
            @Override
            public void onEnableBgm() {
                // The row's listener stores the setting and starts the music.
                mSvBgm.setEnable(true);
            }
        });
        dialog.show();
    }
}
