package com.norsalix.box.view;

import android.content.Intent;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Gallery screen contract. Items are Meta objects addressed by int position, and showEmpty covers
 * the case with no items.
 */
public interface GalleryView {
    void addMeta(Meta meta);

    void finishGallery();

    void handleIntent(Intent intent);

    void refresh();

    void removeAt(int i);

    void scrollTo(int i);

    void setMetas(List<Meta> list);

    void setSelected(int i);

    void showEmpty();

    void showItem(int i);

    void updateMeta(int i, Meta meta);
}
