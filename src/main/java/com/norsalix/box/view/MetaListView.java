package com.norsalix.box.view;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * List screen contract. Items are Meta objects addressed by int position for change, removal,
 * scroll and selection.
 */
public interface MetaListView {
    void addMeta(Meta meta);

    void notifyItemChanged(int i);

    void refresh();

    void removeAt(int i);

    void scrollTo(int i);

    void setMetas(List<Meta> list);

    void setSelected(int i);

    void updateCount(int i);
}
