package app.ad.nativead;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Prioritized native ad structure
 */
public class PriorityNativeAd extends NativeAdBase2 {

    private final List<NativeAdBase2> ads;
    private NativeAdListener2 listener = null;


    public PriorityNativeAd(List<NativeAdBase2> ads) {
        new NativeAdListener2() {
            @Override
            public void onAdLoaded3(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onAdLoaded3(ad);
                }
            }

            @Override
            public void onAdLoadFailed(NativeAdBase2 ad, String err) {
                if (listener != null) {
                    listener.onAdLoadFailed(ad, err);
                }
            }

            @Override
            public void onAdShown(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onAdShown(ad);
                }
            }

            @Override
            public void onAdClicked2(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onAdClicked2(ad);
                }
            }

            @Override
            public void onAdClosed(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onAdClosed(ad);
                }
            }
        };
        // Copies the list, so later changes to the caller's list do not reach this ad.
        this.ads = new ArrayList<>(ads);
    }

    @Override
    public AdNetwork getNetwork() {
        // A composite is not one network, so it reports ADP_INNER.
        return AdNetwork.ADP_INNER;
    }

    @Override
    public String describe() {
        return String.format("Priority Native Ad, count: %d", ads.size());
    }

    @Override
    public String getUnitId() {
        return "";
    }

    @Override
    public void onActivityCreated(Activity activity) {
        for (NativeAdBase2 ad : ads) {
            ad.onActivityCreated(activity);
        }
        super.onActivityCreated(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (NativeAdBase2 ad : ads) {
            ad.onActivityResumed(activity);
        }
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (NativeAdBase2 ad : ads) {
            ad.onActivityPaused(activity);
        }
        super.onActivityPaused(activity);
    }
}
