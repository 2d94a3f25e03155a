package com.norsalix.box.view;

import android.content.Intent;
import android.graphics.Bitmap;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;

/**
 * Share screen contract. It shows a Board replayed with its Backup (or a plain bitmap), reports
 * saving progress as two ints, tells save and share results and can start another screen by
 * class.
 */
public interface PreviewView {
    void dismissSavingDialog();

    void openActivity(Class cls);

    void promptSave();

    void showBoard(Board board, Backup backup);

    void showFacebookNotInstalled();

    void showInstagramNotInstalled();

    void showPicture(Bitmap bitmap);

    void showSaveFailed();

    void showSaveSuccess();

    void showSavingDialog();

    void showShareFailed();

    void showStarDialog();

    void showStoragePermissionDialog();

    void startIntent(Intent intent);

    void updateSavingProgress(int total, int current);
}
