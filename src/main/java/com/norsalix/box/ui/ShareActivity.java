/*
 * Shows a finished picture on a share screen and acts as the view for a SharePresenter. onCreate
 * hands the launch intent to the presenter, and button clicks go to it as well. The presenter
 * calls back through the PreviewView methods to draw the board or bitmap, show saving progress,
 * report results and launch intents. A banner ad is requested on each resume unless a stored
 * subscription flag is set. A weak-referencing Handler runs two timed jobs: a repeating pulse on
 * the save button, which promptSave starts and any click stops, and closing the success popup.
 */
package com.norsalix.box.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import app.ads2.AdManager;
import app.ad.banner.BannerAdBase;
import app.ad.banner.BannerAdListener;
import com.flurry.android.FlurryAgent;
import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.presenter.ShareContract;
import com.norsalix.box.presenter.SharePresenter;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.PreviewView;
import com.norsalix.box.widgets.CheckmarkView;
import com.norsalix.box.widgets.CircleProgressView;
import com.norsalix.box.widgets.DisplayView;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.StarDialog;

import java.lang.ref.WeakReference;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ShareActivity extends BaseActivity implements PreviewView {

    /**
     * Filled from the layout by ShareActivity_ViewBinding; mLlRoot is also the anchor the success
     * popup is centred over.
     */
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_picture)
    ImageView mIv;
    @BindView(R.id.display_view)
    DisplayView mDisplayView;
    @BindView(R.id.btn_save)
    Button mBtnSave;
    @BindView(R.id.btn_share_ins)
    Button mBtnShareIns;
    @BindView(R.id.btn_share_fb)
    Button mBtnShareFb;
    @BindView(R.id.btn_share_more)
    Button mBtnShareMore;
    @BindView(R.id.fl_ad_container)
    FrameLayout mFlAdContainer;

    /**
     * Created in onCreate with this activity as its PreviewView, and used by every click and by
     * the lifecycle and permission forwards.
     */
    private ShareContract presenter;
    /**
     * Set only by showSavingDialog, so updateSavingProgress calls made before the dialog exists
     * are dropped.
     */
    private CircleProgressView progressView;
    private AlertDialog progressDialog;

    /**
     * Set by showSaveSuccess; dismissPopup closes it on message 1 or in onDestroy, and does
     * nothing if it was never shown or is already closed.
     */
    private PopupWindow popupWindow;

    /**
     * Holds the latest save-button pulse, and each replay replaces it; onViewClicked and onDestroy
     * cancel it through this field.
     */
    private AnimatorSet animatorSet;

    /**
     * Posts message 0 to replay the pulse and message 1 to close the popup; both are queued on
     * this handler so that onViewClicked and onDestroy can remove them.
     */
    private ShareHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before the presenter reads the intent, so a promptSave call made
        // from readIntent already finds it set.
        handler = new ShareHandler(this);
        presenter = new SharePresenter(this);
        Intent intent = getIntent();
        presenter.readIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(this);
        // The flag is read again on every resume, so after a subscription no new banner is
        // requested, although a banner that is already shown stays.
        boolean hasPaid = PrefsStore.getBoolean("HAS_SUBSCRIBED");
        if (!hasPaid) {
            showBannerAd();
        }
    }

    public void showBannerAd() {
        // A child in the container means an earlier resume already added a banner, so returning
        // here keeps one banner across repeated resumes.
        if (mFlAdContainer.getChildCount() > 0) {
            return;
        }

        try {
            AdManager.showAdView("banner", mFlAdContainer, new BannerAdListener() {
                @Override
                public void onSuccess(BannerAdBase ad) {
                    // The logged name combines the coin value with an optional label from the
                    // first installed version code. With coin value 3 and version code 19, only
                    // "Value3:Show Banner Ad" is logged, because the labels for 19 and 0 are added
                    // only when the coin value is 1, while version code 20 adds its label whatever
                    // the coin value is.
                    int coinValue = PrefsStore.getInt("COIN_VALUE");
                    String eventName = "Value" + coinValue + ":Show Banner Ad";

                    int version = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
                    if (version == 20) {
                        eventName = eventName + " 1.3.16";
                    } else if (coinValue == 1) {
                        if (version == 19) {
                            eventName = eventName + " 1.3.15";
                        } else if (version == 0) {
                            eventName = eventName + " 1.3.14";
                        }
                    }

                    FlurryAgent.logEvent(eventName);
                }

                @Override
                public void onClick(BannerAdBase ad) {
                }

                @Override
                public void onFailure(BannerAdBase ad) {
                }
            }, 3);
        } catch (Exception e) {
            // Any exception from the ad request is printed, and the screen carries on without a
            // banner.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter receives the result after the base class, so storage-permission outcomes
        // reach its save or share logic.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running pulse, whose end posts message 0 again, then drops pending pulse and
        // popup-close messages so that none runs after the screen is gone.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        presenter.onDestroy();
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void promptSave() {
        // Starts the first pulse through the handler; later pulses are queued by the animation's
        // end listener.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        // When the ad manager reports that it handled back, the screen stays open.
        if (AdManager.onBackPressed()) return;

        super.onBackPressed();
    }

    @Override
    public void updateSavingProgress(final int total, final int current) {
        // Arguments are passed as current, then total, which is the reverse of this method's own
        // parameter order.
        if (progressView != null) {
            progressView.setProgress(current, total);
        }
    }

    @Override
    public void showSavingDialog() {
        FlurryAgent.logEvent("Show Saving Dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        progressView = view.findViewById(R.id.circle_progress_view);
        TextView tvProgress = view.findViewById(R.id.tv_text);
        tvProgress.setText(R.string.saving_pixel_map);
        builder.setView(view);
        // The cancel button calls cancel rather than dismiss, so the OnCancelListener runs and
        // recording stops.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        progressDialog = builder.create();
        // Outside taps cannot close the dialog, but the back key still cancels it, which also goes
        // through the cancel listener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.stopRecording();
                FlurryAgent.logEvent("Cancel Saving Video");
            }
        });
        progressDialog.show();
        // AlertDialog builds its buttons when it is shown, so the button colour can only be set
        // after show.
        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    @Override
    public void dismissSavingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showStoragePermissionDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.require_storage_permission));
        dialog.show();
    }

    @Override
    public void showStarDialog() {
        new StarDialog(this, R.style.DialogStyle).show();
    }

    @Override
    public void showBoard(Board board, Backup backup) {
        mDisplayView.setVisibility(View.VISIBLE);
        mDisplayView.showPattern(board, backup);
    }

    @Override
    public void showSaveSuccess() {
        // Saving is disabled after success, so a second tap on save cannot start another save from
        // this screen.
        mBtnSave.setBackgroundResource(R.mipmap.ic_share_save_success);
        mBtnSave.setEnabled(false);
        CheckmarkView markView = new CheckmarkView(this);
        markView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(80f), DensityUtils.dpToPx(80f)));
        TextView textView = new TextView(this);
        textView.setTextSize(16f);
        textView.setTextColor(Color.WHITE);
        textView.setText(getString(R.string.success_view_text));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DensityUtils.dpToPx(10f);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(textParams);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(markView);
        linearLayout.addView(textView);
        // The popup wraps its content; because it is outside-touchable, a tap outside it can close
        // it before the timed message 1 arrives.
        popupWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(mLlRoot, Gravity.CENTER, 0, 0);
        markView.startAnimation();
        // Dims the screen behind the popup; the dismiss listener restores full alpha however the
        // popup is closed.
        setWindowAlpha(0.6f);
        // Close the success popup after three seconds
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private void setWindowAlpha(float alpha) {
        // Changes alpha on the whole activity window and reapplies the attributes; it is called
        // with 0.6 while the popup is shown and with 1.0 when it closes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void showInstagramNotInstalled() {
        Toast.makeText(this, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSaveFailed() {
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFacebookNotInstalled() {
        Toast.makeText(this, R.string.facebook_not_installed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showShareFailed() {
        Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startIntent(final Intent intent) {
        try {
            // A failed launch, for example when no app handles the intent, is printed and ignored,
            // and the screen stays as it was.
            startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openActivity(Class clazz) {
        Intent intent = new Intent(ShareActivity.this, clazz);
        // The open instance is brought back with its extras, not started again without them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void showPicture(Bitmap bitmap) {
        mIv.setVisibility(View.VISIBLE);
        mIv.setImageBitmap(bitmap);
    }

    @OnClick({R.id.iv_back, R.id.iv_home,
            R.id.btn_save, R.id.btn_share_ins,
            R.id.btn_share_fb, R.id.btn_share_more})
    public void onViewClicked(View view) {
        // Cancelling the pulse fires its end listener, which queues message 0, so that message is
        // removed right after. The scale is also reset to 1, because cancel can leave the button
        // partly enlarged.
        if (animatorSet != null) {
            animatorSet.cancel();
            mBtnSave.setScaleX(1);
            mBtnSave.setScaleY(1);
            handler.removeMessages(0);
        }
        // Each id matches one binding in ShareActivity_ViewBinding; every button except back
        // forwards to the presenter.
        switch (view.getId()) {
            case R.id.iv_back:
                FlurryAgent.logEvent("Share:Click back button");
                onBackPressed();
                break;
            case R.id.iv_home:
                presenter.onHomeClicked();
                break;
            case R.id.btn_save:
                presenter.save();
                break;
            case R.id.btn_share_ins:
                presenter.shareInstagram();
                break;
            case R.id.btn_share_fb:
                presenter.shareFacebook();
                break;
            case R.id.btn_share_more:
                presenter.shareOther();
                break;
        }
    }

    private void playSaveAnimation() {
        // Each axis runs 300 ms four times, reversing each time (1.0 to 1.2, back, up, back), so a
        // pulse lasts 1200 ms and ends at scale 1.0. With the 1100 ms delay from the listener, a
        // new pulse starts about every 2300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBtnSave, "scaleX", 1.0f, 1.2f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mBtnSave, "scaleY", 1.0f, 1.2f);
        animator.setDuration(300);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(3);
        animator2.setDuration(300);
        animator2.setRepeatMode(ObjectAnimator.REVERSE);
        animator2.setRepeatCount(3);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator2);
        animatorSet.start();
        // onAnimationEnd fires both when the pulse ends naturally and when it is cancelled, which
        // is why the cancelling code then removes message 0.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Replay the pulse on the save button after a pause
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessageDelayed(msg, 1100);
            }
        });
    }

    /**
     * Message 0 pulses the save button, message 1 closes the success popup.
     */
    private static class ShareHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while delayed messages are still
         * queued; each case checks for null before it calls the activity.
         */
        private WeakReference<ShareActivity> activityRef;

        public ShareHandler(ShareActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            switch (msg.what) {
                case 0:
                    if (activityRef.get() != null) {
                        activityRef.get().playSaveAnimation();
                    }
                    break;
                case 1:
                    if (activityRef.get() != null) {
                        activityRef.get().dismissPopup();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
