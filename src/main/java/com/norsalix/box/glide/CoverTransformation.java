/*
 * Renders a cover bitmap by laying a white pixel-map background over the whole output. An optional
 * mask.png is drawn onto the input bitmap first. The input is then composited with SRC_IN, so it
 * appears only where the background is opaque. The mask is looked up from dirName and sourceType,
 * while the cache key ignores both.
 */
package com.norsalix.box.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.FileUtils;

import java.io.File;
import java.security.MessageDigest;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * <br>
 * ClassName:   CoverTransformation
 * <br>
 * Description: 自定义的Glide对图片的转换, 根据封面的mask图层，对内容图片进行处理
 * <br>
 */
public class CoverTransformation extends BitmapTransformation {
    private String dirName;
    private String sourceType;
    private Context context;

    public CoverTransformation(Context context, String dirName, String sourceType) {
        this.context = context;
        this.dirName = dirName;
        this.sourceType = sourceType;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        File baseDir;
        // Any sourceType other than "library" selects the "import" directory.
        if (sourceType.equals("library")) {
            baseDir = ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);
        } else {
            baseDir = ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
        }
        File mask = new File(baseDir, dirName + File.separator + "mask.png");
        Paint paint = new Paint();
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The output matches the input size, not outWidth and outHeight.
        Bitmap target = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(target);
        // The background is decoded on each call and recycled before returning.
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_pixel_map_white);
        RectF dst;
        Rect src = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
        //target普遍与toTransform的高宽比一致(只有width>height和width<height两种情况)
        if (toTransform.getWidth() > toTransform.getHeight()) {
            // 横向图，将背景图调整成方形的，宽等于toTransform的宽，高根据差值调整
            float dif = (toTransform.getWidth() - toTransform.getHeight()) / 2.0f;
            // For a 200x100 input, dif is 50 and dst is (0, -50, 200, 150). That is a 200x200
            // square centered vertically, with the overflow clipped by the canvas.
            dst = new RectF(0, -dif, toTransform.getWidth(), toTransform.getHeight() + dif);
        } else {
            // 竖向图，将背景图调整成方形的，高等于toTransform的高，宽根据差值调整
            float dif = (toTransform.getHeight() - toTransform.getWidth()) / 2.0f;
            dst = new RectF(-dif, 0, toTransform.getWidth() + dif, toTransform.getHeight());
        }
        cs.drawBitmap(watermark, src, dst, paint);

        // The mask is painted directly onto toTransform at full size, so the input bitmap itself
        // is changed.
        if (FileUtils.fileExists(mask)) {
            Bitmap maskBitmap = BitmapUtils.decodeFile(mask);
            Canvas canvas = new Canvas(toTransform);
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), paint);
            maskBitmap.recycle();
        }
        // SRC_IN keeps the input's pixels only where the background has alpha, scaled by that
        // alpha. The white background color itself is replaced.
        paint.setXfermode(porterDuffXfermode);
        cs.drawBitmap(toTransform, new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight()), new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight()), paint);
        // Clearing the transfer mode keeps the shared Paint from affecting any later draw.
        paint.setXfermode(null);
        watermark.recycle();
        return target;
    }

    /**
     * Every instance hashes the same bytes, so dirName and sourceType do not enter the disk cache
     * key.
     */
    private static final byte[] ID_BYTES = "com.norsalix.color.app.CoverTransformation".getBytes(Key.CHARSET);

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
