/*
 * A dialog with a non-dimming style that shows a content text and hides its title. It also lets a
 * caller set the width of its root layout and measure it, so that the popup can be sized before it
 * is shown.
 */
package com.norsalix.box.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.norsalix.box.base.BaseDialog;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class PopupDialog extends BaseDialog {

    @BindView(R.id.ll_root)
    View mLlRoot;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    public PopupDialog(Context context) {
        // hideTitle reads mTvTitle, so the views must already be bound when the super constructor
        // returns.
        super(context, R.style.DialogStyle_BackgroungNotDim);
        hideTitle();
    }

    private void hideTitle() {
        mTvTitle.setVisibility(View.GONE);
    }

    public void setContent(String text) {
        mTvContent.setText(text);
    }

    public void setWidth(int width) {
        // The root must already have layout params, which it gets from its parent; otherwise this
        // reference is null.
        ViewGroup.LayoutParams layoutParams = mLlRoot.getLayoutParams();
        layoutParams.width = width;
        mLlRoot.setLayoutParams(layoutParams);
    }

    public int getContentWidth() {
        // A spec of 0 is UNSPECIFIED, so the width measured is the content's natural width with no
        // limit.
        mLlRoot.measure(0, 0);
        return mLlRoot.getMeasuredWidth();
    }

    // Height of the content when laid out at exactly the given width
    public int measureHeight(int width) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // The width is fixed at the given size and the height spec of 0 is UNSPECIFIED, so text
        // wraps to that width and the height grows to fit.
        mLlRoot.measure(widthMeasureSpec, 0);
        return mLlRoot.getMeasuredHeight();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_pop_up;
    }
}
