package com.norsalix.box.presenter;

import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;

/**
 * Callbacks for the picture host. canShowPicture lets the listener block showing a given picture.
 */
public interface ColoringListener {

   void showPicture(Meta meta);

   void showPictureWithHints(Meta meta, int firstHint, int secondHint);

   void showPictureInfo(String name, String group);

   void updateAdVisibility(boolean visible);

   void showEvent(MetaPosition position);

   void onCoinsChanged(int coins);

   boolean canShowPicture(Meta meta);
}
