// Stand-in for Facebook Audience Network com.facebook.ads.AdListener (not served): plain
// stand-in, the callbacks the app implements.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
