/*
 * Binds LibraryFragment's mRvLibrary to the RecyclerView with id rv_library inside the given view,
 * failing if it is missing or mistyped; unbind leaves the field set.
 */
package com.norsalix.box.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class LibraryFragment_ViewBinding implements Unbinder {
    public LibraryFragment_ViewBinding(LibraryFragment target, View source) {
        target.mRvLibrary = Utils.findRequiredViewAsType(source, R.id.rv_library, "field 'mRvLibrary'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
