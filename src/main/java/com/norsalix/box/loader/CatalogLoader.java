package com.norsalix.box.loader;

import com.norsalix.box.bean.Catagory;

import java.util.ArrayList;
import java.util.List;

public interface CatalogLoader {

    interface CatalogCallback{

        void onCategoriesLoaded(ArrayList<Catagory> categories, List<String> order);

        void onCoinsLoaded(int count);

        /**
         * locked says whether sign-in happened today, and days gives the streak.
         */
        void onLockQueried(boolean locked, int days);
    }

    void load();

    void queryCount();

    void queryLock();
}
