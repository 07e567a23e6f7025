// Stand-in for Facebook Audience Network com.facebook.ads.NativeAdsManager (not served): plain
// stand-in. Loading serves the requested number of plain ads named after the placement id and
// calls the listener on the main looper.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the ads. */
    public void a() {
        d.MAIN.post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                if (d.failLoading) {
                    if (listener != null) {
                        listener.onAdError(new AdError(1001, "No fill"));
                    }
                    return;
                }
                // This serves exactly count ads (at least one), while the SDK may fill fewer.
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new NativeAd(context, placementId));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    /** The next loaded ad, in turn; null before loading. */
    public NativeAd b() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
