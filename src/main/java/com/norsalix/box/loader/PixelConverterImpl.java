/*
 * Turns a bitmap into a new importable picture on AsyncTask's thread pool. It center-crops to a
 * square, samples a size-by-size grid, and reduces it to the requested number of colors. It then
 * writes content.json with a palette and an index map, plus an empty record.json, under a fresh
 * import_<millis> folder. The folder name reaches the callback on the main thread, or null when
 * content.json could not be created. The palette is ordered by frequency, so index 0 is the most
 * common opaque color.
 */
package com.norsalix.box.loader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.camera.Quantizer;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixelConverterImpl implements PixelConverter {

    private ConvertCallback callback;

    public PixelConverterImpl(ConvertCallback callback) {
        this.callback = callback;
    }

    @Override
    public void convert(Bitmap bitmap, float scale, int size, int colors) {
        new ConvertTask(bitmap,scale,size,colors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ConvertTask extends AsyncTask<Void, Void, String> {

        private Bitmap source;

        private float scale;

        private int size;

        private int colors;


        public ConvertTask(Bitmap bitmap, float scale, int size, int colors) {
            this.source = bitmap;
            this.scale = scale;
            this.size = size;
            this.colors = colors;
        }

        @Override
        protected String doInBackground(Void... args) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap temp;
            if (w != h) {
                //crop
                if (w < h) {
                    // The crop keeps the middle square. For example, a 100x160 source gives offset
                    // 30 and keeps the 100x100 region starting at y 30.
                    int offset = (h - w) / 2;
                    temp = BitmapUtils.crop(source, 0, offset, w, w, true);
                } else {
                    int offset = (w - h) / 2;
                    temp = BitmapUtils.crop(source, offset, 0, h, h, true);
                }
            } else {
                temp = source;
            }

            Bitmap sampled = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // Each output cell takes the single source pixel at (i*scale, j*scale),
                    // clamped to the last column and row. With scale 2.5, cell 3 maps to pixel 7
                    // because 7.5 truncates.
                    int color = temp.getPixel((int) Math.min(i * scale, temp.getWidth() - 1), (int) Math.min(j * scale, temp.getHeight() - 1));
                    sampled.setPixel(i, j, color);
                }
            }
            // temp is recycled whether it is the crop or the caller's own bitmap. After a square
            // input, the passed bitmap is therefore recycled too.
            temp.recycle();

            Bitmap quantizedBitmap = Quantizer.getInstance().quantize(sampled, colors);

            //convert bitmap to json and write to storage
            final Application application = ActivityTracker.getApplication();
            File dir = application.getDir("import", Context.MODE_PRIVATE);
            // The name carries the current time in milliseconds, and MetaRepositoryImpl sorts on
            // it.
            String name = "import_" + System.currentTimeMillis();
            File file = new File(dir, name + File.separator + "content.json");
            if (FileUtils.ensureFile(file)) {
                // With number 1 and size 0, each bitmap pixel maps to one board cell and no border
                // is added.
                String json = buildPaletteJson(quantizedBitmap, 1, 0);
                FileUtils.writeString(file, json);

                final int height = quantizedBitmap.getHeight();
                final int width = quantizedBitmap.getWidth();

                Backup pixelActions = new Backup();
                pixelActions.rows = new ArrayList<>();

                // The record grid matches the board's height and width, with every position set to
                // -1. This is the same empty shape ContentLoaderImpl builds when record.json is
                // missing.
                pixelActions.grid = new int[height][width];
                for (int x = 0; x < pixelActions.grid.length; x++) {
                    for (int y = 0; y < pixelActions.grid[x].length; y++) {
                        pixelActions.grid[x][y] = -1;
                    }
                }


                File action = new File(dir, name + File.separator + "record.json");
                if (FileUtils.ensureFile(action)) {
                    String actionJson = PixelJson.toJson(pixelActions);
                    FileUtils.writeString(action, actionJson);
                }

                return name;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback != null)
                callback.onConverted(result);
        }

        /**
         * number is the count of source pixels per cell, and size is a transparent border width in
         * cells. The board has h/number + 2*size rows and w/number + 2*size columns.
         */
        private String buildPaletteJson(Bitmap bitmap, int number, int size) {
            final int h = bitmap.getHeight();
            final int w = bitmap.getWidth();

            final int height = (int) Math.ceil(h / number) + 2 * size;
            final int width = (int) Math.ceil(w / number) + 2 * size;

            int[][] pixelBoard = new int[height][width];

            Map<Integer, Integer> colorCounter = new HashMap<>();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (y >= size && y < pixelBoard.length - size && x >= size && x < pixelBoard[0].length - size) {
                        // This samples the middle pixel of each number-wide block, clamped to the
                        // bitmap. With number 1 it is the pixel at (x-size, y-size).
                        int px = (x - size) * number + number / 2;
                        int py = (y - size) * number + number / 2;
                        px = px >= w ? w - 1 : px;
                        py = py >= h ? h - 1 : py;
                        int argb = bitmap.getPixel(px, py);
                        pixelBoard[y][x] = argb;
                        // Fully transparent pixels are not counted, so they get no palette entry
                        // and later map to -1.
                        if (argb != Color.TRANSPARENT) {
                            if (colorCounter.containsKey(argb)) {
                                colorCounter.put(argb, colorCounter.get(argb) + 1);
                            } else {
                                colorCounter.put(argb, 1);
                            }
                        }

                    } else {
                        pixelBoard[y][x] = Color.TRANSPARENT;
                    }
                }
            }
            colorCounter = sortByCount(colorCounter);

            int palette[] = new int[colorCounter.size()];
            int i = 0;
            // Every board value is either a counted color or TRANSPARENT, so once TRANSPARENT is
            // mapped to -1 the lookup below finds a key for every cell.
            Map<Integer, Integer> indicesMap = new TreeMap<>();
            for (Map.Entry<Integer, Integer> entry : colorCounter.entrySet()) {
                palette[i] = entry.getKey();
                indicesMap.put(entry.getKey(), i);
                i++;
            }
            indicesMap.put(Color.TRANSPARENT, -1);

            //replace colors with palette indices
            for (int y = 0; y < pixelBoard.length; y++) {
                for (int x = 0; x < pixelBoard[y].length; x++) {
                    int index = indicesMap.get(pixelBoard[y][x]);
                    pixelBoard[y][x] = index;
                }
            }

            //convert to json
            try {
                JSONObject colorObject = new JSONObject();
                for (int j = 0; j < palette.length; j++) {
                    int color = palette[j];
                    // Each color is written as three space-separated channel fractions, without
                    // alpha, keyed by its index as a string. For example, 0xFF336699 gives 0.2 0.4
                    // 0.6, since 51, 102 and 153 are divided by 255.
                    float r = (float) Color.red(color) / 255;
                    float g = (float) Color.green(color) / 255;
                    float b = (float) Color.blue(color) / 255;
                    String rgb = r + " " + g + " " + b;
                    colorObject.put(j + "", rgb);
                }

                JSONArray dotObject = new JSONArray();
                // pixel_map is written as a list of rows, each holding palette indices, with -1
                // for transparent cells.
                for (int y = 0; y < pixelBoard.length; y++) {
                    JSONArray line = new JSONArray();
                    for (int x = 0; x < pixelBoard[y].length; x++) {
                        line.put(pixelBoard[y][x]);
                    }
                    dotObject.put(line);
                }

                JSONObject json = new JSONObject();
                json.put("palette", colorObject).put("pixel_map", dotObject);
                return json.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // null is reached only when building the JSON throws.
            return null;
        }

        private Map<Integer, Integer> sortByCount(Map<Integer, Integer> counter) {
            Set<Map.Entry<Integer, Integer>> entries = counter.entrySet();
            List<Map.Entry<Integer, Integer>> entryList = new LinkedList<>(entries);
            Collections.sort(entryList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
                    // Sorts by count in descending order. Collections.sort is stable, so equal
                    // counts keep their HashMap iteration order. The LinkedHashMap then preserves
                    // the sorted order for the palette loop.
                    return rhs.getValue().compareTo(lhs.getValue());
                }
            });

            Map<Integer, Integer> result = new LinkedHashMap<>();
            for (Map.Entry<Integer, Integer> item : entryList) {
                result.put(item.getKey(), item.getValue());
            }
            return result;
        }
    }


}
