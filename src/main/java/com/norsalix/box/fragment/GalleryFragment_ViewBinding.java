/*
 * Binds GalleryFragment's mRvGallery to the RecyclerView with id rv_gallery inside the given view,
 * failing if it is missing or of another type; unbind clears nothing.
 */
package com.norsalix.box.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GalleryFragment_ViewBinding implements Unbinder {
    public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
        target.mRvGallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'mRvGallery'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
