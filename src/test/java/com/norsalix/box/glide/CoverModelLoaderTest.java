/*
 * Checks, under Robolectric with native graphics, that the model loader Glide registers for a
 * "library:" string does two things for an asset picture: it writes the picture's board into the
 * app's private library folder, and it returns a grey cover as PNG bytes. The test picks the
 * CoverModelLoader out of the registry's String loaders and runs its fetcher directly, with a
 * callback that stores the buffer in a one-slot array. It then parses the written content.json
 * through PixelJson and samples two pixels of the decoded cover. The buffer is read straight after
 * loadData with no waiting, so the fetch must call back before loadData returns.
 */
package com.norsalix.box.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Job: a picture in the assets becomes its board (palette and grid) and its grey cover, through
 * the cover loader that Glide finds for "library:<name>".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverModelLoaderTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    @Test
    @SuppressWarnings("unchecked")
    public void assetPictureBecomesBoardAndGreyCover() {
        Context context = RuntimeEnvironment.getApplication();
        // Fails early unless the app's own request manager type is in use, before the registry is
        // asked for loaders.
        assertTrue(GlideHelper.getRequestManager(context) instanceof AppRequestManager);
        ModelLoader<String, ByteBuffer> loader = null;
        // More than one loader can accept a String model, so the loop keeps the CoverModelLoader
        // (the last one, if several match). The cast to ByteBuffer data is why the method
        // suppresses unchecked warnings.
        for (ModelLoader<String, ?> candidate : Glide.get(context).getRegistry().getModelLoaders("library:animal/cat_01")) {
            if (candidate instanceof CoverModelLoader) {
                loader = (ModelLoader<String, ByteBuffer>) candidate;
            }
        }
        assertNotNull(loader);
        final ByteBuffer[] cover = new ByteBuffer[1];
        // Width and height are 0 because the loader is driven directly, not through a sized
        // target. The callback writes into an array because an anonymous class can only capture
        // effectively final locals.
        loader.buildLoadData("library:animal/cat_01", 0, 0, new Options()).fetcher.loadData(Priority.NORMAL,
                new DataFetcher.DataCallback<ByteBuffer>() {
                    @Override
                    public void onDataReady(ByteBuffer data) {
                        cover[0] = data;
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        // Turns a failed fetch into a test failure at once, keeping the loader's
                        // exception as the cause.
                        throw new AssertionError(e);
                    }
                });

        // The loader is expected to have unpacked the picture under the private "library"
        // directory, in a folder named after the part of the model after "library:".
        File dir = new File(context.getDir("library", Context.MODE_PRIVATE), "animal/cat_01");
        Board board = PixelJson.parsePixelMap(FileUtils.readString(new File(dir, "content.json")));
        // The expected numbers describe the bundled picture: three palette entries with the first
        // one opaque, a 12 x 12 grid, number index 1 at row 4 column 3, and -1 (a cell with no
        // number) at the corner.
        assertEquals(3, board.cells.length);
        assertEquals(0xFFFF9933, board.cells[0]);
        assertEquals(12, board.grid.length);
        assertEquals(12, board.grid[0].length);
        assertEquals(1, board.grid[4][3]);
        assertEquals(-1, board.grid[0][0]);
        assertTrue(new File(dir, "gray.png").exists());

        // array() needs a heap buffer with an accessible backing array; a direct or read-only
        // buffer would throw here.
        byte[] png = cover[0].array();
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The cover is taken to span 12 cells across. With a width of 120 px a cell is 10 px, and
        // the sample at (15, 5) is the centre of row 0, column 1.
        float cell = bitmap.getWidth() / 12f;
        int filled = bitmap.getPixel((int) (1.5f * cell), (int) (0.5f * cell));
        assertEquals(255, Color.alpha(filled));
        // Equal red, green and blue show the numbered cell is drawn grey, whatever its palette
        // colour.
        assertEquals(Color.red(filled), Color.green(filled));
        assertEquals(Color.red(filled), Color.blue(filled));
        // The corner cell, -1 in the grid, stays fully transparent in the cover.
        assertEquals(0, Color.alpha(bitmap.getPixel((int) (0.5f * cell), (int) (0.5f * cell))));
    }
}
