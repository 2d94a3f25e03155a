/*
 * Grid adapter for metas in which the item at layout position 0 shows a fixed import icon instead
 * of a cover. Every other position gets a small bottom padding and is then bound by the inherited
 * cover and badge logic of MetaAdapter.
 */
package com.norsalix.box.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseViewHolder;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.util.DensityUtils;

import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The item where holder.getLayoutPosition() is 0 shows the import icon, and the meta bound there is ignored.
 */
public class AddMapAdapter extends MetaAdapter {
    public AddMapAdapter(int layoutResId, @Nullable List<Meta> data, String dirName) {
        super(layoutResId, data, dirName);
    }

    @Override
    protected void convert(BaseViewHolder holder, Meta meta) {
        // the first item is the "import" button
        if (holder.getLayoutPosition() == 0) {
            // 60 dp is converted to pixels and applied to all four sides, with 10 more pixels at
            // the bottom, which shrinks the icon inside its cell.
            int padding = DensityUtils.dpToPx(60f);
            holder.getView(R.id.iv_pixel_map).setPadding(padding, padding, padding, padding + 10);

            // Both the disk cache and the memory cache are skipped, so the icon resource is loaded
            // again on each bind.
            GlideHelper.getRequestManager(mContext)
                    .load(R.mipmap.image_import_add).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into((ImageView) holder.getView(R.id.iv_pixel_map));
        } else {
            // Padding is reset here because a recycled holder may still carry the 60 dp import
            // padding it got at position 0.
            holder.getView(R.id.iv_pixel_map).setPadding(0, 0, 0, 10);
            super.convert(holder, meta);
        }
    }
}
