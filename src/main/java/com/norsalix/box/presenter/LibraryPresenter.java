/*
 * Declares the operations the library screen calls to open, unlock and buy pictures, track
 * favourite and unlock changes across categories, pay for imports and search by name.
 */
package com.norsalix.box.presenter;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

import java.util.List;

public interface LibraryPresenter {

    void setCategories(List<Catagory> categorys);

    void openMeta(Meta meta,String where);

    boolean unlockMeta(Meta meta,String where);

    void markUnlocked(Meta meta);

    void onMetaChanged(MetaPosition metaPosition);

    void pickNextLocked();

    void buyMeta(Meta meta, int price, int cost);

    void buyLoopMeta(Meta meta,int price,int cost);

    boolean payImportCost();

    void payCoins(int prize,int cost);

    void search(String text);
}
