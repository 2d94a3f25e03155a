package com.norsalix.box.view;

import android.content.Intent;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * Detail screen contract. It can take a new Intent, and metas are addressed by int position for
 * replacement.
 */
public interface DetailView {
    void close();

    void handleIntent(Intent intent);

    void replaceMeta(int i, Meta meta);

    void setCount(int i);

    void setMetas(List<Meta> list);

    void setPosition(int i);

    void setProgress(int i);

    void setRank(int i);

    void showEmpty();

    void showMeta(Meta meta);
}
