/*
 * Vertical grid of metas. A selected meta shows a fixed festival image, picked by its layout
 * position from the id array, on a special background with 60 dp padding. Any other meta shows its
 * library cover through CoverTransformation on the plain background. Each branch sets the
 * background and padding itself, since holders are reused between the two kinds.
 */
package com.norsalix.box.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.util.DensityUtils;

import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class FestivalMapAdapter extends BaseQuickAdapter<Meta, BaseViewHolder> {
    /**
     * Resource ids handed to Glide's load for selected items, stored as passed to the constructor.
     */
    private int[] festivalIds;

    /**
     * ids is indexed by holder.getLayoutPosition(), so it needs an entry for every such value that can hold a
     * selected meta.
     */
    public FestivalMapAdapter(@Nullable List<Meta> data, @NonNull int[] ids) {
        super(R.layout.item_vertical_pixel_map_list, data);
        this.festivalIds = ids;
    }

    @Override
    protected void convert(BaseViewHolder holder, Meta meta) {
        if (meta.isSelected()) {
            holder.setBackgroundRes(R.id.iv_pixel_map, R.mipmap.bg_festival_pixel_map);
            int padding = DensityUtils.dpToPx(60f);
            holder.getView(R.id.iv_pixel_map).setPadding(padding, padding, padding, padding);
            // Layout position, not the meta's index in data, picks the id, so with one header the
            // first data item would use festivalIds[1].
            int position = holder.getLayoutPosition();
            GlideHelper.getRequestManager(mContext)
                    .load(festivalIds[position]).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into((ImageView) holder.getView(R.id.iv_pixel_map));
        } else {
            holder.setBackgroundRes(R.id.iv_pixel_map, R.mipmap.bg_pixel_map);
            holder.getView(R.id.iv_pixel_map).setPadding(0, 0, 0, 0);

            // The transformation gets the same meta name and the "library" directory that make up
            // the load key below.
            CoverTransformation transformation = new CoverTransformation(mContext, meta.getName(), "library");
            // Caching is skipped on disk and in memory, so every bind loads and transforms the
            // cover again.
            GlideHelper.getRequestManager(mContext)
                    .load("library:" + meta.getName()).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into((ImageView) holder.getView(R.id.iv_pixel_map));
        }
    }
}
