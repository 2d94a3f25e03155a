/*
 * Shows a live camera feed through a mosaic GPU filter and lets the user either capture a frame or
 * pick and crop a gallery image. The chosen bitmap goes to the import presenter together with the
 * seek bar's cell settings, and the resulting picture name is returned to the caller. The
 * presenter handles the camera permission. Only after setupCamera runs do the filter, GPU image
 * and CameraController exist, so the lifecycle and click paths check for a null controller.
 * isCameraActive decides whether onResume reopens the camera. Once set, previewBitmap replaces the
 * live feed until re-shoot or destroy.
 */
package com.norsalix.box.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.norsalix.box.base.BaseActivity;
import com.norsalix.box.camera.CameraUtils;
import com.norsalix.box.camera.MosaicFilter;
import com.norsalix.box.presenter.ImportPresenter;
import com.norsalix.box.presenter.ImportView;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.MessageView;
import com.norsalix.box.widgets.dialog.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Screen that builds a mosaic preview from either the live camera or a cropped gallery image. The
 * seek bar sets how many mosaic cells there are. The GPU image, filter, camera helper and
 * controller exist only after setupCamera runs.
 */
public class CameraActivity extends BaseActivity implements MessageView {
    @BindView(R.id.gl_surface_view)
    GLSurfaceView mSurfaceView;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.rl_camera_btn_container)
    RelativeLayout mRlCameraBtnContainer;
    @BindView(R.id.iv_switch_camera)
    ImageView mIvSwitchCamera;
    @BindView(R.id.ll_btn_container)
    LinearLayout mLlBtnContainer;
    @BindView(R.id.btn_re_shoot)
    Button mBtnReShoot;

    private GPUImage gpuImage;
    private MosaicFilter previewTransform;
    private CameraUtils cameraManager;

    /**
     * Mosaic cell size in pixels: the width (or shorter side) of the current source divided by the
     * cell count, progress + 30. With a 1080-pixel-wide surface and progress 10 it is 1080 / 40 =
     * 27.
     */
    private float scale;

    /**
     * Captured or cropped image fed to the GPU image in place of the camera; it is recycled and
     * nulled on re-shoot and in onDestroy.
     */
    private Bitmap previewBitmap;
    /**
     * File URI the crop activity writes to; it is read back when the crop result (request 1)
     * arrives.
     */
    private Uri cropUri;
    private CameraController cameraController;
    /**
     * True while the live camera should be running. It is cleared while a still is shown or a
     * gallery pick is pending, so onResume does not reopen the camera over the still image.
     */
    private boolean isCameraActive = true;
    private ActivityHandler handler;
    private ImportView imageSaver;
    /**
     * Blocks a second capture until onPictureTaken runs.
     */
    private boolean canCapture = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    // Re-enables the switch camera button once the delayed message arrives
    private static class ActivityHandler extends Handler {

        /**
         * Held weakly so a pending delayed message does not keep the activity reachable; onDestroy
         * also drops pending messages.
         */
        private WeakReference<CameraActivity> activityRef;

        public ActivityHandler(CameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one sent, 2000 ms after a camera switch.
            if (msg.what == 0) {
                activityRef.get().mIvSwitchCamera.setEnabled(true);
            }
        }
    }

    /**
     * Saves every change under LAST_IMPORT_DIFFICULTY so setupCamera can restore it. The cell size
     * is then recomputed from the shown image's width, or from the surface width when no image is
     * shown.
     */
    private void initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsStore.putInt("LAST_IMPORT_DIFFICULTY", progress);

                // A shown image sets the cell size from its own width; the live feed uses the
                // surface width. For a 250-pixel crop at progress 20 the cell is 250 / 50 = 5
                // pixels.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    scale = (float) previewBitmap.getWidth() / (seekBar.getProgress() + 30);
                } else {
                    scale = (float) mSurfaceView.getWidth() / (progress + 30);
                }

                previewTransform.setPixelSize(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Called only from a capture tap after canCapture was cleared. It marks the camera inactive
     * and sets the picture size from the screen size. The callback then releases the camera,
     * decodes and orients the JPEG, mirrors it for a front camera and shows it through the filter.
     */
    private void takePicture() {
        isCameraActive = false;
        Camera.Parameters parameters = cameraController.camera.getParameters();
        // Facing is read now because the mirror step in the callback needs it.
        CameraUtils.CameraInfoHolder infoHolder = new CameraUtils.CameraInfoHolder();
        cameraManager.readCameraInfo(cameraController.cameraIndex, infoHolder);
        Camera.Size pictureSize = CameraUtils.getOptimalPictureSize(cameraController.camera, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        Logger.log("pictureSize:" + pictureSize.width + "x" + pictureSize.height);
        cameraController.camera.setParameters(parameters);
        cameraController.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                canCapture = true;
                // Frees the camera before decoding; from here on the still image replaces the
                // preview.
                cameraController.release();
                // Passes a quarter of the surface's width and height as the requested size, e.g.
                // 270x480 for a 1080x1920 surface. If decoding fails, the camera is reopened and
                // the screen stays in capture mode.
                Bitmap bitmap = BitmapUtils.decodeBytes(bytes, 0, mSurfaceView.getWidth() / 4, mSurfaceView.getHeight() / 4);
                if (bitmap == null) {
                    cameraController.openCurrentCamera();
                    return;
                }

                int orientation = cameraManager.getDisplayOrientation(CameraActivity.this, cameraController.cameraIndex);
                // Rotates by the same display orientation used for the preview, passing half the
                // decoded width and height as the target size.
                bitmap = BitmapUtils.scaleAndRotate(bitmap, orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

                // Mirror the front camera picture horizontally
                if (infoHolder.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(output);
                    Matrix matrix = new Matrix();
                    // Flips around x = 0, then shifts right by the width, so a pixel at x lands at
                    // width - x. For width 100, column 0 goes to 100 and column 100 to 0.
                    matrix.setScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                    canvas.drawBitmap(bitmap, matrix, new Paint());
                    bitmap.recycle();

                    previewBitmap = output;
                } else {
                    previewBitmap = bitmap;
                }

                previewTransform.setPreviewSize(previewBitmap.getWidth(), previewBitmap.getHeight());
                // Here the shorter side is divided by the cell count: a 540x960 still at progress
                // 0 gives 540 / 30 = 18.
                scale = (float) Math.min(previewBitmap.getWidth(), previewBitmap.getHeight()) / (mSeekBar.getProgress() + 30);
                previewTransform.setPixelSize(scale);
                // Rotation is reset because the bitmap is already upright, and the old image is
                // deleted before the new one is set.
                gpuImage.setRotation(Rotation.NORMAL, false, false);
                gpuImage.deleteImage();
                gpuImage.setImage(previewBitmap);

                // Swaps the capture controls for the use and re-shoot buttons.
                mRlCameraBtnContainer.setVisibility(View.GONE);
                mLlBtnContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is the gallery pick; request 1 is the crop started by startCrop.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    // Keeps onResume, which runs after this callback, from reopening the camera
                    // while the crop screen is being started.
                    isCameraActive = false;
                    Uri uri = data.getData();

                    startCrop(uri);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // Decodes the cropped file at up to 250x250, the crop's output size. A null
                    // result leaves the screen unchanged.
                    previewBitmap = loadBitmap(cropUri, 250, 250);
                    if (previewBitmap != null) {
                        previewTransform.setPreviewSize(previewBitmap.getWidth(), previewBitmap.getHeight());
                        scale = (float) previewBitmap.getWidth() / (mSeekBar.getProgress() + 30);
                        previewTransform.setPixelSize(scale);
                        gpuImage.setRotation(Rotation.NORMAL, false, false);
                        gpuImage.deleteImage();
                        gpuImage.setImage(previewBitmap);

                        mRlCameraBtnContainer.setVisibility(View.GONE);
                        mLlBtnContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A cancelled crop lets the following onResume restart the live camera.
                    isCameraActive = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The camera, filter and controller are created in setupCamera, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permission handling continues in the presenter, which also receives the result through
        // onRequestPermissionsResult.
        imageSaver = new ImportPresenter(this);
        imageSaver.requestCameraPermission();
        handler = new ActivityHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        // Drops the pending re-enable message so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera whenever the activity leaves the foreground. onResume opens it
        // again. There is no controller until the permission is granted.
        if (cameraController != null) {
            cameraController.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        imageSaver.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers resumes before the permission is granted.
        if (isCameraActive && cameraController != null) {
            // Posting defers the open to the surface view's queue, after this callback returns;
            // startPreview reads the surface's width and height.
            mSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    cameraController.openCurrentCamera();
                }
            });
        }
    }

    @OnClick({R.id.iv_cancel, R.id.iv_gallery, R.id.iv_take_picture, R.id.iv_switch_camera, R.id.btn_use, R.id.btn_re_shoot})
    public void onViewClicked(View view) {
        // Without the camera permission nothing was set up (setupCamera): only cancel works.
        if (cameraController == null && view.getId() != R.id.iv_cancel) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_gallery:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_take_picture:
                // Ignores taps while no camera is open or a capture is pending.
                if (cameraController.camera != null && canCapture) {
                    canCapture = false;
                    // With continuous-picture focus (set in startPreview when supported) the shot
                    // is taken at once. Otherwise one autofocus pass runs first, and the shot is
                    // taken whether or not it succeeded.
                    if (cameraController.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {
                        cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }
                }
                break;
            case R.id.iv_switch_camera:
                // The button stays disabled until ActivityHandler gets message 0 after 2000 ms,
                // spacing out camera switches.
                mIvSwitchCamera.setEnabled(false);
                handler.sendEmptyMessageDelayed(0, 2000);
                cameraController.switchCamera();
                break;
            case R.id.btn_use:
                // The progress bar and the disabled re-shoot button stay until returnPicture,
                // which finishes the activity.
                mProgressBar.setVisibility(View.VISIBLE);
                mBtnReShoot.setEnabled(false);
                // Passes the cell size, the cell count (progress + 30) and progress + 16. For
                // example, progress 10 gives 40 and 26. The result comes back through returnPicture.
                imageSaver.importBitmap(previewBitmap, scale, mSeekBar.getProgress() + 30, mSeekBar.getProgress() + 16);
                break;
            case R.id.btn_re_shoot:
                mRlCameraBtnContainer.setVisibility(View.VISIBLE);
                mLlBtnContainer.setVisibility(View.GONE);

                // Returns to the live feed. The cell size is based on the surface width again,
                // then the still is cleared and recycled before the camera reopens.
                scale = (float) mSurfaceView.getWidth() / (mSeekBar.getProgress() + 30);
                previewTransform.setPixelSize(scale);
                gpuImage.deleteImage();

                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }

                isCameraActive = true;
                cameraController.openCurrentCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public void showCameraPermissionDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.require_camera_permission));
        dialog.show();
    }

    @Override
    public void setupCamera() {
        // Progress runs from 0 to 48, so the cell count progress + 30 runs from 30 to 78.
        mSeekBar.setMax(48);
        int progress = PrefsStore.getInt("LAST_IMPORT_DIFFICULTY");
        // Restored before initSeekBar attaches the listener, so this setProgress neither writes
        // the preference back nor touches the filter.
        mSeekBar.setProgress(progress);

        gpuImage = new GPUImage(this);
        previewTransform = new MosaicFilter();
        cameraManager = new CameraUtils();
        cameraController = new CameraController();

        // The mosaic filter is installed once; camera frames and stills are fed through it later.
        gpuImage.setGLSurfaceView(mSurfaceView);
        gpuImage.setFilter(previewTransform);

        // Switching needs both a front and a back camera.
        if (!cameraManager.hasFrontCamera() || !cameraManager.hasBackCamera()) {
            mIvSwitchCamera.setVisibility(View.GONE);
        }

        initSeekBar();
    }

    @Override
    public void returnPicture(String picName) {
        Intent intent = new Intent();
        // The caller reads the saved picture's name under KEY_PICNAME.
        intent.putExtra("KEY_PICNAME", picName);
        setResult(RESULT_OK, intent);

        mProgressBar.setVisibility(View.GONE);
        mBtnReShoot.setEnabled(true);
        finish();
    }

    /**
     * Asks a system crop activity for a square 250x250 JPEG of the picked image. The JPEG is
     * written to crop.jpg in the external cache rather than returned in the intent.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // On API level 24 and above the crop app is granted read access to the picked URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", false);
        File file = new File(getExternalCacheDir(), "crop.jpg");
        try {
            // The old file is deleted and recreated so a stale crop is not read back. An I/O
            // failure is only logged, and the crop still starts.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1);
    }

    /**
     * Returns null when the URI cannot be opened; onActivityResult passes 250x250 as the requested
     * size.
     */
    public Bitmap loadBitmap(Uri uri, int reqWidth, int reqHeight) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);

            return BitmapUtils.decodeStream(is, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Owns the open Camera and the index of the one in use. The index starts at 0 and survives
     * release, so openCurrentCamera reopens the same camera.
     */
    private class CameraController {
        private Camera camera;
        private int cameraIndex;

        public CameraController() {
            cameraIndex = 0;
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through every camera: with two cameras, index 1 becomes (1 + 1) % 2 = 0.
            cameraIndex = (cameraIndex + 1) % cameraManager.getCameraCount();
            mSurfaceView.requestLayout();
            // The shown image is cleared before the new camera's preview starts.
            gpuImage.deleteImage();
            startPreview(cameraIndex);
        }

        public void release() {
            releaseCamera();
        }

        public void openCurrentCamera() {
            startPreview(cameraIndex);
        }

        /**
         * Does nothing when no camera is open; the preview callback is cleared before release.
         */
        private void releaseCamera() {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        private Camera getCamera(int cameraIndex) {
            Camera camera = null;
            try {
                // Any failure to open yields null, and startPreview then leaves the camera closed.
                camera = cameraManager.openCamera(cameraIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return camera;
        }

        private void startPreview(int cameraIndex) {
            camera = getCamera(cameraIndex);
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // Continuous focus lets a capture tap skip the autofocus pass.
                if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                }

                // The live cell size uses the surface's shorter side: 1080x1920 at progress 24
                // gives 1080 / 54 = 20.
                scale = (float) Math.min(mSurfaceView.getWidth(), mSurfaceView.getHeight()) / (mSeekBar.getProgress() + 30);
                previewTransform.setPixelSize(scale);

                // The preview size is matched to the screen, and the filter is told the same size.
                Camera.Size previewSize = CameraUtils.getOptimalPreviewSize(camera, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                Logger.log("previewSize:" + previewSize.width + "x" + previewSize.height);
                previewTransform.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);

                int displayOrientation = cameraManager.getDisplayOrientation(CameraActivity.this, cameraIndex);
                CameraUtils.CameraInfoHolder cameraInfo = new CameraUtils.CameraInfoHolder();
                cameraManager.readCameraInfo(cameraIndex, cameraInfo);
                // Front camera frames are mirrored by the GPU image, matching the flip applied to
                // captured stills.
                boolean needMirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                gpuImage.setUpCamera(camera, displayOrientation, needMirror, false);
            }
        }
    }
}
