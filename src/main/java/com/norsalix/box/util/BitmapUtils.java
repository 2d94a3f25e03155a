/*
 * Crops, rotates, decodes, rasterizes and saves Android bitmaps through static helpers that keep
 * no state. crop and scaleAndRotate share one rule: the source is recycled only on request and
 * only when the platform produced a distinct bitmap. decodeStream buffers the whole stream in
 * memory and hands it to decodeBytes, which reads bounds first and then decodes at a reduced
 * sample size. Streams are closed through IoUtils.closeQuietly so cleanup never throws.
 */
package com.norsalix.box.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    /**
     * The w×h region at (x, y); the source is recycled when asked and not returned itself.
     */
    public static Bitmap crop(Bitmap src, int x, int y, int w, int h, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(src, x, y, w, h);
        // createBitmap may hand back the source itself when nothing changes, so without the
        // identity check the caller could receive a recycled bitmap.
        if (recycle && result != src) {
            src.recycle();
        }
        return result;
    }

    /**
     * Rotates by degrees about (px, py); the source is recycled when asked and not returned
     * itself.
     */
    public static Bitmap scaleAndRotate(Bitmap src, int degrees, int px, int py, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        // A rotation of 0 over the full area can return src unchanged; filter true smooths the
        // rotated pixels.
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (recycle && result != src) {
            src.recycle();
        }
        return result;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least
     * maxWidth×maxHeight. Null when the data is no image.
     */
    public static Bitmap decodeBytes(byte[] data, int offset, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; undecodable
        // data leaves them non-positive.
        BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // For 4000×3000 with a maximum of 1000×700, size 2 gives 2000×1500 and size 4 gives
        // 1000×750, but size 8 would give 500, so the result is 4.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
    }

    /**
     * Reads the whole stream, closes it and decodes as decodeBytes does. Null on a read error.
     */
    public static Bitmap decodeStream(InputStream is, int reqWidth, int reqHeight) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
        // An empty stream yields zero bounds, so decodeBytes returns null.
        return decodeBytes(bos.toByteArray(), 0, reqWidth, reqHeight);
    }

    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, so the caller shares it rather than owning a new
        // one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are negative for drawables without one, and createBitmap rejects sizes
        // below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas makes the drawable fill it, but leaves those bounds
        // changed on the drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 matters only for lossy formats; the result of compress is returned as
            // the success flag.
            return bitmap.compress(format, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }
}
