/*
 * RecyclerView that decides on ACTION_MOVE whether to take a gesture from its children. It
 * compares the movement since touch-down with the touch slop, along the axes the layout manager
 * can scroll. Down and pointer-down events record the tracked pointer and its position, and later
 * moves are measured from there. All other events, and moves once dragging has started, go to
 * RecyclerView's own handling. setScrollingTouchSlop keeps the local slop in step with the one
 * given to the superclass.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持横向滑动和竖向滑动的RecyclerView
 */
public class HorizontalRecyclerView extends RecyclerView {
    /**
     * -1 until a down event sets it.
     */
    private int activePointerId = -1;
    private int touchSlop;
    private int lastTouchX;
    private int lastTouchY;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex = MotionEventCompat.getActionIndex(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastTouchX = (int) (e.getX() + .5f);
                lastTouchY = (int) (e.getY() + .5f);
            }
            break;
            // A newly added finger becomes the tracked pointer, and distances are measured from
            // where it went down.
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                lastTouchX = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                lastTouchY = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // The index lookup fails when the tracked pointer is no longer in the event; then
                // the gesture is not intercepted.
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                if (index < 0) {
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Before dragging starts, the decision is made here. lastTouchX and lastTouchY are
                // not updated on move, so dx and dy are totals since the down.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastTouchX;
                    final int dy = y - lastTouchY;
                    boolean startScroll = false;
                    // Horizontal interception needs a horizontally scrolling layout, |dx| above
                    // the slop, and either a mostly horizontal move or a layout that also scrolls
                    // vertically. Example with a horizontal-only list and slop 8: dx 20, dy 30
                    // leaves the gesture to the children; dx 30, dy 20 is intercepted.
                    boolean horizontalIntercept
                            = getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || getLayoutManager().canScrollVertically());
                    boolean verticalIntercept
                            = getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || getLayoutManager().canScrollHorizontally());
                    if (horizontalIntercept || verticalIntercept) {
                        startScroll = true;
                    }
                    // Even then, the superclass must also agree, since it keeps its own drag
                    // state.
                    return startScroll && super.onInterceptTouchEvent(e);
                } else {
                    // Once dragging, the superclass keeps the gesture.
                    return super.onInterceptTouchEvent(e);
                }
            }
            default:
                return super.onInterceptTouchEvent(e);
        }
        // Reached after the down and pointer-down cases, so the superclass also sees those events
        // and records its own starting point.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other constant leaves touchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }
}
