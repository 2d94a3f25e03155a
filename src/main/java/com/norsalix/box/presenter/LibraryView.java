package com.norsalix.box.presenter;

import android.content.Intent;

import java.util.Map;

/**
 * View callbacks for the library screen, including the unlock dialog and coin shortfall.
 */
public interface LibraryView {

    void onResume();

    void onDataChanged();

    void notifyRefresh();

    void setProgressVisible(boolean visible);

    void showUnlockDialog(int position, Map<String,Integer> map,int prize);

    void onDestroy();

    void launchIntent(Intent intent);

    void showNotEnoughCoins();
}
