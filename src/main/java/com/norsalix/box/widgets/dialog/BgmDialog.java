/*
 * Shows a dialog offering to turn on background music, with a full-resolution bitmap as its
 * backdrop. After the base dialog's creation, onCreate decodes the backdrop and sets it on the
 * bound root view. Taps on the close or enable view then go through onViewClicked, and the enable
 * path notifies the registered BgmDialogListener before the dialog closes.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class BgmDialog extends BaseDialog {

    @BindView(R.id.cl_bg)
    View mClBg;
    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;

    private BgmDialogListener listener;

    public BgmDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
    }

    private void setupBackground() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the mipmap at full size with no downscaling, so memory use
        // grows with the image's pixel count.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_bgm_dialog, options);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        mClBg.setBackground(drawable);
    }

    public void setListener(BgmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBackground();
    }

    @OnClick({R.id.iv_cancel, R.id.tv_enable_bgm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // cancel() is used rather than dismiss() so any cancel listener on the dialog also
                // fires.
                cancel();
                break;
            case R.id.tv_enable_bgm:
                // The listener is optional. Without one, the enable tap just closes the dialog.
                if (listener != null) {
                    listener.onEnableBgm();
                }
                // The dialog is dismissed on this path whether or not a listener was notified.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bgm;
    }

    public interface BgmDialogListener {
        void onEnableBgm();
    }
}
