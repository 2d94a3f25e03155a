/*
 * Shows a Facebook banner as a timed banner. The constructor builds the SDK view, sized from
 * AdManager's smart banner mode, and a listener that forwards load, error and click events to the
 * base class callbacks. The listener is attached only inside reloadAd, so no callbacks arrive
 * before the first reload. showIn attaches the view and destroyAd detaches it, and
 * onActivityDestroyed detaches it before destroying the SDK view.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import app.ads.AdEventLogger;
import app.ads2.AdManager;
import app.ad.banner.TimedBannerAd;

public class FacebookBannerAd extends TimedBannerAd {

    private final AdView adView;
    private AdListener adListener;

    FacebookBannerAd(Context context, String placementId, int validityMillis) {
        super(validityMillis);

        adView = new AdView(context, placementId, getAdSize());
        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onFailure(FacebookBannerAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onSuccess(FacebookBannerAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

    }

    /**
     * Modes 1 and 6 pick the 90-high banner only on tall screens: 1920 px at density 2.0 gives 960
     * dp, which is over 720, so 90. On a shorter screen they fall through to 50. Modes 3 and 5
     * give 90, and 4 and every other mode give 50.
     */
    private AdSize getAdSize() {
        int mode = AdManager.getSmartBannerMode();
        if (mode == 1 || mode == 6) {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // Dividing pixels by density converts the screen height to dp; the cast drops the
            // fraction.
            int dpHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
            if (dpHeight > 720) return AdSize.BANNER_HEIGHT_90;
        }
        if (AdManager.getSmartBannerMode() == 3) return AdSize.BANNER_HEIGHT_90;
        if (AdManager.getSmartBannerMode() == 4) return AdSize.BANNER_HEIGHT_50;
        if (AdManager.getSmartBannerMode() == 5) return AdSize.BANNER_HEIGHT_90;
        return AdSize.BANNER_HEIGHT_50;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    public String describe() {
        return "facebook";
    }

    @Override
    public void showIn(ViewGroup container) {
        attachView(container, adView);
    }

    @Override
    public String getUnitId() {
        return adView.getPlacementId();
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        destroyAd();
        adView.destroy();
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_FACEBOOK;
    }

    @Override
    public void destroyAd() {
        detachView(adView);
    }

    @Override
    protected void reloadAd() {
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        adView.loadAd(loadAdConfig);
        // position comes from the base class and is logged with the placement id for each request.
        AdEventLogger.logBannerAdRequest(getUnitId(), position);
    }
}
