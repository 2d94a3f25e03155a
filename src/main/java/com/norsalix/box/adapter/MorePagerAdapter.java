/*
 * Pager over a fixed list of RecyclerView pages, titled with the "all more" string followed by the
 * category names. Pages are added to the container when instantiated and removed when destroyed.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild
 * every page.
 */
package com.norsalix.box.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.norsalix.box.util.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MorePagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages;
    private List<String> titles;

    public MorePagerAdapter(List<RecyclerView> pages) {
        this.pages = pages;
        this.titles = new ArrayList<>();
        // getPageTitle indexes this list by page position, so there must be at least as many
        // titles as pages.
        titles.add(ActivityTracker.getApplication().getString(R.string.catagory_all_more));
        String[] catagories = ActivityTracker.getApplication().getResources().getStringArray(R.array.catagory_name);
        for (int i = 0; i < catagories.length; i++) {
            titles.add(catagories[i]);
        }
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key object, so identity comparison matches a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same RecyclerView instance is added each time, so it must have been removed by
        // destroyItem before it can be added again.
        container.addView(pages.get(position));

        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
