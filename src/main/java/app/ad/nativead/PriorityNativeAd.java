/*
 * Holds a copied, priority-ordered list of native ads. It passes created, resumed and paused
 * events to each child in list order, then to the base class's no-op hook. It reports a fixed
 * network and an empty unit id, and describes itself by its child count.
 */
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
            public void onMediaLoaded(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onMediaLoaded(ad);
                }
            }

            @Override
            public void onFailure(NativeAdBase2 ad, String err) {
                if (listener != null) {
                    listener.onFailure(ad, err);
                }
            }

            @Override
            public void onSuccess(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onSuccess(ad);
                }
            }

            @Override
            public void onClick(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onClick(ad);
                }
            }

            @Override
            public void onShow(NativeAdBase2 ad) {
                if (listener != null) {
                    listener.onShow(ad);
                }
            }
        };
        // Copied, so later changes to the caller's list do not change the children.
        this.ads = new ArrayList<>(ads);
    }

    @Override
    public AdNetwork getNetwork() {
        return AdNetwork.ADP_INNER;
    }

    @Override
    public String describe() {
        // For three children this gives "Priority Native Ad, count: 3".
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
