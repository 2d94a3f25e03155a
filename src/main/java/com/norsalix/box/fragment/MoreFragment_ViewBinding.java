/*
 * Finds the tab strip and view pager in a MoreFragment's layout and stores them in its fields,
 * which must be set before the fragment uses them.
 */
package com.norsalix.box.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MoreFragment_ViewBinding implements Unbinder {
    public MoreFragment_ViewBinding(MoreFragment target, View source) {
        // Throws if the id is missing or the view is the wrong type, naming the quoted field.
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabs'", SmartTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    /**
     * Does nothing, so the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
