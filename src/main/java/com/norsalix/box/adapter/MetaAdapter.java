/*
 * Base adapter that binds a Meta to a grid cell: it loads the cover through Glide by a
 * directory-qualified key with a CoverTransformation, then sets the lock and new badges.
 * AddMapAdapter and HorizontalMapAdapter adjust padding or size and then delegate here.
 */
package com.norsalix.box.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;

import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MetaAdapter extends BaseQuickAdapter<Meta, BaseViewHolder> {
    /**
     * Prefix of the Glide load key and the directory handed to CoverTransformation; "library"
     * gives the key "library:" followed by the meta name.
     */
    private String dirName;

    public MetaAdapter(int layoutResId, @Nullable List<Meta> data, String dirName) {
        super(layoutResId, data);
        this.dirName = dirName;
    }

    @Override
    protected void convert(BaseViewHolder holder, Meta item) {
        CoverTransformation transformation = new CoverTransformation(mContext, item.getName(), dirName);
        // Both caches are skipped, so each bind loads and transforms the cover again.
        GlideHelper.getRequestManager(mContext)
                .load(dirName + ":"+ item.getName()).transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into((ImageView) holder.getView(R.id.iv_pixel_map));

        // lock badges for items that need 30 or 60
        if (item.isSelected()) {
            // Only a selected meta shows a lock, and only for a rank of exactly 30 or 60. Both
            // badges are set on every bind so a reused holder loses the badges of its previous
            // meta.
            holder.getView(R.id.iv_lock_30).setVisibility(item.getRank() == 30 ? View.VISIBLE : View.GONE);
            holder.getView(R.id.iv_lock_60).setVisibility(item.getRank() == 60 ? View.VISIBLE : View.GONE);
        } else {
            holder.getView(R.id.iv_lock_30).setVisibility(View.GONE);
            holder.getView(R.id.iv_lock_60).setVisibility(View.GONE);
        }

        // The new badge depends only on isNewPic, whatever the selection.
        holder.getView(R.id.iv_new).setVisibility(!item.isNewPic() ? View.GONE : View.VISIBLE);
    }
}
