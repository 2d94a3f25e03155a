package com.norsalix.box.view;

import android.content.Intent;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Gallery screen contract. Metas are addressed by int position; launchIntent starts a share
 * intent.
 */
public interface DetailView {
    void setMetas(List<Meta> metas);

    void launchIntent(Intent intent);

    void postItemRefresh(int position);

    void showStoragePermissionDialog();

    void addMeta(int position, Meta meta);

    void hideUnlockDialog();

    void openColoring(Meta meta);

    void onItemRemoved(int position);

    void showCoinEarned(int coins);

    void showToast(int resId);
}
