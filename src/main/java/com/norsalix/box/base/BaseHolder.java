/*
 * ViewHolder base that binds ButterKnife fields against the row view on construction, so subclass
 * bind(T) can already use them.
 */
package com.norsalix.box.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(T item);
}
