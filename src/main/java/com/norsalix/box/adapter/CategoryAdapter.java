/*
 * Vertical list of category rows, each holding its own horizontal two-row grid of metas. Child
 * adapters are built lazily on a row's first bind and kept in an array indexed by row, alongside
 * an array of saved scroll positions. setNewData must run before any bind, because its first call
 * sizes both arrays; later calls only push each category's metas into the adapters already built.
 * Clicks on a child cell or on a row's more button are forwarded to the single CategoryListener
 * with the row index.
 */
package com.norsalix.box.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.box.bean.Catagory;
import com.norsalix.box.util.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CategoryAdapter extends BaseQuickAdapter<Catagory, BaseViewHolder> {

    /**
     * One child adapter per category row, null until that row is first bound; the length is fixed
     * by the first setNewData.
     */
    private HorizontalMapAdapter[] adapters;
    /**
     * Index 0 holds the "all" string, followed by the resource category names in order, and
     * convert looks titles up by the same index it uses for data rows.
     */
    private List<String> titles = new ArrayList<>();
    private CategoryListener listener;
    /**
     * Per row, the value ScrollSyncListener saved when scrolling stopped, restored when a recycled
     * view rebinds that row.
     */
    private int[] scrollPositions;

    public CategoryAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);

        titles.add(ActivityTracker.getApplication().getString(R.string.catagory_all));
        String[] catagories = ActivityTracker.getApplication().getResources().getStringArray(R.array.catagory_name);
        for (int i = 0; i < catagories.length; i++) {
            titles.add(catagories[i]);
        }
    }

    @Override
    public void setNewData(@Nullable List<Catagory> data) {
        super.setNewData(data);
        // Existing child adapters are refreshed in place and the arrays are never resized, so a
        // later list must have at least as many entries as the first one had.
        if (adapters != null) {
            for (int i = 0; i < adapters.length; i++) {
                if (adapters[i] != null) {
                    adapters[i].setNewData(data.get(i).getMetas());
                }
            }
        } else {
            // First call only: both arrays are sized to this list and left empty for convert to
            // fill.
            adapters = new HorizontalMapAdapter[data.size()];
            scrollPositions = new int[data.size()];
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Catagory item) {
        // Subtracting the header count turns the adapter position into the category index shared
        // by both arrays and the titles list; for example, with one header, adapter position 3 is
        // row 2.
        final int index = holder.getAdapterPosition() - getHeaderLayoutCount();
        final RecyclerView recyclerView = holder.getView(R.id.rv_library);

        // The click listener captures this row index, so it keeps reporting the right row even
        // when this adapter is later set on a different recycled RecyclerView.
        if (adapters[index] == null) {
            adapters[index] = new HorizontalMapAdapter(R.layout.item_horizontal_pixel_map_list, item.getMetas(), "library");
            adapters[index].setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (listener != null) {
                        listener.onItemClicked(CategoryAdapter.this, index, position);
                    }
                }
            });
        }
        recyclerView.setAdapter(adapters[index]);
        // A fresh RecyclerView gets a horizontal grid with two spans. A recycled one already has a
        // manager, so it is instead scrolled to the position saved for this row.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 2, RecyclerView.HORIZONTAL, false));
        } else {
            recyclerView.getLayoutManager().scrollToPosition(scrollPositions[index]);
        }

        // A recycled row still carries the listener of the row it showed before.
        recyclerView.clearOnScrollListeners();
        // The cast holds because the only manager set above is a GridLayoutManager, and it must
        // follow the block above so that a manager exists.
        recyclerView.addOnScrollListener(new ScrollSyncListener(index, (GridLayoutManager) recyclerView.getLayoutManager()));

        // With nested scrolling off, the child grid does not dispatch nested scroll events to the
        // enclosing list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);

        holder.setText(R.id.tv_catagory, titles.get(index));
        holder.setOnClickListener(R.id.ll_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the row and the first visible cell of that row's grid, both read
                    // when the click happens.
                    listener.onMoreClicked(index, ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                }
            }
        });
    }

    /**
     * position is a category row index and childPosition a cell inside it; nothing happens for
     * rows never bound.
     */
    public void notifyChildItemChanged(int position, int childPosition) {
        if (adapters != null && adapters[position] != null) {
            adapters[position].notifyItemChanged(childPosition);
        }
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * position and the first int are category row indexes; firstVisiblePosition is findFirstVisibleItemPosition() of that row's layout
     * manager.
     */
    public interface CategoryListener {
        void onMoreClicked(int position, int firstVisiblePosition);
        void onItemClicked(BaseQuickAdapter adapter, int position, int childPosition);
    }

    // Remembers where each category row was scrolled to once scrolling stops.
    private class ScrollSyncListener extends RecyclerView.OnScrollListener {
        /**
         * Category row index into scrollPositions.
         */
        private int position;
        private GridLayoutManager layoutManager;

        public ScrollSyncListener(int position, GridLayoutManager layoutManager) {
            this.position = position;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state stores a value, so a fling records where it came to rest rather
            // than the positions in between.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.computeHorizontalScrollOffset();
                // A negative first visible position keeps the stored value. Otherwise one more
                // than it is stored and passed back on the next bind.
                scrollPositions[position] = layoutManager.findFirstVisibleItemPosition() < 0 ? scrollPositions[position] : layoutManager.findFirstVisibleItemPosition() + 1;
            }
        }
    }
}
