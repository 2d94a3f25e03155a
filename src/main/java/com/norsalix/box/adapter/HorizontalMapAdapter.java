/*
 * Card adapter for the horizontal category rows that sizes each card from the screen width before
 * the inherited cover binding.
 */
package com.norsalix.box.adapter;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.util.ScreenUtils;

import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class HorizontalMapAdapter extends MetaAdapter {
    public HorizontalMapAdapter(int layoutResId, @Nullable List<Meta> data, String dirName) {
        super(layoutResId, data, dirName);
    }

    @Override
    protected void convert(BaseViewHolder helper, Meta item) {
        ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
        int marginRight = mContext.getResources().getDimensionPixelSize(R.dimen.horizontal_pixel_map_list_item_margin_left);
        if (ScreenUtils.isLargeScreen()) {
            // Width is the screen width minus six margins, divided by 3.3 on large screens or 2.7
            // otherwise; for example, 1080 px with 16 px margins gives (1080 - 96) / 2.7 = 364 px.
            lp.width = (int) ((ScreenUtils.getScreenWidth() - marginRight * 6) / 3.3f);
        } else {
            lp.width = (int) ((ScreenUtils.getScreenWidth() - marginRight * 6) / 2.7f);
        }
        // Height keeps a 327:337 ratio to the width, so 364 px wide becomes 375 px tall.
        lp.height = (int) (lp.width / 327f * 337f);
        helper.itemView.setLayoutParams(lp);

        super.convert(helper, item);
    }
}
