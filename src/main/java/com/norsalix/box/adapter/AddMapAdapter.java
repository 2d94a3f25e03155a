package com.norsalix.box.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.glide.GlideHelper;
import com.norsalix.box.util.DensityUtils;

import java.util.List;

import c.b.a.c.a.c_2;
import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * The item where holder.i() is 0 shows the import icon, and the meta bound there is ignored.
 */
public class AddMapAdapter extends MetaAdapter {
    public AddMapAdapter(int layoutResId, @Nullable List<Meta> data, String dirName) {
        super(layoutResId, data, dirName);
    }

    @Override
    protected void a(c_2 holder, Meta meta) {
        // the first item is the "import" button
        if (holder.i() == 0) {
            int padding = DensityUtils.dpToPx(60f);
            // The extra 10px of bottom padding matches the 10px that other items get below.
            holder.c(R.id.iv_pixel_map).setPadding(padding, padding, padding, padding + 10);

            GlideHelper.getRequestManager(x)
                    .a_7(R.mipmap.image_import_add).a_6(com.bumptech.glide.load.q.f.c_2.c())
                    .a(com.bumptech.glide.load.o.j.a).a(true)
                    .a((ImageView) holder.c(R.id.iv_pixel_map));
        } else {
            // Reused views would otherwise keep the import item's 60dp padding.
            holder.c(R.id.iv_pixel_map).setPadding(0, 0, 0, 10);
            super.a(holder, meta);
        }
    }
}
