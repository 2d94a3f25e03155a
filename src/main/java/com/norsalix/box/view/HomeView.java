package com.norsalix.box.view;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Category tabs screen contract. Tabs are addressed by int index, items by tab and position.
 */
public interface HomeView {
    void showCatagories(List<Catagory> catagories);

    void notifyItemChanged2(int i, int i2);

    void showPendingUnlockDialog();

    void openColoring(Meta meta);

    void showCoinEarned(int coins);

    void showToast(int resId);
}
