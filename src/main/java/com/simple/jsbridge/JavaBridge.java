/*
 * Base for Java objects that page scripts can call. The constructor exposes a connector named
 * AndroidJsConnector on the WebView. When the page calls its connect method, the bridge registers
 * itself with JsBridgeDispatcher under its name and notifies the page through NDB.onReady. The
 * WebView is held weakly, so once it is collected or detach clears the reference, the bridge
 * counts as detached and skips registration.
 */
package com.simple.jsbridge;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public abstract class JavaBridge {
    /**
     * WebView runs JavascriptInterface methods on a background thread, so the registration and
     * loadUrl are posted to this main-looper handler, because WebView calls must run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    protected WeakReference webViewRef;
    private String bridgeName = "";

    public JavaBridge(String bridgeName, WebView webView) {
        webViewRef = new WeakReference<>(webView);
        this.bridgeName = bridgeName;
        webView.addJavascriptInterface(new AndroidJsConnector(), "AndroidJsConnector");
    }

    public void detach() {
        // removeJavascriptInterface exists only from Honeycomb onward, so on older releases only
        // the weak reference is cleared.
        if (!this.isDetached() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWebView().removeJavascriptInterface("AndroidJsConnector");
        }

        if (this.webViewRef != null) {
            webViewRef.clear();
        }
    }

    public WebView getWebView() {
        return webViewRef != null ? (WebView) webViewRef.get() : null;
    }

    public boolean isDetached() {
        return this.getWebView() == null;
    }

    private class AndroidJsConnector {

        @JavascriptInterface
        public void connect() {
            onReady();
        }
    }

    public void onReady() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!JavaBridge.this.isDetached()) {
                    JsBridgeDispatcher.registerBridge(bridgeName, JavaBridge.this);
                    // With bridgeName app this loads
                    // javascript:try{NDB.onReady('app');}catch(e){}. The try keeps a page that has
                    // no NDB object from raising an error.
                    String loadUrl = String.format("javascript:try{NDB.onReady('%s');}catch(e){}", bridgeName);
                    getWebView().loadUrl(loadUrl);
                }
            }
        });
    }
}
