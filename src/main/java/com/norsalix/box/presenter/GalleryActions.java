/*
 * Declares what a gallery presenter offers: sharing, cleaning, deleting and logging pictures by
 * list position, unlocking or buying with coins, and reacting to meta updates, permission results
 * and rescans.
 */
package com.norsalix.box.presenter;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

public interface GalleryActions
{

    void share(int position);

    void clean(int position);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void refresh();

    void onMetaUpdated(MetaPosition event);

    boolean unlock(Meta meta);

    void onUnlocked(Meta meta);

    void delete(int position);

    void onStart();

    void logOpen(int position);

    void buy(Meta meta, int coins, int price);

}
