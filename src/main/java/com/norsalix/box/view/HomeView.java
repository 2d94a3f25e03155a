package com.norsalix.box.view;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Home screen contract. Tabs and the current category are addressed by int index.
 */
public interface HomeView {
    void refresh();

    void selectTab(int i);

    void setCategories(List<Catagory> list);

    void setCurrentIndex(int i);

    void showMeta(Meta meta);

    void updateCount(int i, int i2);
}
