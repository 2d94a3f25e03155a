/*
 * Being abstract, this class is used through subclasses. Any AdManager.AdCallback event a subclass
 * does not override is silently dropped.
 */
package com.norsalix.box.adapter;

import com.norsalix.box.manager.AdManager;

/**
 * AdCallback with empty bodies, so a caller overrides only the events it needs.
 */
public abstract class AdCallbackAdapter implements AdManager.AdCallback {

    @Override
    public void onNotShown() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onDismiss() {
    }
}
