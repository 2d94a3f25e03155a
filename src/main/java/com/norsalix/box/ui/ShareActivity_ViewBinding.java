/*
 * Connects ShareActivity's fields and click handling to its inflated layout for Butter Knife. The
 * constructor looks up each view by id in source and stores it in the matching activity field. The
 * six clickable views each get a debouncing listener that forwards to onViewClicked, while the
 * root, picture, display and ad container views are looked up only for their fields. unbind clears
 * only the target, and a second call throws.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.DisplayView;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ShareActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; it is set to null by unbind.
     */
    private ShareActivity target;

    /**
     * These fields keep each clickable view that was given a listener.
     */
    private View viewBtnSave;
    private View viewBtnShareIns;
    private View viewBtnShareFb;
    private View viewBtnShareMore;
    private View viewIvBack;
    private View viewIvHome;

    public ShareActivity_ViewBinding(ShareActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or has the wrong type; the quoted text
        // names the field that needed it.
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
        target.mIv = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIv'", ImageView.class);
        target.mDisplayView = Utils.findRequiredViewAsType(source, R.id.display_view, "field 'mDisplayView'", DisplayView.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onViewClicked'");
        // The save button is first looked up as a plain View for its listener, then cast to Button
        // for the field, and the cast throws if the types do not match.
        target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
        viewBtnSave = view;
        // Butter Knife's DebouncingOnClickListener ignores further taps until the main thread has
        // handled the first one, so a fast double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share_ins, "field 'mBtnShareIns' and method 'onViewClicked'");
        target.mBtnShareIns = Utils.castView(view, R.id.btn_share_ins, "field 'mBtnShareIns'", Button.class);
        viewBtnShareIns = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share_fb, "field 'mBtnShareFb' and method 'onViewClicked'");
        target.mBtnShareFb = Utils.castView(view, R.id.btn_share_fb, "field 'mBtnShareFb'", Button.class);
        viewBtnShareFb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share_more, "field 'mBtnShareMore' and method 'onViewClicked'");
        target.mBtnShareMore = Utils.castView(view, R.id.btn_share_more, "field 'mBtnShareMore'", Button.class);
        viewBtnShareMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mFlAdContainer'", FrameLayout.class);
        // The back and home views have no activity field; they are looked up only to attach
        // listeners.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_home, "method 'onViewClicked'");
        viewIvHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws rather than passing silently, so repeated teardown shows up at
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
