/*
 * List of 40 dp numbered color tiles, one per Slot, with one selected position drawn at 1.2 scale.
 * setSelected stores the index and rebinds every item through notifyDataSetChanged. Each holder
 * reads the outer selected field while binding, so all tiles compare their position with the same
 * value.
 */
package com.norsalix.box.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsalix.box.base.BaseAdapter;
import com.norsalix.box.base.BaseHolder;
import com.norsalix.box.bean.Slot;
import com.norsalix.box.util.DensityUtils;
import com.norsalix.box.widgets.NumberTileView;

import java.util.List;

public class TemplateAdapter extends BaseAdapter<Slot> {
    /**
     * Index of the highlighted slot; it starts at 0, so the first tile is enlarged until another
     * index is set.
     */
    private int selected;

    public TemplateAdapter(List<Slot> slots) {
        super(slots);
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder<Slot> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NumberTileView view = new NumberTileView(parent.getContext());
        // The wrap and match sizes given here are replaced by 40 dp right after. The tiles get a
        // 14 dp left margin and 10 dp above and below.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        lp.width = DensityUtils.dpToPx(40f);
        lp.height = DensityUtils.dpToPx(40f);
        lp.topMargin = DensityUtils.dpToPx(10f);
        lp.bottomMargin = DensityUtils.dpToPx(10f);
        lp.leftMargin = DensityUtils.dpToPx(14f);
        view.setLayoutParams(lp);
        return new TemplateHolder(view);
    }

    class TemplateHolder extends BaseHolder<Slot> {
        private NumberTileView tile;

        public TemplateHolder(@NonNull View itemView) {
            super(itemView);
            tile = (NumberTileView) itemView;
        }

        @Override
        public void bind(Slot slot) {
            // the selected tile is drawn slightly larger
            if (getPosition() == selected){
                tile.setScaleX(1.2f);
                tile.setScaleY(1.2f);
            } else {
                // Scale is reset on every bind so a reused holder does not keep the enlargement.
                tile.setScaleX(1f);
                tile.setScaleY(1f);
            }
            // Shown numbers start at one: position 0 shows 1 and position 5 shows 6.
            int number = getPosition() + 1;
            tile.setComplete(slot.isComplete());
            tile.setNumber(number, slot.getColor());
        }
    }
}
