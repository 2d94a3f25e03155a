package com.norsalix.box.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;

import java.util.List;

import c.b.a.c.a.a_2;
import c.b.a.c.a.c_2;
import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Loads each meta's cover from dirName and sets the lock and new badges.
 */
public class MetaAdapter extends a_2<Meta, c_2> {
    private String dirName;

    public MetaAdapter(int layoutResId, @Nullable List<Meta> data, String dirName) {
        super(layoutResId, data);
        this.dirName = dirName;
    }

    @Override
    protected void a(c_2 holder, Meta item) {
        // The string passed below is dirName + ":" + name, the same form the festival adapter
        // builds with "library".
        CoverTransformation transformation = new CoverTransformation(x, item.getName(), dirName);
        GlideHelper.getRequestManager(x)
                .a_6(dirName + ":"+ item.getName()).a_6(com.bumptech.glide.load.q.f.c_2.c())
                .a(com.bumptech.glide.load.o.j.a).a(true)
                .a(com.bumptech.glide.r.f_2.b(transformation))
                .a((ImageView) holder.c(R.id.iv_pixel_map));

        // lock badges for items that need 30 or 60
        if (item.isSelected()) {
            // Only a rank of exactly 30 or 60 shows a badge; any other rank shows none, even when
            // selected.
            holder.c(R.id.iv_lock_30).setVisibility(item.getRank() == 30 ? View.VISIBLE : View.GONE);
            holder.c(R.id.iv_lock_60).setVisibility(item.getRank() == 60 ? View.VISIBLE : View.GONE);
        } else {
            holder.c(R.id.iv_lock_30).setVisibility(View.GONE);
            holder.c(R.id.iv_lock_60).setVisibility(View.GONE);
        }

        // iv_new follows isLocked(): it is visible for locked items and hidden otherwise.
        holder.c(R.id.iv_new).setVisibility(!item.isLocked() ? View.GONE : View.VISIBLE);
    }
}
