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

    private List<Slot> items;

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
            items = new ArrayList<>();

            File actionFile = new File(dir, name + File.separator + "record.json");
            String backupJson = FileUtils.readString(actionFile);
            // With a saved record, each slot is marked complete by comparing the two grids.
            if (!TextUtils.isEmpty(backupJson)) {
                backup = PixelJson.parsePixelActions(backupJson);
                for (int i = 0; i < content.cells.length; i++) {
                    boolean state = isConsistent(i, content.grid, backup.grid);
                    Slot item = new Slot(content.cells[i], state);
                    items.add(item);
                }

            } else {
                backup = new Backup();
                backup.rows = new ArrayList<>();

                // Sized from content.grid, so the board needs at least one row.
                backup.grid = new int[content.grid.length][content.grid[0].length];
                for (int x = 0; x < backup.grid.length; x++) {
                    for (int y = 0; y < backup.grid[x].length; y++) {
                        backup.grid[x][y] = -1;
                    }
                }


                for (int i = 0; i < content.cells.length; i++) {
                    Slot item = new Slot(content.cells[i], false);
                    items.add(item);
                }
            }

            listener.onLoaded(content, backup, items);
        } else {
            listener.onEmpty();
        }
    }

    /**
     * True when every cell whose target is index also holds index in action. An index with no
     * cells counts as complete. Both grids must share dimensions.
     */
    private boolean isConsistent(int index, int content[][],int action[][]) {

        for (int x = 0; x < content.length; x++) {
            for (int y = 0; y < content[x].length; y++) {
                if (content[x][y] != -1) {
                    if (content[x][y] == index && action[x][y] != index)
                        return false;
                }
            }
        }
        return true;
    }
}
