// Stand-in for the Facebook SDK com.facebook.applinks.AppLinkData (not served): plain stand-in.
// There is no install referral here, so the deferred app link fetched is none (null), delivered
// on the main looper.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /**
     * Always delivers null here, while the Facebook SDK can pass fetched link data.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {

        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
