package com.norsalix.box.view;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Slot;

import java.util.List;

/**
 * Screen contract for the coloring board. Tool methods take the tool as a String.
 * showToolRewardDialog is the only method here that returns a value.
 */
public interface ColoringView {
    void closeActivity();

    void enableProtectedColoring();

    void init(Board board, Backup backup, List<Slot> list, int i, int i2);

    void onCoinsEarned(int i);

    void onExit();

    void onLoadError();

    void openToolsDialog();

    void resetBoard();

    void returnResult();

    void selectQuickColoring();

    void selectSmartColoring();

    void setToolCooldown(String str, int i, long j);

    void setToolCount(String str, int i);

    void setTouchModeIcon(int i);

    void showCompleteDialog(int i, int i2);

    void showRewardDialog();

    void showSavingDialog();

    void showToast(int i);

    void showToolTip(String str, int i, int i2);

    boolean showToolRewardDialog(String str);

    void updateCoinCount(int i);
}
