/*
 * Persists drawing progress and exports images. saveImage validates a Board and Backup and
 * snapshots the Backup with clone. On one background thread it then writes the snapshot as
 * record.json and a PNG rendered from the board and the snapshot as mask.png, both in a folder
 * under the app-private "import" or "library" directory. insertImage adds a bitmap to the shared
 * MediaStore images collection as a PNG, with a 50 by 50 micro thumbnail.
 */
package com.norsalix.box.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.IoUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PixelJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSaver {

    /**
     * A single worker thread runs saves one at a time in submission order, so a later save of the
     * same folder overwrites an earlier one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile ImageSaver instance;

    public interface SaveCallback {

        void onSuccess();

        void onFailure();
    }

    private ImageSaver() {
    }

    public static ImageSaver getInstance() {
        if (instance == null) {
            synchronized (ImageSaver.class) {
                if (instance == null) {
                    instance = new ImageSaver();
                }
            }
        }
        return instance;
    }

    /**
     * A null board, backup or checked field fails at once on the caller thread; all other
     * callbacks run on the worker thread, so UI work in them must be posted to the main thread.
     * type must not be null, and any value other than "import" goes to "library".
     */
    public void saveImage(String directoryName, String type, Board board, Backup backup, SaveCallback callback) {
        if (board == null || board.cells == null || board.grid == null
                || backup == null || backup.rows == null || backup.grid == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        try {
            // The clone is taken on the caller thread before queuing, so the task serializes the
            // Backup as it stood at this call, as far as clone copies it; the board is not cloned
            // and is read later on the worker thread.
            final Backup copy = (Backup) backup.clone();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    String json = PixelJson.toJson(copy);
                    File dir = type.equals("import") ?
                            ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE)
                            :ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);

                    // Files sit in a per-save folder: directoryName "work1" under library gives
                    // library/work1/record.json and library/work1/mask.png.
                    File record = new File(dir, directoryName + File.separator + "record.json");
                    if (!FileUtils.ensureFile(record)) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    // The record is written first; if that fails, the task stops before rendering,
                    // so no mask is produced.
                    if (!FileUtils.writeString(record, json)) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    Bitmap bitmap = BitmapRenderer.renderWithActions(board, copy);
                    File mask = new File(dir, directoryName + File.separator + "mask.png");
                    if (FileUtils.ensureFile(mask)) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(mask);
                            // PNG is lossless, so the quality argument 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                            return;
                        } finally {
                            IoUtils.closeQuietly(fileOutputStream);
                        }
                    }

                    // Stamps the folder with the save time, after both files are written.
                    new File(dir, directoryName).setLastModified(System.currentTimeMillis());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new content URI as a string, or null when source is null or any step throws; in
     * both cases the inserted row is deleted.
     */
    public String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (source != null) {
                OutputStream outputStream = cr.openOutputStream(uri);
                try {
                    source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } finally {
                    outputStream.close();
                }
                // The thumbnail is built from the MINI_KIND thumbnail the provider returns for the
                // new id, scaled down and stored as MICRO_KIND.
                long id = ContentUris.parseId(uri);
                createThumbnail(cr, MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null), id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                Logger.error("Failed to create thumbnail, removing original");
                cr.delete(uri, null, null);
                uri = null;
            }
        } catch (Exception e) {
            Logger.error("Failed to insert image", e);
            if (uri != null) {
                cr.delete(uri, null, null);
                uri = null;
            }
        }
        return uri != null ? uri.toString() : null;
    }

    /**
     * Scales each axis on its own to width by height, so the aspect ratio is not kept: a 512 by
     * 384 source gets factors of about 0.098 and 0.130 and becomes 50 by 50. It inserts a
     * thumbnail row with the kind, image id and final size, writes a JPEG at quality 50 into it,
     * and returns the scaled bitmap, or null when the write throws an IOException.
     */
    private static Bitmap createThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind) {
        Matrix matrix = new Matrix();
        float scaleX = width / source.getWidth();
        float scaleY = height / source.getHeight();
        matrix.setScale(scaleX, scaleY);
        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, newBitmap.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, newBitmap.getWidth());

        Uri uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {
            OutputStream outputStream = cr.openOutputStream(uri);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.close();
        } catch (IOException e) {
            return null;
        }
        return newBitmap;
    }

}
