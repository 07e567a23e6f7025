package com.belvalin.mvp.ui.main.presenter;

import com.belvalin.app.BelvaLinApp;

/**
 * The kind of network the device is on now.
 */
public final class NetworkType {

    private NetworkType() {
    }

    /**
     * Lower-case type name of the active network ("wifi", "mobile", ...), "" when offline.
     */
    public static String getCurrentType() {
        // Asks the app's push manager on every call; nothing is cached here.
        return BelvaLinApp.getInstance().getPushManager().getActiveNetworkType();
    }
}
