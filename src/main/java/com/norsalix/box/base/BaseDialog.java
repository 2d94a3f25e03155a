package com.norsalix.box.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public abstract class BaseDialog extends Dialog {
    public interface ButtonListener {
        void onSubscribeClick();

        void onBuyClick();
    }

    /**
     * Static, so it is shared by every dialog subclass. show() of a dialog not showing adds one
     * and dismiss() of a showing one takes one off.
     */
    public static int showingCount = 0;

    protected ButtonListener listener;

    public static boolean isAnyShowing() {
        return showingCount > 0;
    }

    public BaseDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Called from the constructor, so getLayoutId must not rely on subclass fields, which are
        // not yet set.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        // A tap outside never closes these dialogs.
        setCanceledOnTouchOutside(false);

        applyImmersiveFlags();
    }

    public abstract int getLayoutId();

    private void applyImmersiveFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        Window window = getWindow();
        // With no window, the flags are skipped silently.
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    //隐藏状态栏
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            //隐藏导航栏
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            //粘性模式设置
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.listener = buttonListener;
    }

    /**
     * Subclasses swap their buttons for a progress view while an ad loads.
     */
    public void setLoading(boolean loading) {
    }

    /**
     * Subclasses show their "failed, try again" state after an ad failed to load.
     */
    public void showAdLoadFailed() {
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            showingCount--;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Flags are set again each time the dialog regains focus.
        if (hasFocus) {
           applyImmersiveFlags();
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            showingCount++;
        }
        super.show();
    }

    public void onFocusChanged(boolean focused) {

    }

    public void onReady() {

    }
}
