/*
 * Shows a seven-slot daily sign-in dialog and lets the user claim the current slot's reward either
 * once or doubled. The constructor takes a zero-based day and whether that day was already
 * claimed. onCreate then builds the reward and bonus map before styling the slots, and the click
 * handler passes them to the SignInListener. A doubled claim goes through AdManager unless the
 * user has subscribed, and the ad callbacks drive setLoading, showAdLoadFailed and markReceived.
 * After a successful claim the sign-in is recorded through SignInManager, the listener is told,
 * and markReceived locks both claim buttons.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.constants.SizeSteps;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.manager.SignInManager;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.widgets.ShineButton;
import com.norsalix.box.widgets.SignInView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SignInDialog extends BaseDialog {

    /**
     * One view per day in order, so index i is day i. initViews fills it and then indexes it by
     * day, by day + 1 and by the loop bound, which needs day to lie in 0..6.
     */
    private List<SignInView> signInViews;
    @BindView(R.id.cl_bg)
    View mClBg;
    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;
    @BindView(R.id.siv_day_1)
    SignInView mSivDay1;
    @BindView(R.id.siv_day_2)
    SignInView mSivDay2;
    @BindView(R.id.siv_day_3)
    SignInView mSivDay3;
    @BindView(R.id.siv_day_4)
    SignInView mSivDay4;
    @BindView(R.id.siv_day_5)
    SignInView mSivDay5;
    @BindView(R.id.siv_day_6)
    SignInView mSivDay6;
    @BindView(R.id.siv_day_7)
    SignInView mSivDay7;
    @BindView(R.id.tv_receive)
    TextView mTvReceive;
    @BindView(R.id.btn_double)
    ShineButton mBtnDouble;
    @BindView(R.id.ll_text_cotainer)
    LinearLayout mLlTextContainer;
    @BindView(R.id.tv_double)
    TextView mTvDouble;
    @BindView(R.id.ll_loading_container)
    View mLlLoadingContainer;

    /**
     * Zero-based index of today's slot; analytics shows it one-based, so day 0 is logged as Day1.
     */
    private int day;
    /**
     * Becomes true once today's reward is claimed. setLoading reads it so that the plain claim
     * button is not re-enabled after a claim.
     */
    private boolean received;

    /**
     * Read from SizeSteps.values at index day and passed unchanged to onClaimed for both claim
     * paths; the multiplier travels separately as mul.
     */
    private int reward;
    /**
     * Maps a tool name to a count and is rebuilt in initRewards. It stays empty for days 0, 2 and
     * 4, because no switch case matches them.
     */
    private Map<String, Integer> bonuses;
    /**
     * While this is null, both claim buttons do nothing at all, including logging and recording
     * the sign-in.
     */
    private SignInListener listener;
    /**
     * Set by showAdLoadFailed and not cleared in this class, so every later double press is logged
     * as Retry instead of Double.
     */
    private boolean retryMode;

    /**
     * Only stores the arguments; the views are not available yet, so rewards and slot states are
     * set up in onCreate.
     */
    public SignInDialog(Context context, int day, boolean received) {
        super(context);
        this.day = day;
        this.received = received;
    }

    /**
     * onClaimStart fires before any logging or ad. onClaimed follows only when the reward is
     * granted, with mul 1 for the plain claim and 2 for the doubled one.
     */
    public interface SignInListener  {
        void onClaimStart();
        void onClaimed(int reward, Map<String, Integer> bonuses, int mul);
    }

    /**
     * Must run before any click, because both claim paths hand reward and bonuses to the listener.
     */
    private void initRewards() {
        reward = SizeSteps.values[day];

        bonuses = new HashMap<>();

        // Worked example: day 1 gives SMART_COLORING_COUNT 1 plus FIND_COLOR_COUNT 1, while day 3
        // gives only FIND_COLOR_COUNT 1. Day 6, the seventh and last, gives 3 of each tool.
        switch (day) {
            case 1:
                bonuses.put("SMART_COLORING_COUNT", 1);
                // case 1 不 break，继续奖励 FIND_COLOR_COUNT
            case 3:
                bonuses.put("FIND_COLOR_COUNT", 1);
                break;
            case 5:
                bonuses.put("PROTECTED_COLORING_COUNT", 1);
                break;
            case 6:
                bonuses.put("SMART_COLORING_COUNT", 3);
                bonuses.put("FIND_COLOR_COUNT", 3);
                bonuses.put("PROTECTED_COLORING_COUNT", 3);
                break;
        }
    }

    private void initViews() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes the background at half width and half height, which is a quarter
        // of the pixels.
        options.inSampleSize = 2;
        Bitmap bg = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_sign_in_dialog, options);
        BitmapDrawable drawable = new BitmapDrawable(bg);
        mClBg.setBackground(drawable);

        signInViews = new ArrayList<>();
        signInViews.add(mSivDay1);
        signInViews.add(mSivDay2);
        signInViews.add(mSivDay3);
        signInViews.add(mSivDay4);
        signInViews.add(mSivDay5);
        signInViews.add(mSivDay6);
        signInViews.add(mSivDay7);

        // Every slot before today is shown as signed; for example, day 3 marks slots 0, 1 and 2.
        for (int i = 0; i < day; i ++) {
            signInViews.get(i).showSignedIn();
        }

        // A claimed day shows its own slot as signed and, unless it is the last slot (6), the next
        // slot as tomorrow, with both buttons disabled. An unclaimed day shows its slot as today,
        // with both buttons enabled.
        if (received) {
            signInViews.get(day).showSignedIn();
            if (day < 6) {
                signInViews.get(day + 1).showTomorrow();
            }
            mTvReceive.setEnabled(false);
            mBtnDouble.setEnabled(false);
        } else {
            signInViews.get(day).showToday();
            mTvReceive.setEnabled(true);
            mBtnDouble.setEnabled(true);
        }
    }

    /**
     * Applies the same claimed styling as initViews. It also hides the spinner and restores the
     * double button label, which showAdLoadFailed may have changed to the failure text.
     */
    public void markReceived() {
        received = true;
        signInViews.get(day).showSignedIn();
        if (day < 6) {
            signInViews.get(day + 1).showTomorrow();
        }
        mTvReceive.setEnabled(false);
        mBtnDouble.setEnabled(false);

        mLlTextContainer.setVisibility(View.VISIBLE);
        mLlLoadingContainer.setVisibility(View.GONE);
        mTvDouble.setText(R.string.get_coin_dialog_double);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRewards();
        initViews();
    }

    /**
     * Handles the three bound views; the X goes through cancel(), so a cancel listener on the
     * dialog is invoked.
     */
    @OnClick({R.id.iv_cancel, R.id.tv_receive, R.id.btn_double})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                cancel();
                break;

            case R.id.btn_double:
                if (listener != null) {
                    listener.onClaimStart();

                    // The stored coin count is folded into each event name. For example, 120 coins
                    // on day 0 logs "Daily Dialog120:Click Double" with when=Day1.
                    int coins = PrefsStore.getInt("COIN_VALUE");
                    Map params = new HashMap();
                    params.put("when", "Day" + (day + 1));
                    if (retryMode) {
                        FlurryAgent.logEvent("Daily Dialog" + coins + ":Click Retry", params);
                    } else {
                        FlurryAgent.logEvent("Daily Dialog" + coins + ":Click Double", params);
                    }
                    // Subscribers skip the ad and get the doubled claim at once. Everyone else
                    // sees the loading state until the ad flow reports onDismiss.
                    if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                        setLoading(true);
                        // The reward is granted only in onRewarded. onNotShown and onAdClosed only
                        // log, so an ad closed without a reward leaves the day unclaimed. The two
                        // numbers are passed to AdManager as given.
                        AdManager.getInstance().show(new AdCallbackAdapter() {
                            @Override
                            public void onAdReady() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Show Inter Ad", params);
                            }

                            @Override
                            public void onAdStarted() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Show Rewarded Ad", params);
                            }

                            @Override
                            public void onAdClosed() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Finish Rewarded Ad", params);
                            }

                            @Override
                            public void onRewarded() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Get Coins success", params);

                                // 标记领取每日签到奖励
                                SignInManager.getInstance().recordSignIn();
                                listener.onClaimed(reward, bonuses, 2);

                                markReceived();
                            }

                            @Override
                            public void onNotShown() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Cancel Rewarded Ad", params);
                            }

                            @Override
                            public void onLoadFailed() {
                                FlurryAgent.logEvent("Daily Dialog" + coins + ":Show Retry", params);
                                // Turns the double button into its retry styling and sets
                                // retryMode, so the next press is logged as Retry and starts a new
                                // ad attempt.
                                SignInDialog.this.showAdLoadFailed();
                            }

                            @Override
                            public void onDismiss() {
                                // 隐藏 Loading 界面。
                                SignInDialog.this.setLoading(false);
                            }
                        }, 8000, 10000);
                    } else {
                        // 标记领取每日签到奖励
                        SignInManager.getInstance().recordSignIn();
                        listener.onClaimed(reward, bonuses, 2);

                        markReceived();
                    }
                }
                break;

            case R.id.tv_receive:
                if (listener != null) {
                    listener.onClaimStart();

                    // 统计签到点击领取次数
                    int coins = PrefsStore.getInt("COIN_VALUE");
                    Map params = new HashMap();
                    params.put("when", "Day" + (day + 1));
                    FlurryAgent.logEvent("Daily Dialog" + coins + ":Click Get", params);

                    // Asks AdManager to cancel a pending ad show before the plain claim is
                    // granted.
                    AdManager.getInstance().cancelShow();

                    // 统计领取每日签到奖励
                    SignInManager.getInstance().recordSignIn();

                    // 1x 领取每日签到
                    listener.onClaimed(reward, bonuses, 1);

                    markReceived();
                }
                break;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        if (loading) {
            mTvReceive.setEnabled(false);
            mBtnDouble.setShine(false);

            mLlTextContainer.setVisibility(View.INVISIBLE);
            mLlLoadingContainer.setVisibility(View.VISIBLE);
        } else {
            if (!received) {
                mTvReceive.setEnabled(true);
            }

            mLlTextContainer.setVisibility(View.VISIBLE);
            mLlLoadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAdLoadFailed() {
        super.showAdLoadFailed();

        retryMode = true;
        mTvReceive.setEnabled(true);
        mLlTextContainer.setVisibility(View.VISIBLE);
        mLlLoadingContainer.setVisibility(View.GONE);
        mTvDouble.setText(R.string.import_dialog_btn_sub_text2_failed);
        mBtnDouble.setBg(getContext().getResources().getDrawable(R.drawable.bg_sign_in_btn_red));
    }

    /**
     * Must be set before the user presses a claim button, or the press is ignored.
     */
    public void setListener(SignInListener listener) {
        this.listener = listener;
    }
}
