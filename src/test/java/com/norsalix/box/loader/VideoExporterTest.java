/*
 * Runs VideoExporter against Robolectric's MediaCodec shadow to check two outcomes: the replay of
 * a small board becomes an .mp4 file, and disposing mid-encode cancels the export. setUp registers
 * an AVC encoder whose codec function copies input to output. It also builds a 2 x 3 board and a
 * backup with three replay rows. The exporter reports through ProjectStore.ProjectStoreCallback,
 * whose methods record progress, result, path and cancellation in this test's fields. waitFor
 * polls those fields while idling the main looper, since main-thread work queued on Robolectric's
 * paused looper only runs when it is idled.
 */
package com.norsalix.box.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.AppTestRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Job: the share screen's video of the replay, as SharePresenter drives VideoExporter. The
 * shadow encoder passes each frame's bytes through and the shadow muxer writes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoExporterTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    private Board board;
    private Backup backup;
    private int progress;
    private int total;
    /**
     * Boxed so that null means onFinished has not been called yet; the first test waits on this,
     * and the second asserts it stays null.
     */
    private Boolean success;
    private String path;
    private boolean cancelled;
    /**
     * Starts true and is and-ed with each callback's thread check, so a single progress or finish
     * call off the main thread leaves it false.
     */
    private boolean onMainThread = true;

    private final ProjectStore.ProjectStoreCallback callback = new ProjectStore.ProjectStoreCallback() {
        @Override
        public void onProgress(int progress, int total) {
            VideoExporterTest.this.progress = progress;
            VideoExporterTest.this.total = total;
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFinished(boolean success, String filePath) {
            VideoExporterTest.this.success = success;
            path = filePath;
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    };

    @Before
    public void setUp() {
        // The two 1 << 19 values are the shadow codec's input and output buffer sizes (524288
        // bytes each), and the lambda copies each frame's bytes straight through as the encoded
        // output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 19, 1 << 19, (in, out) -> out.put(in)));
        board = new Board();
        board.cells = new int[]{0xFFFF8000, 0xFF000000};
        // In the content grid -1 marks a cell with no number. In the backup grid, cells (1, 0) and
        // (1, 2) are numbered in the content but still -1, so the saved state is unfinished.
        board.grid = new int[][]{{-1, 0, -1}, {0, 1, 0}};
        backup = new Backup();
        backup.grid = new int[][]{{-1, 0, -1}, {-1, 1, -1}};
        backup.rows = new ArrayList<>();
        // Three replay rows; the first test only needs the frame total to exceed this count.
        backup.rows.add(new int[]{0, 1, 1});
        backup.rows.add(new int[]{1, 1, 1});
        backup.rows.add(new int[]{0, 1, 0});
    }

    @Test
    public void replayIsEncodedToAFileWithProgressOnTheMainThread() throws Exception {
        new VideoExporter(callback).save("animal/cat_01", board, backup);
        waitFor(() -> success != null);

        assertTrue(success);
        // A total above the row count means the export emits more frames than one per row, and the
        // last progress report must equal that total.
        assertTrue(total > backup.rows.size());
        assertEquals(total, progress);
        assertTrue(onMainThread);
        File video = new File(path);
        // The output name is built from the picture name with its folder part kept, plus the .mp4
        // extension.
        assertTrue(path.endsWith("animal/cat_01.mp4"));
        assertTrue(video.length() > 0);
    }

    @Test
    public void disposeDuringTheEncodeReportsCancelledAndLeavesNoFile() throws Exception {
        VideoExporter exporter = new VideoExporter(callback);
        exporter.save("animal/cat_01", board, backup);
        // Waiting for the first progress report makes dispose land while the encode is running,
        // not before it starts.
        waitFor(() -> progress > 0);
        exporter.dispose();
        waitFor(() -> cancelled);

        // A cancelled export never calls onFinished, and no file is left under the public Movies
        // folder.
        assertNull(success);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "PixelColor/animal/cat_01.mp4").exists());
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, so about 10 s in all, then returns without failing;
        // the assertions after each wait catch a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
