/*
 * Declares a picture-list contract: position-based clean, delete, share and logOpen, refresh,
 * meta-update and permission-result callbacks, plus payImportCost, payCoins, addMeta and
 * openImported.
 */
package com.norsalix.box.presenter;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

public interface PictureView
{
    void refresh();

    void onMetaUpdated(MetaPosition meta);

    void clean(int position);

    void delete(int position);

    void share(int position);

    boolean payImportCost();

    void payCoins(int progress, int prize);

    void addMeta(Meta meta);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void openImported(String name);

    void logOpen(int position);
}
