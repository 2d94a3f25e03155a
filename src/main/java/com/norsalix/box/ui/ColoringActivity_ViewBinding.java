/*
 * Connects ColoringActivity to its layout. Views are looked up by ID in the source view and
 * assigned to the activity's fields. Ten controls get debouncing click listeners that all forward
 * to the single onViewClicked handler. Some fields take plain Views, others typed widgets such as
 * the coloring board, color list and coin view. Typed lookups fail with the given description if
 * the ID is missing or the type does not match. unbind only clears the target and throws if called
 * twice.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.ColorStateView;
import com.norsalix.box.widgets.ColoringBoard;
import com.norsalix.box.widgets.RoundColorView;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ColoringActivity_ViewBinding implements Unbinder {
    /**
     * The listeners use the constructor's target parameter rather than this field.
     */
    private ColoringActivity target;

    /**
     * One field per clickable view, each given its listener in the constructor.
     */
    private View viewRubber;

    private View viewSmartColoring;

    private View viewBack;

    private View viewComplete;

    private View viewCoin;

    private View viewGift;

    private View viewColorState;

    private View viewProtectedColoring;

    private View viewTouchMode;

    private View viewQuickColoring;

    public ColoringActivity_ViewBinding(ColoringActivity target, View source) {
        this.target = target;

        View view;
        // The root, palette container and tool container are bound as plain Views with no cast.
        target.mClRoot = Utils.findRequiredView(source, R.id.cl_root, "field 'mClRoot'");
        target.mColoringBoard = Utils.findRequiredViewAsType(source, R.id.coloring_board, "field 'mColoringBoard'", ColoringBoard.class);
        target.mLlPaletteContainer = Utils.findRequiredView(source, R.id.ll_palette_container, "field 'mLlPaletteContainer'");
        // Each clickable control is found once, cast to its field type, stored and given a
        // listener.
        view = Utils.findRequiredView(source, R.id.iv_rubber, "field 'mIvRubber' and method 'onViewClicked'");
        target.mIvRubber = Utils.castView(view, R.id.iv_rubber, "field 'mIvRubber'", ImageView.class);
        viewRubber = view;
        // Every listener forwards the clicked view, so onViewClicked tells the controls apart by
        // ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_smart_coloring, "field 'mIvSmartColoring' and method 'onViewClicked'");
        target.mIvSmartColoring = Utils.castView(view, R.id.iv_smart_coloring, "field 'mIvSmartColoring'", ImageView.class);
        viewSmartColoring = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The color list is bound without a listener.
        target.mRvColorList = Utils.findRequiredViewAsType(source, R.id.rv_color_list, "field 'mRvColorList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
        target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_complete, "field 'mIvComplete' and method 'onViewClicked'");
        target.mIvComplete = Utils.castView(view, R.id.iv_complete, "field 'mIvComplete'", ImageView.class);
        viewComplete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The ad and tool containers are bound without listeners.
        target.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mFlAdContainer'", FrameLayout.class);
        target.mRlToolContainer = Utils.findRequiredView(source, R.id.rl_tool_container, "field 'mRlToolContainer'");
        // The coin view is a custom widget and also a click target.
        view = Utils.findRequiredView(source, R.id.view_coin, "field 'mCoinView' and method 'onViewClicked'");
        target.mCoinView = Utils.castView(view, R.id.view_coin, "field 'mCoinView'", CoinView.class);
        viewCoin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_gift, "field 'mIvGift' and method 'onViewClicked'");
        // The gift view is stored uncast, as a plain View.
        target.mIvGift = view;
        viewGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The gift coin count text is bound without a listener.
        target.mTvGiftCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_gift_coin_count, "field 'mTvGiftCoinCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.view_color_state, "field 'mColorStateView' and method 'onViewClicked'");
        target.mColorStateView = Utils.castView(view, R.id.view_color_state, "field 'mColorStateView'", ColorStateView.class);
        viewColorState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The round color view is bound without a listener.
        target.mRoundColorView = Utils.findRequiredViewAsType(source, R.id.view_round_color, "field 'mRoundColorView'", RoundColorView.class);
        // The protected, touch-mode and quick coloring controls follow the same cast-and-listen
        // pattern and are the last three of the ten click targets.
        view = Utils.findRequiredView(source, R.id.iv_protected_coloring, "field 'mIvProtectedColoring' and method 'onViewClicked'");
        target.mIvProtectedColoring = Utils.castView(view, R.id.iv_protected_coloring, "field 'mIvProtectedColoring'", ImageView.class);
        viewProtectedColoring = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_touch_mode, "field 'mIvTouchMode' and method 'onViewClicked'");
        target.mIvTouchMode = Utils.castView(view, R.id.iv_touch_mode, "field 'mIvTouchMode'", ImageView.class);
        viewTouchMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_quick_coloring, "field 'mIvQuickColoring' and method 'onViewClicked'");
        target.mIvQuickColoring = Utils.castView(view, R.id.iv_quick_coloring, "field 'mIvQuickColoring'", ImageView.class);
        viewQuickColoring = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws IllegalStateException; views and listeners are not touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
