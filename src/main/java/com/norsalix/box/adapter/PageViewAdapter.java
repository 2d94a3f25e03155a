/*
 * Pager over a fixed list of views that serve as their own key objects. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
 */
package com.norsalix.box.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PageViewAdapter extends PagerAdapter {
    private List<View> views;

    public PageViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View child = views.get(position);
        // a view can only have one parent, so detach it first
        ViewGroup parent = (ViewGroup) child.getParent();
        // The detach is needed because destroyItem leaves views in the container, so a page coming
        // back is still attached.
        if (parent != null) {
            parent.removeView(child);
        }

        container.addView(child);

        return child;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Removes nothing, so a destroyed page stays in the container until instantiateItem detaches
     * it again.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
