/*
 * Reads Meta for pictures in the app-private import directory and delivers results to one callback
 * on the main thread. The reads run on AsyncTask's thread pool. load lists every entry in the
 * directory, and loadMeta fetches one entry by name. Each call starts its own task, so results
 * from overlapping calls can arrive in any order.
 */
package com.norsalix.box.loader;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PixelRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MetaRepositoryImpl implements MetaRepository {

    private MetaCallback callback;

    public MetaRepositoryImpl(MetaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void load() {
        new ListMetaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadMeta(String name) {
        new SingleMetaTask(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SingleMetaTask extends AsyncTask<Void, Void, Meta> {

        private String name;

        public SingleMetaTask(String name) {
            this.name = name;
        }

        @Override
        protected Meta doInBackground(Void... args) {

            return PixelRepository.loadMeta("import", name);
        }

        @Override
        protected void onPostExecute(Meta result) {
            callback.onMeta(result);
        }
    }

    private class ListMetaTask extends AsyncTask<Void, Void, List<Meta>> {

        @Override
        protected List<Meta> doInBackground(Void... args) {

            Application application = ActivityTracker.getApplication();
            File dir = application.getDir("import", Context.MODE_PRIVATE);
            String[] files = dir.list();
            // newest first
            Arrays.sort(files, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // This compares names as strings in reverse. With the import_<millis> names
                    // that PixelConverterImpl writes, import_200 sorts before import_100.
                    return b.compareTo(a);
                }
            });

            List<Meta> metaList = new ArrayList<>();

            for (int i = 0; i < files.length; i++) {
                Meta meta = PixelRepository.loadMeta("import", files[i]);
                // Entries whose Meta comes back null are skipped, so the list can be shorter than
                // the directory listing.
                if (meta != null) {
                    metaList.add(meta);
                }
            }

            return metaList;
        }

        @Override
        protected void onPostExecute(List<Meta> result) {
            callback.onMetaList(result);
        }
    }
}
