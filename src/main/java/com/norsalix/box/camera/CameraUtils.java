/*
 * Helpers for the legacy android.hardware.Camera API: finding and opening cameras by facing,
 * picking preview and picture sizes that fit a target width and aspect ratio, and computing the
 * display rotation a preview needs. getDisplayOrientation reads the camera's facing and sensor
 * orientation through readCameraInfo into the small CameraInfoHolder value object. Only the two
 * size pickers are static methods.
 */
package com.norsalix.box.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    /**
     * @return 设备的摄像头数量
     */
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * @return 设备是否有后置摄像头
     */
    public boolean hasBackCamera() {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    /**
     * @return 设备是否有前置摄像头
     */
    public boolean hasFrontCamera() {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /**
     * 根据facing参数找到符合条件的摄像头
     *
     * @param facing 前置/后置
     * @return 如果不存在，则返回 -1
     */
    private int findCameraIdByFacing(int facing) {
        // Returns the first camera id with the wanted facing, or -1 when none matches or the
        // device has no cameras; one CameraInfo is reused for every id.
        int result = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 打开指定的摄像头
     */
    public Camera openCamera(int cameraId) {
        // Camera.open throws a RuntimeException when the camera cannot be opened, for example
        // while another client holds it.
        return Camera.open(cameraId);
    }


    public void readCameraInfo(int cameraId, CameraInfoHolder cameraInfoHolder) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraInfoHolder.facing = cameraInfo.facing;
        cameraInfoHolder.orientation = cameraInfo.orientation;
    }

    /**
     * 获取最优的Preview大小
     */
    public static Camera.Size getOptimalPreviewSize(Camera camera, int targetHeight, int targetWidth) {
        // Arguments come height first, then width. Sizes are tried widest first, and the first one
        // no wider than targetWidth whose width/height ratio is within 0.3 of the target wins:
        // target 1920x1080 (ratio 1.78) skips 3840x2160 and takes 1920x1080. With no match the
        // camera's current preview size is returned.
        float targetRatio = (float) targetWidth / targetHeight;
        Camera.Size optimalSize = null;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return Integer.compare(o2.width, o1.width);
            }
        });
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // 宽度不能超过指定的宽度
            if (size.width > targetWidth) {
                continue;
            }
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(targetRatio - ratio);
            if (diff <= 0.3f) {
                optimalSize = size;
                break;
            }
        }

        if (optimalSize == null) {
            optimalSize = parameters.getPreviewSize();
        }
        return optimalSize;
    }

    public static Camera.Size getOptimalPictureSize(Camera camera, int targetHeight, int targetWidth) {
        // Same selection as getOptimalPreviewSize, applied to picture sizes, falling back to the
        // current picture size.
        float targetRatio = (float) targetWidth / targetHeight;
        Camera.Size optimalSize = null;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return Integer.compare(o2.width, o1.width);
            }
        });
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // 宽度不能超过指定的宽度
            if (size.width > targetWidth) {
                continue;
            }
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(targetRatio - ratio);
            if (diff <= 0.3f) {
                optimalSize = size;
                break;
            }
        }

        if (optimalSize == null) {
            optimalSize = parameters.getPictureSize();
        }
        return optimalSize;
    }

    /**
     * 获取Camera设置的旋转角度
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        // 获取当前设备旋转角度
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Any other rotation value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // 根据前/后置摄像头处理
        CameraInfoHolder cameraInfo = new CameraInfoHolder();
        readCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera adds display rotation to sensor orientation, e.g. sensor 270 at
            // ROTATION_90 gives (270+90)%360 = 0.
            return (cameraInfo.orientation + degrees) % 360;
        } else {
            // Back camera subtracts it, adding 360 so the result stays in 0..359, e.g. sensor 90
            // at ROTATION_270 gives (90-270+360)%360 = 180.
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }


    static public class CameraInfoHolder {
        public int facing;
        public int orientation;
    }
}
