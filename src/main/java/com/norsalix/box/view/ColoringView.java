/*
 * Coloring screen contract driven by method calls. init hands over a Board, its Backup, the slots
 * and two ints; later calls push tool counts, cooldowns, coins and dialogs.
 */
package com.norsalix.box.view;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Slot;

import java.util.List;

public interface ColoringView {
    void closeActivity();

    void enableProtectedColoring();

    void init(Board board, Backup backup, List<Slot> slots, int index, int count);

    void onCoinsEarned(int coins);

    void onExit();

    void onLoadError();

    void openToolsDialog();

    void resetBoard();

    void returnResult();

    void selectQuickColoring();

    void selectSmartColoring();

    void setToolCooldown(String toolName, int resId, long timeInMills);

    void setToolCount(String toolName, int count);

    void setTouchModeIcon(int mode);

    void showCompleteDialog(int coins, int doubleCoins);

    void showRewardDialog();

    void showSavingDialog();

    void showToast(int resId);

    void showToolTip(String toolName, int res, int detailRes);

    /**
     * The only method here that returns a value, reporting back whether the tool reward dialog was
     * shown.
     */
    boolean showToolRewardDialog(String toolName);

    void updateCoinCount(int count);
}
