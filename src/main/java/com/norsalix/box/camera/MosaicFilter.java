/*
 * GPUImage filter that pixelates its input: the fragment shader scales each texture coordinate
 * into preview units, snaps it down to a multiple of the pixel uniform and samples the texture
 * there, so each cell of pixel by pixel units samples a single point. Uniform locations are looked
 * up in onInit, setPixelSize and setPreviewSize feed the pixel and preview uniforms, and preview
 * must be non-zero since the shader divides by it.
 */
package com.norsalix.box.camera;

import android.opengl.GLES20;

import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MosaicFilter extends GPUImageFilter {
    private int widthFactorLocation;
    private int heightFactorLocation;
    private int previewLocation;
    private int pixelLocation;

    private float pixelSize = 1;

    public MosaicFilter() {
        // Worked example: preview 1000 wide and pixel 20 map x = 0.512 to 512, floor(512/20) = 25,
        // 25 * 20 = 500, back to 0.5, so every x from 0.5 up to just below 0.52 samples the same
        // point.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform vec2 preview;\n" +
                        "uniform float imageWidthFactor;\n" +
                        "uniform float imageHeightFactor;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float pixel;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec2 uv = vec2(textureCoordinate.x * preview.x, textureCoordinate.y * preview.y);\n" +
                        "    vec2 XYMosaic = vec2(pixel * floor(uv.x / pixel), pixel * floor(uv.y / pixel));\n" +
                        "    vec2 UVMosaic = vec2(XYMosaic.x / preview.x, XYMosaic.y / preview.y);\n" +
                        "    vec4 color = texture2D(inputImageTexture, UVMosaic);\n" +
                        "    gl_FragColor = color;\n" +
                        "}");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The reciprocals of the output size, e.g. 1/1080 for a 1080-wide output.
        setFloat(widthFactorLocation, 1.0f / width);
        setFloat(heightFactorLocation, 1.0f / height);
    }

    @Override
    public void onInit() {
        super.onInit();
        // All locations stay 0 until this runs, so the setters below only reach the shader after
        // onInit().
        widthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
        previewLocation = GLES20.glGetUniformLocation(getProgram(), "preview");
        pixelLocation = GLES20.glGetUniformLocation(getProgram(), "pixel");
    }

    @Override
    protected void runPendingOnDrawTasks() {
        try {
            // A NoSuchElementException thrown while the queued draw tasks run is printed and
            // dropped instead of propagating out of the draw.
            super.runPendingOnDrawTasks();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * pixelLocation must already be set by onInit() for this to reach the shader.
     */
    public void setPixelSize(float mPixelSize) {
        this.pixelSize = mPixelSize;
        setFloat(pixelLocation, pixelSize);
    }

    public void setPreviewSize(float width, float height) {
        // Pixel sizes are measured in these units: with a preview 1080 wide and pixel 27 there are
        // 40 cells across.
        setFloatVec2(previewLocation, new float[]{width, height});
    }
}
