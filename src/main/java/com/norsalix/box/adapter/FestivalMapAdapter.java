package com.norsalix.box.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.CoverTransformation;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.util.DensityUtils;

import java.util.List;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;
import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Selected metas show the festival frame with a drawable from festivalIds. All other metas show
 * their library cover.
 */
public class FestivalMapAdapter extends b_2<Meta, c_2> {
    private int[] festivalIds;

    /**
     * ids is indexed by holder.i(), so it needs an entry for every such value that can hold a
     * selected meta.
     */
    public FestivalMapAdapter(@Nullable List<Meta> data, @NonNull int[] ids) {
        super(R.layout.item_vertical_pixel_map_list, data);
        this.festivalIds = ids;
    }

    @Override
    protected void a(c_2 holder, Meta meta) {
        if (meta.isSelected()) {
            holder.b(R.id.iv_pixel_map, R.mipmap.bg_festival_pixel_map);
            // Each side gets 60dp of padding, which insets the festival image inside the frame
            // background.
            int padding = DensityUtils.dpToPx(60f);
            holder.c(R.id.iv_pixel_map).setPadding(padding, padding, padding, padding);
            int position = holder.i();
            GlideHelper.getRequestManager(x)
                    .a_7(festivalIds[position]).a_6(com.bumptech.glide.load.q.f.c_2.c())
                    .a(com.bumptech.glide.load.o.j.a).a(true)
                    .a((ImageView) holder.c(R.id.iv_pixel_map));
        } else {
            holder.b(R.id.iv_pixel_map, R.mipmap.bg_pixel_map);
            // Padding is reset because a recycled view may still carry the 60dp from a selected
            // item.
            holder.c(R.id.iv_pixel_map).setPadding(0, 0, 0, 0);

            // The cover is built from the "library" directory, and the string below uses the same
            // "library:" prefix plus the meta name.
            CoverTransformation transformation = new CoverTransformation(x, meta.getName(), "library");
            GlideHelper.getRequestManager(x)
                    .a_6("library:" + meta.getName()).a_6(com.bumptech.glide.load.q.f.c_2.c())
                    .a(com.bumptech.glide.load.o.j.a).a(true)
                    .a(com.bumptech.glide.r.f_2.b(transformation))
                    .a((ImageView) holder.c(R.id.iv_pixel_map));
        }
    }
}
