/*
 * Hosts a WebView page whose subclasses assign webView and bridge; back handling walks the page
 * history first, and teardown releases the bridge before destroying the view.
 */
package com.belvalin.mvp.ui.promotion.base;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.simple.jsbridge.JsBridge;

public abstract class WebViewActivity extends BaseActionBarActivity {

    protected WebView webView;

    protected JsBridge bridge;

    /**
     * webView must already be assigned here because it is dereferenced without a null check.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        // The bridge is released before the view is destroyed, and webView is nulled so it is not
        // reused after destroy.
        super.onDestroy();
        if (bridge != null) {
            bridge.release();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key is intercepted, and only while the page has history to return to;
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
