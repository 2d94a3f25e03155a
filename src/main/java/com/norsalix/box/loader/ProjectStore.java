package com.norsalix.box.loader;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;

public interface ProjectStore {

    interface ProjectStoreCallback {
        void onProgress(int progress, int total);

        /**
         * Carries a success flag with the file path. onCancelled is a separate signal.
         */
        void onFinished(boolean success, String filePath);

        void onCancelled();
    }

    void save(String path, Board content, Backup backup);

    void dispose();
}
