package com.belvalin.mvp.ui.promotion.checkin;

import android.app.Activity;
import android.webkit.WebView;

import com.belvalin.mvp.ui.promotion.bridge.BaseBridge;

import java.lang.ref.WeakReference;

/**
 * Bridge of the check-in page: the page reaches the shared BaseBridge calls (get, post, put,
 * delete, getUserDid, isLogined, toast, ...) under the bridge name given by PromotionFragment.
 */
public class CheckInBridge extends BaseBridge {

    /**
     * Held weakly so the bridge does not keep the activity alive; after detach, get() returns
     * null.
     */
    WeakReference activityRef;

    public CheckInBridge(String bridgeName, WebView webView) {
        super(bridgeName, webView);
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void detach() {
        // The base bridge detaches first. The weak reference is then cleared so the activity is no
        // longer reachable through it.
        super.detach();
        // Null when attach never ran.
        if (activityRef != null) {
            activityRef.clear();
        }
    }
}
