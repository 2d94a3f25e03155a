package com.norsalix.box.view;

import com.norsalix.box.bean.Meta;

/**
 * Library screen contract. Items are addressed by category index and position; the import and
 * unlock dialogs are closed through their own calls.
 */
public interface MetaActionView {
    void openColoring(Meta meta);

    void updateCatagoryItem(int i, int i2);

    void onUnlockDialogClick();

    void openColoringFrom(Meta meta, String str);

    void setCurrentMeta(Meta meta);

    void showCoinEarned(int i);

    void showToast(int resId);

    void onImportDialogClick();

    void openCamera();
}
