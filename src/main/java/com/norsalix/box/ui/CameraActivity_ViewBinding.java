/*
 * Connects CameraActivity to its layout. Each bound field is looked up by ID in the source view,
 * and six controls get debouncing click listeners that all forward to onViewClicked. unbind clears
 * the target. A lookup fails with the given description when an ID is missing or, for typed
 * lookups, when the view has the wrong type.
 */
package com.norsalix.box.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CameraActivity_ViewBinding implements Unbinder {
    /**
     * The click listeners use the constructor's target parameter, not this field.
     */
    private CameraActivity target;

    /**
     * Each view field holds a clickable view whose listener is set in the constructor.
     */
    private View viewSwitchCamera;

    private View viewReShoot;

    private View viewCancel;

    private View viewTakePicture;

    private View viewGallery;

    private View viewUse;

    public CameraActivity_ViewBinding(CameraActivity target, View source) {
        this.target = target;

        View view;
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface_view, "field 'mSurfaceView'", GLSurfaceView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mRlCameraBtnContainer = Utils.findRequiredViewAsType(source, R.id.rl_camera_btn_container, "field 'mRlCameraBtnContainer'", RelativeLayout.class);
        // The switch-camera view is both a bound field and a click source, so one untyped lookup
        // is shared and then cast.
        view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'mIvSwitchCamera' and method 'onViewClicked'");
        target.mIvSwitchCamera = Utils.castView(view, R.id.iv_switch_camera, "field 'mIvSwitchCamera'", ImageView.class);
        viewSwitchCamera = view;
        // DebouncingOnClickListener filters rapid repeat clicks before forwarding the view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mLlBtnContainer = Utils.findRequiredViewAsType(source, R.id.ll_btn_container, "field 'mLlBtnContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_re_shoot, "field 'mBtnReShoot' and method 'onViewClicked'");
        target.mBtnReShoot = Utils.castView(view, R.id.btn_re_shoot, "field 'mBtnReShoot'", Button.class);
        viewReShoot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Cancel, take-picture, gallery and use have no activity field; only their listeners are
        // attached.
        view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onViewClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_take_picture, "method 'onViewClicked'");
        viewTakePicture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_gallery, "method 'onViewClicked'");
        viewGallery = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_use, "method 'onViewClicked'");
        viewUse = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws; views and listeners are left as they are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
