/*
 * Checks that a painting record survives a JSON round trip. A board parsed from a bundled asset
 * sets the grid size. Four steps are applied to a Backup grid and added to its step list. The
 * Backup is then written to record.json and parsed back, and must match cell by cell with its
 * steps in the same order.
 */
package com.norsalix.box.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * Job: a painting record is written and read back with the filled cells and the steps in order
 * (record.json as ImageSaver writes it and ContentLoaderImpl reads it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaintingRecordTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    @Test
    public void recordIsWrittenAndReadBackWithCellsAndStepsInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The asset is copied into the private library folder so that the board is parsed from a
        // file rather than straight from the assets.
        File dir = new File(context.getDir("library", Context.MODE_PRIVATE), "animal/cat_01");
        File content = new File(dir, "content.json");
        FileUtils.writeStream(content, context.getAssets().open("animal/cat_01.json"));
        Board board = PixelJson.parsePixelMap(FileUtils.readString(content));

        Backup backup = new Backup();
        backup.rows = new ArrayList<>();
        // The grid is sized from the parsed board so the read-back grid can be checked against it,
        // and cells that no step touches stay -1.
        backup.grid = new int[board.grid.length][board.grid[0].length];
        for (int[] row : backup.grid) {
            java.util.Arrays.fill(row, -1);
        }
        // Each step is {row, column, value}. Cell (0, 1) is set twice, first to 0 and then to 2,
        // so the grid keeps 2 while the step list keeps both entries.
        int[][] steps = {{4, 3, 1}, {0, 1, 0}, {6, 5, 2}, {0, 1, 2}};
        for (int[] step : steps) {
            backup.grid[step[0]][step[1]] = step[2];
            backup.rows.add(step);
        }

        File record = new File(dir, "record.json");
        FileUtils.writeString(record, PixelJson.toJson(backup));
        Backup read = PixelJson.parsePixelActions(FileUtils.readString(record));

        assertEquals(board.grid.length, read.grid.length);
        for (int i = 0; i < backup.grid.length; i++) {
            assertArrayEquals(backup.grid[i], read.grid[i]);
        }
        assertEquals(1, read.grid[4][3]);
        assertEquals(2, read.grid[0][1]);
        assertEquals(steps.length, read.rows.size());
        for (int i = 0; i < steps.length; i++) {
            assertArrayEquals(steps[i], read.rows.get(i));
        }
    }
}
