/*
 * Stand-in for AppsFlyer's AppsFlyerProperties (not served). The install referrer reaches AppsFlyer
 * from Google Play, which is not here, so no referrer is known and getReferrer answers null.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
