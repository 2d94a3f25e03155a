package com.norsalix.box.loader;

import com.norsalix.box.bean.Catagory;

import java.util.ArrayList;
import java.util.List;

public interface CatalogLoader {

    interface CatalogCallback{

        void onCategoriesLoaded(ArrayList<Catagory> categories, List<String> order);

        void onCoinsLoaded(int count);

        /**
         * signedInToday says whether sign-in happened today, and days gives the streak.
         */
        void onSignInQueried(boolean signedInToday, int days);
    }

    void load();

    void queryCount();

    void querySignIn();
}
