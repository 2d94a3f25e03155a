/*
 * Walks the app-private library directory two levels deep on AsyncTask's thread pool. Each
 * subdirectory is a category, and each entry inside it is a picture, kept only if it holds a
 * mask.png. Each kept picture becomes a Meta named category/picture, with its lock state, price,
 * new flag and mask timestamp. The finished list goes to the callback on the main thread.
 */
package com.norsalix.box.loader;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryScannerImpl implements LibraryScanner{

    private ScanCallback callback;

    public LibraryScannerImpl(ScanCallback callback){
        this.callback = callback;
    }

    @Override
    public void scan(){
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ScanTask extends AsyncTask<Void,Void,List<Meta>>{

        @Override
        protected List<Meta> doInBackground(Void... args){
            List<Meta> result = new ArrayList<Meta>();

            Application application = ActivityTracker.getApplication();
            File dir = application.getDir("library", Context.MODE_PRIVATE);

            // listFiles returns null for a missing or unreadable directory, hence the null checks.
            // The results come in no guaranteed order.
            File[] categories = dir.listFiles();
            if(categories!=null){
                for(int i = 0; i < categories.length; i++){
                    File[] files = categories[i].listFiles();
                    if(files!=null){
                        for(int j = 0;j<files.length;j++){
                            File mask = new File(files[j], "mask.png");
                            if(FileUtils.fileExists(mask)){

                                Meta meta = new Meta();
                                meta.setName(categories[i].getName() + File.separator + files[j].getName());

                                // Here isLocked feeds setSelected and isNewPic feeds setNewPic.
                                boolean locked = PixelRepository.isLocked(meta.getName());
                                meta.setSelected(locked);
                                // A locked picture's price, as the library prices it.
                                if (locked) {
                                    // The price is read from a preference key: the one-coin key
                                    // when isUnlockable is true, otherwise the two-coin key.
                                    // Unlocked pictures keep the rank Meta starts with.
                                    meta.setRank(PrefsStore.getInt(PixelRepository.isUnlockable(meta.getName())
                                            ? "UNLOCK_PIC_ONE_COIN_COST" : "UNLOCK_PIC_TWO_COIN_COST"));
                                }

                                boolean newPic = PixelRepository.isNewPic(meta.getName());
                                meta.setNewPic(newPic);

                                // lastModified gives epoch milliseconds, or 0 when the time cannot
                                // be read.
                                meta.setTimestamp(mask.lastModified());
                                result.add(meta);
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Meta> result){
            callback.onScanned(result);
        }
    }
}
