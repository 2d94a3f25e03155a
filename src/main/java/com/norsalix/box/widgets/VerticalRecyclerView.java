/*
 * A HorizontalRecyclerView whose override of requestDisallowInterceptTouchEvent does nothing.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalRecyclerView extends HorizontalRecyclerView {
    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every request from a child is dropped, and the inherited handling, including passing it up
     * to ancestors, never runs.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
