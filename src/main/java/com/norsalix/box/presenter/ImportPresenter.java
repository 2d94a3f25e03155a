/*
 * Turns camera-import screen events into calls on its MessageView. requestCameraPermission either
 * sets up the camera at once or asks the system, whose answer comes back through
 * onRequestPermissionsResult. importBitmap hands the still to a PixelConverterImpl and passes the
 * resulting picture name back to the view, setting a preference flag when an import succeeds.
 */
package com.norsalix.box.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norsalix.box.loader.PixelConverter;
import com.norsalix.box.loader.PixelConverterImpl;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.MessageView;

/**
 * Presenter for the camera import screen. setupCamera means the camera may be used,
 * showCameraPermissionDialog that it was refused; returnPicture hands back the name of the
 * imported picture.
 */
public class ImportPresenter implements ImportView {
    private MessageView view;
    private Activity activity;

    public ImportPresenter(MessageView view) {
        this.view = view;
        // The view must be an Activity, since the permission request goes through it.
        this.activity = (Activity) view;
    }

    @Override
    public void requestCameraPermission() {
        // If the permission is already granted, no dialog appears and the camera is set up
        // straight away.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            view.setupCamera();
        } else {
            // Request code 0 is the value onRequestPermissionsResult checks, so the two must
            // change together.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, such as from a cancelled request, does nothing.
        if (requestCode == 0 && grantResults.length > 0) {
            // Only the first result is read, since the request names only the camera permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                view.setupCamera();
            } else {
                view.showCameraPermissionDialog();
            }
        }
    }

    @Override
    public void importBitmap(Bitmap bitmap, float scale, int line, int num) {
        new PixelConverterImpl(new PixelConverter.ConvertCallback() {
            @Override
            public void onConverted(String name) {
                // A null name means no picture was produced; the flag is set only on success, but
                // the view is told either way.
                if (name != null) {
                    PrefsStore.putBoolean("HAS_IMPORT_PIC", true);
                }
                view.returnPicture(name);
            }
        }).convert(bitmap, scale, line, num);
    }
}
