/*
 * Horizontal LinearLayoutManager whose smoothScrollToPosition uses a scroller with a tunable
 * speed, given as milliseconds per pixel before division by screen density.
 */
package com.norsalix.box.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLayoutManger extends LinearLayoutManager {

    private Context context;
    private float scrollSpeed;

    public ScrollSpeedLayoutManger(Context context){
        super(context, LinearLayoutManager.HORIZONTAL, false);
        this.scrollSpeed = 0.3f;
        this.context = context;
    }

    /**
     * After this call the per-pixel time is density * 0.3 / density = 0.3 ms on every screen, so
     * scrolling 1000 px takes about 300 ms; before it, on a density 3 screen, it is 0.3 / 3 = 0.1
     * ms.
     */
    public void updateScrollSpeed(){
        scrollSpeed = context.getResources().getDisplayMetrics().density * 0.3f;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeed / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
