package com.norsalix.box.view;

import android.content.Intent;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Imported-pictures screen contract. Items are Meta objects addressed by int position; position 0
 * is the import button.
 */
public interface GalleryView {
    void showMetas(List<Meta> metas);

    void addMeta(int index, Meta meta);

    void openColoring(Meta meta);

    void notifyItemChangedOnMain(int index);

    void startIntent(Intent intent);

    void showStoragePermissionDialog();

    void onItemRemoved(int index);

    void showPendingRewardDialog();

    void openCamera();

    void showCoinEarned(int coins);

    void showToast(int resId);
}
