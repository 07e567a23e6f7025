// Stand-in for Facebook Audience Network com.facebook.ads.d (not served; the base of NativeAd
// under its obfuscated name): plain stand-in. An ad is named after its placement id: headline =
// placement id, a body text, a call to action and a placeholder cover/icon image url.
package com.facebook.ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class d implements Ad {

    /** Test switch: when true every load reports "no fill" instead of serving an ad. */
    public static boolean failLoading = false;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String placementId;
    AdListener listener;
    private final List<View> registeredViews = new ArrayList<>();
    private boolean destroyed;

    d(String placementId) {
        this.placementId = placementId == null ? "" : placementId;
    }

    static String imageUrl(String placementId, String name) {
        return "http://ads.example/fb/" + Uri.encode(placementId) + "/" + name + ".png";
    }

    /** Headline: the placement id. */
    public String e() {
        return placementId;
    }

    /** Body text. */
    public String f() {
        return "Sponsored: " + placementId;
    }

    /** Cover image. */
    public a_2 d() {
        return new a_2(imageUrl(placementId, "cover"));
    }

    /** Icon image. */
    public a_2 c() {
        return new a_2(imageUrl(placementId, "icon"));
    }

    /** Call to action. */
    public String g() {
        return "Learn More";
    }

    /** Landing url. */
    public String h() {
        return "http://ads.example/fb/" + Uri.encode(placementId) + "/landing";
    }

    /** Sets the ad listener (null clears it). */
    public void a(AdListener adListener) {
        listener = adListener;
    }

    /** Unregisters the views registered for clicks. */
    public void q() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destroy() {
        q();
        listener = null;
        destroyed = true;
    }

    void registerClicks(View view) {
        registeredViews.add(view);
        // This replaces the view's click listener, and a click only calls onAdClicked, unlike the
        // SDK, which also opens the ad's landing page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClicked(d.this);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "NativeAd[" + placementId + "]";
    }

    /** An ad image: its url. */
    public static class a_2 {

        private final String url;

        a_2(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }
}
