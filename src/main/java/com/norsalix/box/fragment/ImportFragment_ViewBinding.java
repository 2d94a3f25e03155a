/*
 * Binds ImportFragment's mRvImport to the RecyclerView with id rv_import in the given view,
 * failing if it is missing or mistyped; unbind does nothing.
 */
package com.norsalix.box.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class ImportFragment_ViewBinding implements Unbinder {
  public ImportFragment_ViewBinding(ImportFragment target, View source) {
    target.mRvImport = Utils.findRequiredViewAsType(source, R.id.rv_import, "field 'mRvImport'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
