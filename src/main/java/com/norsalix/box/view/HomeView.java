package com.norsalix.box.view;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Category tabs screen contract. Tabs are addressed by int index, items by tab and position.
 */
public interface HomeView {
    void showCatagories(List<Catagory> catagories);

    void notifyTabItemChanged(int tab, int position);

    void showPendingUnlockDialog();

    void openColoring(Meta meta);

    void showCoinEarned(int coins);

    void showToast(int resId);
}
