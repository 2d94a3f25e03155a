/*
 * Singleton that reduces a bitmap to a limited number of colors in native code from quantizer-lib,
 * which the static block loads when the class is first initialized.
 */
package com.norsalix.box.camera;

import android.graphics.Bitmap;

public class Quantizer {

    private static volatile Quantizer instance;

    static {
        System.loadLibrary("quantizer-lib");
    }

    private Quantizer() {

    }

    public static Quantizer getInstance() {
        if (instance == null) {
            synchronized (Quantizer.class) {
                if (instance == null) {
                    instance = new Quantizer();
                }
            }
        }
        return instance;
    }

    /**
     * 进行色彩量化
     *
     * @param colorCount 保留的色彩数量
     */
    public Bitmap quantize(Bitmap source, int colorCount) {
        // 将 Bitmap 转为int[]
        int w = source.getWidth();
        int h = source.getHeight();
        int[] rgbValues = new int[w * h];
        // Copies all w*h pixels as packed ARGB ints, e.g. 100x50 gives 5000 entries; the result
        // bitmap is built from this same array after the native call, so the native method writes
        // its output back into it.
        source.getPixels(rgbValues, 0, w, 0, 0, w, h);

        // 进行色彩量化
        nativeQuantizeImage(rgbValues, w, h, colorCount);

        // 将结果转为  Bitmap
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(rgbValues, 0, w, 0, 0, w, h);
        return result;
    }

    private native void nativeQuantizeImage(int[] pixels, int w, int h, int colorCount);
}
