package com.norsalix.box.view;

import com.norsalix.box.bean.Catagory;

import java.util.ArrayList;
import java.util.List;

/**
 * Category screen contract. Categories arrive with a parallel string list, and tabs are addressed
 * by int index.
 */
public interface CategoryView {
    void hideLoading();

    void refresh();

    void scrollToTab(int i);

    void selectCategory(String str);

    void selectTab(int i);

    void setCategories(ArrayList<Catagory> arrayList, List<String> list);

    void setTabEnabled(int i, boolean z);

    void showEmpty();

    void showLoading();
}
