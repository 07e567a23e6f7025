package com.belvalin.utils;

import android.content.Context;

import com.belvalin.app.config.AppConfig;
import com.belvalin.app.config.ConfigManager;
import com.belvalin.channel.ChannelConfig;
import com.flurry.android.FlurryAgent;

/**
 * Starts Flurry analytics once per process with the key of this app variant.
 */
public final class FlurryManager {

    private static final FlurryManager INSTANCE = new FlurryManager();

    /**
     * Guarded by the instance lock of initFlurry.
     */
    private boolean initialized;

    private FlurryManager() {
    }

    public static FlurryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Flurry key of the app variant (lite, autumn, daily or origin) the channel ships in.
     */
    public static String getApiKey(String channel) {
        AppConfig config = ConfigManager.getInstance().getConfig();
        // With no config loaded the key is empty.
        return config != null ? config.getAppKey() : "";
    }

    /** Safe to call from every screen: only the first call starts Flurry. */
    public synchronized void initFlurry(Context context) {
        if (!initialized) {
            // The application context is passed, not whichever screen happens to call first.
            FlurryAgent.init(context.getApplicationContext(), getApiKey(ChannelConfig.getInstance().channel));
            // Set only after init returns; if init throws, the next call tries again.
            initialized = true;
        }
    }
}
