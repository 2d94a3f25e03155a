package com.norsalix.box.view;

/**
 * Camera screen contract: set the camera up, report a refused permission, hand back a picture name.
 */
public interface MessageView {
    void setupCamera();

    void showCameraPermissionDialog();

    void returnPicture(String picName);
}
