// Stand-in for Alibaba's UltraViewPager (com.tmall.ultraviewpager): a ViewPager in a RelativeLayout with a width:height ratio, timed auto-scroll that wraps round when looping, and a dot indicator; the members the app calls.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends RelativeLayout {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final ViewPager viewPager;
    private float ratio;
    private boolean infiniteLoop;
    private int autoScrollInterval;
    private IndicatorBuilder indicator;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    if (!infiniteLoop) {
                        return;
                    }
                    // Wrapping jumps back to page 0 without animation here, whereas UltraViewPager
                    // wraps its adapter so that a loop scrolls on seamlessly.
                    next = 0;
                }
                viewPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, autoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (indicator != null) {
            indicator.requestLayout();
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * width / height; the height follows the measured width.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    /**
     * The timer keeps running while the pager is touched here, whereas UltraViewPager stops
     * auto-scroll during a touch and restarts it on release.
     */
    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        removeCallbacks(autoScrollTask);
        postDelayed(autoScrollTask, intervalInMillis);
    }

    public void disableAutoScroll() {
        autoScrollInterval = 0;
        removeCallbacks(autoScrollTask);
    }

    /**
     * Pages are read again from the adapter.
     */
    public void refresh() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        if (indicator != null) {
            indicator.requestLayout();
        }
    }

    public IndicatorBuilder initIndicator() {
        if (indicator == null) {
            indicator = new IndicatorBuilder(getContext());
        }
        return indicator;
    }

    public IndicatorBuilder getIndicator() {
        return indicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollInterval > 0) {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * One dot per page: the focus drawable for the current page, the normal one for the others.
     */
    public class IndicatorBuilder extends View {
        private Orientation orientation = Orientation.HORIZONTAL;
        private Drawable focusDrawable;
        private Drawable normalDrawable;
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private final int[] margins = new int[4];

        IndicatorBuilder(Context context) {
            super(context);
        }

        public IndicatorBuilder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public IndicatorBuilder setFocusResId(int focusResId) {
            focusDrawable = ContextCompat.getDrawable(getContext(), focusResId);
            return this;
        }

        public IndicatorBuilder setNormalResId(int normalResId) {
            normalDrawable = ContextCompat.getDrawable(getContext(), normalResId);
            return this;
        }

        public IndicatorBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public IndicatorBuilder setMargin(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public void build() {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            lp.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : vertical == Gravity.BOTTOM ? ALIGN_PARENT_BOTTOM : CENTER_VERTICAL);
            lp.addRule(horizontal == Gravity.LEFT ? ALIGN_PARENT_LEFT : horizontal == Gravity.RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
            lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
            if (getParent() == null) {
                UltraViewPager.this.addView(this, lp);
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        invalidate();
                    }
                });
            } else {
                setLayoutParams(lp);
            }
        }

        private int pageCount() {
            return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }

        private int itemSize() {
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (Drawable drawable : new Drawable[]{focusDrawable, normalDrawable}) {
                if (drawable != null) {
                    size = Math.max(size, Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                }
            }
            return size;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = pageCount();
            int item = itemSize();
            // the gap between two dots is one dot
            int length = count == 0 ? 0 : count * item * 2 - item;
            if (orientation == Orientation.HORIZONTAL) {
                setMeasuredDimension(length, item);
            } else {
                setMeasuredDimension(item, length);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int item = itemSize();
            for (int i = 0; i < pageCount(); i++) {
                Drawable drawable = i == viewPager.getCurrentItem() ? focusDrawable : normalDrawable;
                if (drawable == null) {
                    continue;
                }
                int offset = i * item * 2;
                if (orientation == Orientation.HORIZONTAL) {
                    drawable.setBounds(offset, 0, offset + item, item);
                } else {
                    drawable.setBounds(0, offset, item, offset + item);
                }
                drawable.draw(canvas);
            }
        }
    }
}
