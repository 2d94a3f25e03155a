package com.norsalix.box.view;

import com.norsalix.box.bean.Catagory;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen contract. Categories arrive with a parallel string list; coins, the sign-in state,
 * the guide, the music prompt and the coin animation are shown on the main screen.
 */
public interface CategoryView {
    void showCategories(ArrayList<Catagory> catagories, List<String> order);

    void updateCoins(int coins);

    void updateSignIn(int streak, boolean signedToday);

    void refreshSignInIcon();

    void offerSignIn();

    void showMessage(String message);

    void showGuideView();

    void showMusicPrompt();

    void showGetCoinAnim(int coins);
}
