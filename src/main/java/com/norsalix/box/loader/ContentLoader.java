/*
 * Declares loading a picture's content by name and storage type, reporting either the board with
 * its progress and slots, or that it is empty.
 */
package com.norsalix.box.loader;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Slot;

import java.util.List;

public interface ContentLoader {

    interface ContentListener {

        void onLoaded(Board content, Backup backup, List<Slot> slots);

        void onEmpty();

    }

    void load(String name, String type);
}
