// Stand-in for the Audience Network native ad base: a load reports loaded then media downloaded on the main looper; no network.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public static class NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        MainLooper.later(() -> {
            if (listener == null) return;
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        });
    }

    /**
     * This does nothing here, while the Audience Network call detaches the views the ad was
     * registered with.
     */
    public void unregisterView() {
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
