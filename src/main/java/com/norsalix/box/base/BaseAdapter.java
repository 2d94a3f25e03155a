/*
 * Generic RecyclerView adapter over a list: each holder binds its item, and a click on a row
 * reports that row's current position to one optional listener.
 */
package com.norsalix.box.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public List<T> items;
    private OnItemSelectedListener listener;

    public BaseAdapter(List<T> list) {
        this.items = list;
    }

    @Override
    public void onBindViewHolder(final BaseHolder<T> holder, int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, since rows can move after binding without
                    // this click listener being replaced.
                    listener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

}
