/*
 * Runs three independent background lookups for a catalog screen and hands each result to the
 * single callback given at construction. Each lookup runs on AsyncTask's thread pool, and its
 * result is delivered on the main thread. load builds the category list, queryCount reads the coin
 * total, and querySignIn reads the sign-in state. Every call starts a fresh task, so the calls may
 * overlap and repeated calls produce repeated callbacks.
 */
package com.norsalix.box.loader;

import android.os.AsyncTask;

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.dao.Coin;
import com.norsalix.box.manager.SignInManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogLoaderImpl implements CatalogLoader {

    private CatalogCallback callback;

    public CatalogLoaderImpl(CatalogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void queryCount() {
        new CountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void load() {
        new CatalogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void querySignIn() {
        new SignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SignInTask extends AsyncTask<Void, Void, Boolean> {

        private int streak;

        @Override
        protected Boolean doInBackground(Void... args) {
            // The streak is kept in a field because the task's Boolean result cannot carry it, and
            // onPostExecute runs after doInBackground, so it reads the value set here.
            streak = SignInManager.getInstance().getStreak();
            return SignInManager.getInstance().isSignedInToday();
        }

        @Override
        protected void onPostExecute(Boolean signedInToday) {
            if (callback != null) {
                callback.onSignInQueried(signedInToday,streak);
            }
        }
    }

    private class CountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... args) {
            PixelBoxApplication application = (PixelBoxApplication) ActivityTracker.getApplication();
            // The coin total lives in a single DAO row keyed 1. A missing row reports 0 instead of
            // failing.
            Coin coin = application
                    .getDaoSession().getCoinDao().load(1L);
            int count = 0;
            if (coin != null) {
                count = coin.getCount();
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (callback != null) {
                callback.onCoinsLoaded(count);
            }
        }
    }

    /**
     * The result has a fixed shape: index 0 is the "all" category, built from the refreshed order.
     * It is followed by one category per name, in the order getCategoryNames returns them.
     */
    private class CatalogTask extends AsyncTask<List<String>, Void, ArrayList<Catagory>> {

        /**
         * This is set in doInBackground and read in onPostExecute, so onCategoriesLoaded receives
         * the same order that built the "all" category.
         */
        private List<String> order;

        @Override
        protected ArrayList<Catagory> doInBackground(List<String>... params) {
            ArrayList<Catagory> result = new ArrayList<>();

            order = PixelRepository.refreshOrder();
            //load default catagory
            Catagory all = new Catagory("all");
            List<Meta> defaultMetas = new ArrayList<>();
            for (int i = 0; i < order.size(); i++) {
                String name = order.get(i);
                Meta meta = PixelRepository.loadMeta("library", name);
                defaultMetas.add(meta);
            }
            all.setMetas(defaultMetas);
            result.add(all);

            // The map is only weakly held and can be cleared right after a reload: load until held.
            Map<String, String> tagging;
            while ((tagging = PixelRepository.loadCategories().get()) == null) {
            }

            // tagging maps a picture name to its category name, and names comes from the same
            // repository, so each category's membership is decided against that map.
            List<String> names = PixelRepository.getCategoryNames();
            List<String> freshOrder = PixelRepository.loadNewAddedOrder();
            for (int i = 0; i < names.size(); i++) {
                String categoryName = names.get(i);

                // For a category named animal this is catagory/order_animal.json. When LOCK_INFO
                // is 2 it becomes catagory/order_animal_1.3.13.json.
                String orderPath = "catagory" + File.separator + "order_" + categoryName + ".json";
                // lock mode 2 reads its own order files
                int lockInfo = PrefsStore.getInt("LOCK_INFO");
                if (lockInfo == 2) {
                    orderPath = "catagory" + File.separator + "order_" + categoryName + "_1.3.13.json";

                }
                List<String> assets = PixelJson.readJsonList(ActivityTracker.getApplication(), orderPath, "order");

                Catagory category = new Catagory(categoryName);
                List<Meta> organizedMetas = new ArrayList<>();
                // Newly added pictures come first: each name in the new-added order whose tag
                // equals this category is appended. A name with no tag gives null, which equals
                // never matches.
                for (int j = 0; j < freshOrder.size(); j++) {
                    String name = freshOrder.get(j);
                    String key = tagging.get(name);
                    if (categoryName.equals(key)) {
                        Meta meta = PixelRepository.loadMeta("library", name);
                        organizedMetas.add(meta);
                    }
                }

                // The category's asset order list is appended after the new pictures, with no
                // check against names already added.
                for (int j = 0; j < assets.size(); j++) {
                    Meta meta = PixelRepository.loadMeta("library", assets.get(j));
                    organizedMetas.add(meta);
                }
                category.setMetas(organizedMetas);
                result.add(category);
            }



            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Catagory> result) {
            callback.onCategoriesLoaded(result, order);
        }
    }
}
