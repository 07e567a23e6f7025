/*
 * Sends a result back to the page by loading NDB.onFinish with the stored callback id and the
 * response JSON, posted to the main thread. The WebView is held weakly, and nothing is sent once
 * it is gone, or when the id is empty or the text null.
 */
package com.simple.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsCallback {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference webViewRef;
    private String callbackId = "";

    public JsCallback(WebView webView, String callbackId) {
        this.webViewRef = new WeakReference(webView);
        this.callbackId = callbackId;
    }

    public void onResult(JSONObject response) {
        // For id 12 and response {"ok":true} the script is javascript:NDB.onFinish('12',
        // {"ok":true}); a null response is written as null.
        final String script = String.format("javascript:NDB.onFinish('%s', %s);", callbackId, String.valueOf(response));
        if (webViewRef != null && webViewRef.get() != null) {
            final WebView webView = (WebView) webViewRef.get();
            if (webView != null && !TextUtils.isEmpty(callbackId) && !"null".equalsIgnoreCase(this.callbackId)) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
    }
}
