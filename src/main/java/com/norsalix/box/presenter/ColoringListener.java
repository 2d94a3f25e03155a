package com.norsalix.box.presenter;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

/**
 * The festival list's presenter: loading the list, unlocking and buying pictures, logging opens.
 */
public interface ColoringListener {

   void onUnlocked(Meta meta);

   void buy(Meta meta, int coins, int price);

   void load(String source, String where);

   void grantRewardedCoins(boolean updateView);

   void onMetaUpdated(MetaPosition position);

   void logOpen(int position);

   boolean unlock(Meta meta);
}
