package com.norsalix.box.view;

import android.content.Intent;
import android.graphics.Bitmap;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;

/**
 * Preview screen contract. It sets up a Board with its Backup, reports progress as two ints,
 * toggles save and can start another screen by class.
 */
public interface PreviewView {
    void disableSave();

    void enableSave();

    void handleIntent(Intent intent);

    void hideLoading();

    void onBack();

    void onReset();

    void onSave();

    void setPreview(Bitmap bitmap);

    void setupBoard(Board board, Backup backup);

    void showCancel();

    void showError();

    void showProgress(int i, int i2);

    void showResult();

    void startActivity(Class cls);

    void startCrop();
}
