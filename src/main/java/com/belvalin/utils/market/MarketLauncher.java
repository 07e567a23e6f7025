/*
 * Opens the store listing for a package. A null context does nothing, and an empty name means the
 * calling app's own package. It prefers the Play Store app through a market URI pinned to that
 * package. When that app isn't reported enabled, it opens the web listing instead. If no activity
 * accepts the chosen intent, it retries the market URI with no package set and ignores a second
 * failure.
 */
package com.belvalin.utils.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.utils.DeviceUtils;

public class MarketLauncher {

    public static void openMarket(Context context, String packageName) {
        if (context != null) {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            try {
                if (isVendingInstalled(context)) { // Google Play Store is installed
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    // NEW_TASK is needed when the context is not an Activity; NO_HISTORY keeps the
                    // store page off the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    context.startActivity(intent);
                } else { // Google Play Store is missing
                    // This branch needs only a browser; if none exists, the catch below still
                    // tries the market URI.
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (ActivityNotFoundException e) {
                // Fall back to any app that handles market links
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No app can open the listing
                }
            }
        }
    }

    public static boolean isVendingInstalled(Context context) {
        return DeviceUtils.isAppEnabled(context, "com.android.vending");
    }
}
