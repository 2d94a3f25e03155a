package com.norsalix.box.view;

import com.norsalix.box.bean.Meta;

import java.util.List;

/**
 * List screen contract. Items are Meta objects addressed by int position for a refresh; the
 * screen also shows a title, the coin count and a coin animation, and opens a picture.
 */
public interface MetaListView {
    void redisplayDialog();

    void refreshItem(int position);

    void setCoinCount(int count);

    void setMetas(List<Meta> metas);

    void setTitleText(int textId);

    void showCoinAnim(int coin);

    void showToast(int resId);

    void startColoring(Meta meta);
}
