package com.norsalix.box.presenter;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

import java.util.List;

/**
 * The More screen's presenter: all or only unfinished pictures, unlocking and buying them,
 * logging opens, and setting or replacing the categories.
 */
public interface GalleryView {

    void showAll();

    void hideFavorites();

    void buy(final Meta meta, final int coins, final int price);

    void onMetaUpdated(final MetaPosition metaPosition);

    void onUnlocked(final Meta meta);

    boolean unlock(final Meta meta);

    void logOpen(final Meta meta);

    void setCategories(final List<Catagory> catagories);

    void updateCategories(final List<Catagory> catagories);
}
