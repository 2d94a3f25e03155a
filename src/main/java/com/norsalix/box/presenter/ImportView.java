/*
 * Lists the import screen's actions: asking for the camera permission, taking the permission
 * answer, and converting a captured bitmap.
 */
package com.norsalix.box.presenter;

import android.graphics.Bitmap;

/**
 * The camera import screen's actions: get the camera permission, then turn a still into a
 * picture under the "import" dir.
 */
public interface ImportView {
    void requestCameraPermission();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void importBitmap(Bitmap bitmap, float scale, int line, int num);
}
