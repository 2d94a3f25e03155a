/*
 * Draws a pixel-art board into Android bitmaps, one square per grid cell. Each grid value is an
 * index into the colour array, and -1 marks a cell that is not drawn. The plain rendering shows
 * the target picture as a grayscale preview. The overlay rendering draws the recorded grid's cells
 * in colour, at full strength where they match the target and half transparent where they differ.
 * The square thumbnail mixes the two: filled cells are in colour and unfilled ones are in
 * grayscale on a white 512 by 512 canvas.
 */
package com.norsalix.box.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;

public class BitmapRenderer {

    public static Bitmap render(Board board) {
        if (board == null) {
            return null;
        }
        if (board.grid == null || board.grid.length <= 0) {
            return null;
        }
        // The longer side is capped at a quarter of the screen width or 256, whichever is smaller.
        // For example, a 1080 wide screen gives min(256, 270) = 256, so a grid with 32 rows and 16
        // columns uses item size 8 and gives a 128 by 256 bitmap.
        float maxSize = Math.min(256, (float) ScreenUtils.getScreenWidth() / 4);
        int scale = Math.max(board.grid.length, board.grid[0].length);
        // An alpha of 0.2 moves each grayscale colour a fifth of the way toward white.
        return render(board.cells, board.grid, maxSize / (float) scale, 0.2f);
    }

    public static Bitmap renderWithActions(Board board, Backup backup) {
        if (backup == null || backup.grid == null) {
            return null;
        }
        float maxSize = Math.min(256, (float) ScreenUtils.getScreenWidth() / 4);
        int scale = Math.max(backup.grid.length, backup.grid[0].length);
        return renderOverlay(board.cells, board.grid, backup.grid, maxSize / (float) scale);
    }

    public static Bitmap render(int[] colors, int[][] pixelMap, float itemSize, float alpha) {
        return render(colors, pixelMap, itemSize, alpha, Bitmap.Config.ARGB_4444);
    }

    public static Bitmap render(int[] colors, int[][] pixelMap, float itemSize, float alpha, Bitmap.Config config) {
        if (colors == null || pixelMap == null) {
            Logger.log("PixelMap为空");
            return null;
        }
        // The palette is turned to grayscale once here, so each cell only needs an index lookup.
        int[] pixels = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            pixels[i] = ColorUtils.toGrayscale(colors[i], alpha);
        }
        // Width comes from the first row's column count and height from the row count, truncated
        // to whole pixels. A newly created bitmap starts transparent, so cells that are skipped
        // stay see-through.
        Bitmap bitmap = Bitmap.createBitmap((int) (itemSize * (float) pixelMap[0].length), (int) (itemSize * (float) pixelMap.length), config);
        Canvas canvas = new Canvas(bitmap);
        Paint itemPaint = new Paint();
        for (int i = 0; i < pixelMap.length; i++) {
            for (int j = 0; j < pixelMap[i].length; j++) {
                // pixelMap[i][j] must be a valid index into colors unless it is -1.
                if (pixelMap[i][j] != -1) {
                    itemPaint.setColor(pixels[pixelMap[i][j]]);
                    canvas.drawRect(itemSize * j, itemSize * i, itemSize * (j + 1), itemSize * (i + 1), itemPaint);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap renderOverlay(int[] color, int[][] pixelMap, int[][] overlay, float itemSize) {
        if (color == null || pixelMap == null || overlay == null) {
            Logger.log("PixelMap为空");
            return null;
        }
        int[] pixels = new int[color.length];
        for (int i = 0; i < color.length; i++) {
            // These half-alpha copies are drawn for cells whose recorded index differs from the
            // target.
            pixels[i] = ColorUtils.withAlpha(color[i], 0.5f);
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (itemSize * (float) pixelMap[0].length), (int) (itemSize * (float) pixelMap.length), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint itemPaint = new Paint();
        for (int i = 0; i < pixelMap.length; i++) {
            for (int j = 0; j < pixelMap[i].length; j++) {
                // The loops are bounded by pixelMap, so overlay needs at least the same shape.
                // Overlay cells holding -1 are left transparent.
                if (overlay[i][j] != -1) {
                    // 填对的格子用原色，填错的用半透明色
                    itemPaint.setColor(overlay[i][j] == pixelMap[i][j] ? color[overlay[i][j]] : pixels[overlay[i][j]]);
                    canvas.drawRect(itemSize * j, itemSize * i, itemSize * (j + 1), itemSize * (i + 1), itemPaint);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap renderThumbnail(Board color, Backup overlay) {
        return renderSquareThumbnail(color.cells, color.grid, overlay.grid, 512);
    }

    private static Bitmap renderSquareThumbnail(int[] color, int[][] pixelMap, int[][] overlay, int maxSize) {
        if (color == null || pixelMap == null || overlay == null) {
            Logger.log("PixelMap为空");
            return null;
        }
        // Integer division keeps the squares whole. A grid with 30 rows and 20 columns gets 512 /
        // 30 = 17 pixels per cell.
        int itemSize = maxSize / Math.max(pixelMap[0].length, pixelMap.length);
        int[] pixels = new int[color.length];
        for (int i = 0; i < color.length; i++) {
            pixels[i] = ColorUtils.toGrayscale(color[i], 0.5f);
        }
        // RGB_565 has no alpha channel, so the white fill below forms the background of the
        // thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.RGB_565);
        // 图像在正方形画布中居中
        int offX = (maxSize - pixelMap[0].length * itemSize) / 2;
        // For the 30 by 20 example, offX = (512 - 340) / 2 = 86 and offY = (512 - 510) / 2 = 1.
        int offY = (maxSize - pixelMap.length * itemSize) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(offX, offY);
        Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < pixelMap.length; i++) {
            for (int j = 0; j < pixelMap[i].length; j++) {
                // Cells that are empty in the target stay white whatever the overlay holds.
                if (pixelMap[i][j] == -1) {
                    continue;
                }
                // A cell the overlay has not filled shows the target's grayscale colour, blended
                // half way to white. Otherwise it shows the overlay's palette colour.
                itemPaint.setColor(overlay[i][j] == -1 ?
                        pixels[pixelMap[i][j]] : color[overlay[i][j]]);
                canvas.drawRect(
                        itemSize * j,
                        itemSize * i,
                        itemSize * (j + 1),
                        itemSize * (i + 1),
                        itemPaint);
            }
        }
        return bitmap;
    }
}
