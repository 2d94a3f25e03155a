package com.norsalix.box.presenter;

import android.content.Intent;

import java.util.Map;

/**
 * The main screen's presenter: launch bookkeeping and stats, sign-in state and coin rewards.
 */
public interface LibraryView {

    void onResume();

    void onDataChanged();

    void refreshSignIn();

    void grantRewardedCoins(boolean updateView);

    void grantSignInReward(int count, Map<String,Integer> details,int multiplier);

    void onDestroy();

    void launchIntent(Intent intent);

    void sendInstallStats();
}
