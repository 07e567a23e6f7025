/*
 * A WebChromeClient that carries calls from page scripts into a JavaBridge. The text passed to a
 * script's prompt() is treated as an NDB uri and handed to JsBridgeDispatcher, and the prompt is
 * answered with the dispatcher's return value instead of showing a dialog. Console messages at
 * error level are also logged with their source and line.
 */
package com.simple.jsbridge;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsBridge extends WebChromeClient {

    protected JavaBridge bridge = null;

    public JsBridge(JavaBridge bridge) {
        this.bridge = bridge;
    }

    public void release() {
        if (bridge != null) {
            this.bridge.detach();
        }

    }

    protected void handleConsoleMessage(ConsoleMessage consoleMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("### js error => ");
        sb.append("source : ").append(consoleMessage.sourceId()).append(", ");
        sb.append("line num : ").append(consoleMessage.lineNumber()).append(", ");
        sb.append("reason : ").append(consoleMessage.message());
        Log.e("", sb.toString());
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            this.handleConsoleMessage(consoleMessage);
        }

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (this.bridge == null || this.bridge.isDetached()) {
            // Returning true tells WebView the prompt has been handled, so no dialog appears even
            // when the bridge is gone.
            return true;
        }
        String response = JsBridgeDispatcher.callJavaMethod(this.bridge, message);
        // The dispatcher's return value, null as written, becomes the prompt's answer. Results
        // reach the page later through JsCallback.
        result.confirm(response);
        return true;
    }
}
