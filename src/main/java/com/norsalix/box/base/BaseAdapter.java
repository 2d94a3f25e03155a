package com.norsalix.box.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.g_2<BaseHolder<T>> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public List<T> items;
    private OnItemClickListener listener;

    public BaseAdapter(List<T> list) {
        this.items = list;
    }

    @Override
    public void b(final BaseHolder<T> holder, int position) {
        holder.bind(items.get(position));
        // The listener is read at click time, so setting it after binding still takes effect.
        holder.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Index comes from the holder when clicked, not from the position passed at
                    // bind time.
                    listener.onItemClick(holder.f());
                }
            }
        });
    }

    @Override
    public int a() {
        // A null items list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
