package com.belvalin.social.impl;

import android.content.Context;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.belvalin.facebook.picker.UriResultListener;

public class DeferredLinkFetcher {
	// Passes the deferred app link's target URI, or null if there is none, to the listener.
	public void fetchDeferredLink(Context context, final UriResultListener listener) {
		// The callback runs once the SDK has fetched the deferred link.
		AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				Uri uri = null;
				if (appLinkData != null) {
					uri = appLinkData.getTargetUri();
				}
				// A null listener is tolerated; the result is then dropped.
				if (listener != null) {
					listener.onUriResult(uri);
				}
			}
		});
	}
}
