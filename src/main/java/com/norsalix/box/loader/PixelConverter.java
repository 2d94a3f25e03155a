package com.norsalix.box.loader;

import android.graphics.Bitmap;

public interface PixelConverter {

    interface ConvertCallback {

        /**
         * name is the folder under import, or null when content.json couldn't be created.
         */
        void onConverted(String name);
    }

    /**
     * size is the output edge in cells, colors the palette size, and scale the source pixels per
     * cell.
     */
    void convert(Bitmap bitmap, float scale, int size, int colors);
}
