package com.norsalix.box.view;

/**
 * Minimal screen contract: toggle a loading state and show a text message.
 */
public interface MessageView {
    void hideLoading();

    void showLoading();

    void showMessage(String str);
}
