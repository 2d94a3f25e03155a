package com.norsalix.box.view;

import com.norsalix.box.bean.Meta;

/**
 * Library screen contract. Items are addressed by category index and position; the import and
 * unlock dialogs are closed through their own calls.
 */
public interface MetaActionView {
    void openColoring(Meta meta);

    void updateCatagoryItem(int catagoryIndex, int position);

    void onUnlockDialogClick();

    void openColoringFrom(Meta meta, String fromWhere);

    void setCurrentMeta(Meta meta);

    void showCoinEarned(int coins);

    void showToast(int resId);

    void onImportDialogClick();

    void openCamera();
}
