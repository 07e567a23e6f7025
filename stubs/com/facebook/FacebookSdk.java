// Stand-in for the Facebook SDK com.facebook.FacebookSdk (not served): plain stand-in keeping the
// application context it is initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // This gives null before sdkInitialize, unlike the SDK, which throws.
        return applicationContext;
    }
}
