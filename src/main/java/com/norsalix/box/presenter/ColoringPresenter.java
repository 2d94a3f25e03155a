/*
 * Declares the coloring screen's commands: loading the picture, lifecycle calls, coins, spending
 * on tools and saving progress. Only the signatures are given, so what each command does is up to
 * the implementing class.
 */
package com.norsalix.box.presenter;

/**
 * The coloring screen's actions: loading and saving the picture, coins and tool uses.
 */
public interface ColoringPresenter {
    void keepScreenOn();

    void addCoins(int count);

    void setPicture(String pictureName, String groupName);

    void addToolUses(String key, int count);

    void onResume();

    void onStart();

    void onStop();

    void onPictureCompleted();

    boolean hasSmartColoring();

    boolean hasQuickColoring();

    boolean purchaseTool(String key);

    void unlockByCoins(String key, int cost);

    void grantRewardedCoins(boolean updateView);

    void showQuickColoringHint();

    void tryQuickColoring();

    void trySmartColoring();

    void consumeQuickColoring();

    void setTouchMode(int mode);

    void shareProgress();

    void useFindColor();

    void useProtectedColoring();

    void save();

    void saveOnExit();

    void consumeSmartColoring();

    void useSmartColoring();
}
