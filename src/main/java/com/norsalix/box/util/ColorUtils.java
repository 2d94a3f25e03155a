/*
 * Small colour helpers on packed ARGB ints: grayscale conversion blended toward white, a
 * brightness test, and alpha replacement.
 */
package com.norsalix.box.util;

import android.graphics.Color;

public class ColorUtils {

    private static int blend(int color, float alpha) {
        // blendARGB gives color * (1 - alpha) + white * alpha per channel, so 0 keeps the colour
        // and 1 gives white.
        return androidx.core.graphics.ColorUtils.blendARGB(color, Color.WHITE, alpha);
    }

    public static int toGrayscale(int color, float alpha) {
        // Weights of 30/59/11 percent on red, green and blue. Pure red 0xFF0000 gives 255 * 30 /
        // 100 = 76.5, which truncates to 76.
        int grayValue = (int) ((float) (((color & 0xFF0000) >> 16) * 30
                + ((color & 0x00FF00) >> 8) * 59
                + (color & 0x0000FF) * 11) / 100f);
        return blend(Color.rgb(grayValue, grayValue, grayValue), alpha);
    }

    public static boolean isDark(int color) {
        // Alpha is ignored. White scores 255 and is not dark, while mid gray 128 scores below 192
        // and is dark.
        return 0.299d * (double) ((color & 0xFF0000) >> 16)
                + 0.587d * (double) ((color & 0x00FF00) >> 8)
                + 0.114d * (double) (color & 0x0000FF) < 192;
    }

    // 修改颜色的透明度 alpha 值
    public static int withAlpha(int baseColor, float alpha) {
        // baseColor & 0xFFFFFF: 只保留 baseColor 中的RGB位
        // alpha * 255.0f + 0.5f: 将 alpha 转换成 0~255 的数，+0.5 是为了四舍五入，再放到最高 8 位
        return baseColor & 0xFFFFFF | ((int) (alpha * 255.0f + 0.5f) << 24);
    }
}
