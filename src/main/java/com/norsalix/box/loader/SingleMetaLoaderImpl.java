/*
 * Fetches one Meta by name from the import directory on AsyncTask's thread pool and passes
 * whatever loadMeta returns to the callback on the main thread. Each loadMeta call starts its own
 * task, so overlapping calls can finish in any order.
 */
package com.norsalix.box.loader;

import android.os.AsyncTask;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.util.PixelRepository;

public class SingleMetaLoaderImpl implements SingleMetaLoader {

    private SingleMetaCallback callback;

    public SingleMetaLoaderImpl(SingleMetaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadMeta(String name) {
        new MetaTask(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class MetaTask extends AsyncTask<Void, Void, Meta> {
        private String name;

        MetaTask(String name) {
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
}
