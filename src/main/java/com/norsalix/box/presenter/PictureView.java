package com.norsalix.box.presenter;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

/**
 * Picture list screen calls. Position arguments index the list the screen currently shows.
 */
public interface PictureView
{
    void refresh();

    void onMetaUpdated(MetaPosition meta);

    void share(int position);

    void remove(int position);

    void delete(int position);

    boolean isReady();

    void showProgress(int progress, int length);

    void onRemoved(Meta meta);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void showToast(String msg);

    void showCoins(int coins);
}
