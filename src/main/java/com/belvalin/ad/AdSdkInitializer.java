/*
 * Runs the ad network setup and then a call on g, only on the first invocation; exceptions from
 * the g call are printed, not thrown.
 */
package com.belvalin.ad;

import android.content.Context;

import com.google.android.gms.ads.g;
import com.belvalin.social.impl.AdNetworkSetup;

public final class AdSdkInitializer {

    private static boolean initialized = false;

    public static void initialize(Context context) {

        if (!initialized) {
            AdNetworkSetup.init(context);
            try {
                g.a(context);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Set in finally, so a failing g call is not retried on later invocations.
                initialized = true;
            }
        }
    }
}
