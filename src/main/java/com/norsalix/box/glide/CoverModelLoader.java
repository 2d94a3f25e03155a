/*
 * Turns a "root:folder" string into a PNG byte buffer for Glide. The bytes come from gray.png
 * inside the folder, which is rendered from content.json. If content.json is missing, it is first
 * copied from an asset named after the folder. The data is read synchronously in loadData and
 * passed to Glide through the callback.
 */
package com.norsalix.box.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.AssetCopier;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.IoUtils;
import com.norsalix.box.util.PixelJson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <br>
 * ClassName:   CoverModelLoader
 * <br>
 * Description: 图片的单独处理器
 * <br>
 */
public final class CoverModelLoader implements ModelLoader<String, ByteBuffer> {

    @Override
    public LoadData<ByteBuffer> buildLoadData(String source, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(source), new CoverDataFetcher(source));
    }

    @Override
    public boolean handles(String model) {
        return true;
    }

    /**
     * 图片灰色图抓取器
     */
    public class CoverDataFetcher implements DataFetcher<ByteBuffer> {
        private String folderName;
        private String rootDir;

        CoverDataFetcher(String source) {
            // The source must contain a colon, or temp[1] throws ArrayIndexOutOfBoundsException.
            // For example, "library:cat" gives rootDir "library" and folderName "cat", and "a:b:c"
            // gives folderName "b".
            String[] temp = source.split(":");
            //数据源类型(import,library)
            rootDir = temp[0];
            // 数据源目录
            folderName = temp[1];
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
            FileOutputStream fos = null;
            Bitmap bitmap;
            File content;
            File gray;
            try {
                // getDir creates the app-private directory if needed, so the first load for a root
                // needs no setup.
                File base = ActivityTracker.getApplication().getDir(rootDir, Context.MODE_PRIVATE);
                File folder = new File(base, folderName);

                if (FileUtils.ensureDirectory(folder)) {
                    content = new File(folder, "content.json");
                    if (FileUtils.fileExists(content)) {
                        // 尝试从json文件恢复
                        Board board = PixelJson.parsePixelMap(FileUtils.readString(content));
                        // 生成灰色图层（第一次加载时生成）
                        gray = new File(folder, "gray.png");

                        // gray.png is rendered once and reused afterwards. A later change to
                        // content.json is not reflected until gray.png is deleted.
                        if (!FileUtils.fileExists(gray)) {
                            bitmap = BitmapRenderer.render(board);
                            gray.createNewFile();
                            fos = new FileOutputStream(gray);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        }
                        // The whole PNG is read into memory and wrapped without copying.
                        callback.onDataReady(ByteBuffer.wrap(FileUtils.readBytes(gray)));
                    } else if (FileUtils.ensureFile(content) && AssetCopier.copyAsset(folderName + ".json", content)) {
                        // 出错数据源目录同名的json文件作为数据源
                        bitmap = BitmapRenderer.render(PixelJson.parsePixelMap(FileUtils.readString(content)));
                        // This path runs only when content.json was just copied from assets, so
                        // gray.png is written fresh here.
                        gray = new File(folder, "gray.png");
                        gray.createNewFile();
                        fos = new FileOutputStream(gray);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        callback.onDataReady(ByteBuffer.wrap(FileUtils.readBytes(gray)));
                    } else {
                        // 出错情况：Assets中也没有同名的文件,删除无效的文件
                        FileUtils.delete(content);
                        // content.json was removed above, so the next load tries the asset copy
                        // again.
                        callback.onLoadFailed(new FileNotFoundException(folderName + ".json"));
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // Any IOException from rendering, writing or reading is reported to Glide as a
                // failed load.
                callback.onLoadFailed(ex);
            } finally {
                // fos is still null on paths that do not write gray.png.
                IoUtils.closeQuietly(fos);
            }
        }

        /**
         * Nothing to release: the only stream is closed in loadData.
         */
        @Override
        public void cleanup() {

        }

        /**
         * loadData runs to completion on the calling thread, so there is nothing here to
         * interrupt.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from device storage rather than the network.
            return DataSource.LOCAL;
        }

    }


}
