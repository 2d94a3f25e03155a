/*
 * Loads a picture's content.json and record.json from the app-private directory named by type and
 * reports the parsed result to the listener. The work runs synchronously on the calling thread. On
 * success it reports the board, its fill progress and one Slot per palette cell. When no record
 * exists, it builds a fresh Backup with every grid position set to -1 and every slot marked
 * incomplete. The board, backup and slot fields are overwritten on each load.
 */
package com.norsalix.box.loader;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Slot;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.AssetCopier;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentLoaderImpl implements ContentLoader {

    private Board content;

    private Backup backup;

    private List<Slot> slots;

    private ContentListener listener;

    public ContentLoaderImpl(ContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(String name, String type) {
        String json;
        final Application application = ActivityTracker.getApplication();
        File dir = application.getDir(type, Context.MODE_PRIVATE);
        File file = new File(dir, name + File.separator + "content.json");
        // A picture whose cover has not loaded yet has no content.json: it is made from the asset
        // of the same name, as CoverModelLoader does.
        if (!FileUtils.fileExists(file) && FileUtils.ensureFile(file) && !AssetCopier.copyAsset(name + ".json", file)) {
            FileUtils.delete(file);
        }
        json = FileUtils.readString(file);
        if (!TextUtils.isEmpty(json)) {
            content = PixelJson.parsePixelMap(json);
            slots = new ArrayList<>();

            File recordFile = new File(dir, name + File.separator + "record.json");
            String backupJson = FileUtils.readString(recordFile);
            if (!TextUtils.isEmpty(backupJson)) {
                backup = PixelJson.parsePixelActions(backupJson);
                // Each cell's completion comes from isComplete, which scans the whole grid once
                // per cell, so the cost is the cell count times the grid area.
                for (int i = 0; i < content.cells.length; i++) {
                    boolean complete = isComplete(i, content.grid, backup.grid);
                    slots.add(new Slot(content.cells[i], complete));
                }

            } else {
                backup = new Backup();
                backup.rows = new ArrayList<>();

                // The grid is sized from content.grid, so the board needs at least one row; -1
                // marks an unfilled position.
                backup.grid = new int[content.grid.length][content.grid[0].length];
                for (int x = 0; x < backup.grid.length; x++) {
                    for (int y = 0; y < backup.grid[x].length; y++) {
                        backup.grid[x][y] = -1;
                    }
                }


                for (int i = 0; i < content.cells.length; i++) {
                    slots.add(new Slot(content.cells[i], false));
                }
            }

            listener.onLoaded(content, backup, slots);
        } else {
            listener.onEmpty();
        }
    }

    /**
     * True when every cell whose target is index also holds index in record. An index with no
     * cells counts as complete. Both grids must share dimensions.
     */
    private boolean isComplete(int index, int content[][],int record[][]) {

        // Example: a content row [0, 1, -1] with record [0, -1, -1] makes index 0 complete and
        // index 1 incomplete, while the -1 position is ignored.
        for (int x = 0; x < content.length; x++) {
            for (int y = 0; y < content[x].length; y++) {
                if (content[x][y] != -1) {
                    if (content[x][y] == index && record[x][y] != index)
                        return false;
                }
            }
        }
        return true;
    }
}
