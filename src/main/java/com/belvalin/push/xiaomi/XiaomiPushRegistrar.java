/*
 * Registers the app with the Xiaomi push SDK, passing two string resources as its app id and app
 * key arguments.
 */
package com.belvalin.push.xiaomi;

import android.content.Context;

import com.belvalin.lite.R;
import com.xiaomi.mipush.sdk.MiPushClient;

public final class XiaomiPushRegistrar {

    public static void register(Context context) {
        MiPushClient.registerPush(context, context.getString(R.string.iu), context.getString(R.string.iv));
    }
}
