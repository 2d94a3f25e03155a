package com.norsalix.box.presenter;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

import java.util.List;

/**
 * Operations a gallery screen provides: the loading indicator, picture progress, rewards,
 * favourites, and replacing or appending categories.
 */
public interface GalleryView {

    void showLoading();

    void hideLoading();

    void updateProgress(final Meta meta, final int color, final int partProgress);

    void showReward(final MetaPosition metaPosition);

    void showPicture(final Meta metaPosition);

    boolean isFavorite(final Meta metaPosition);

    void toggleFavorite(final Meta meta);

    void showCategories(final List<Catagory> catagories);

    void appendCategories(final List<Catagory> catagories);
}
