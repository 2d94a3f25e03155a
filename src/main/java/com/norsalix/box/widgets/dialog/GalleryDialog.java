/*
 * Shows a full-screen action sheet over a gallery item, offering share, delete, clean and close.
 * It extends the platform Dialog directly, so its own onCreate removes the title, inflates the
 * layout, binds the views, makes the window transparent and full size, and enters immersive mode.
 * The immersive flags are set again on each focus gain. Each action notifies the
 * GalleryDialogListener, then closes the dialog.
 */
package com.norsalix.box.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GalleryDialog extends Dialog {

  private GalleryDialogListener listener;

  /**
   * Recycled when the dialog leaves its window, so it must not be drawn or read after that.
   */
  private Bitmap bitmap;

  public GalleryDialog(Context context) {
    super(context);
  }

  public void setListener(GalleryDialogListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_gallery);
    // Binding follows setContentView because the views must exist before they can be found.
    ButterKnife.bind(this);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // MATCH_PARENT on both axes lets the transparent window cover the whole screen.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Immersive full screen: hide status and navigation bars
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }

  @OnClick({R.id.iv_share, R.id.iv_delete, R.id.iv_clean, R.id.iv_cancel})
  public void onViewClicked(View view) {
    // With no listener set, no button does anything, not even the close icon.
    if (listener != null) {
      switch (view.getId()) {
        case R.id.iv_share:
          listener.onShare();
          dismiss();
          break;
        case R.id.iv_delete:
          listener.onDelete();
          dismiss();
          break;
        case R.id.iv_clean:
          listener.onClean();
          dismiss();
          break;
        case R.id.iv_cancel:
          dismiss();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // System UI flags can be reset while another window holds focus, so they are restored each
    // time focus returns.
    if (hasFocus) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  public interface GalleryDialogListener {

    void onShare();

    void onDelete();

    void onClean();
  }
}
