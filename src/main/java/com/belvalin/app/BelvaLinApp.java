package com.belvalin.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.belvalin.account.UserSession;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.channel.ChannelUtils;
import com.belvalin.config.AppConfig;
import com.belvalin.lifecycle.BackgroundTracker;
import com.belvalin.lifecycle.ForegroundListener;
import com.belvalin.lifecycle.UsageTimer;
import com.belvalin.network2.NetworkManager;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.utils.crash.CrashLogger;
import com.belvalin.utils.leak.LeakCanaryHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: does the start-up that every screen relies on (configs, session, network
 * monitor, image loader, foreground tracking).
 */
public class BelvaLinApp extends Application {

    /**
     * Set in attachBaseContext and again in onCreate; both assign the same object.
     */
    private static BelvaLinApp instance;
    private static boolean testMode;

    public static long launchTimeMillis;
    public static boolean isInBackground;

    private NetworkChangeMonitor networkMonitor;

    public static BelvaLinApp getInstance() {
        return instance;
    }

    /** True for a debuggable build. */
    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * The instance is set as soon as the app has its context: manifest receivers whose static
     * fields read it (QuickReadReceiver) may be created before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigning again changes nothing, since attachBaseContext has already set this same
        // object.
        instance = this;
        // Wall-clock time at start, in milliseconds.
        launchTimeMillis = System.currentTimeMillis();
        // Tests the debuggable bit of the manifest flags, so the result follows the build, not the
        // device.
        testMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        AppConfig.getInstance().init(this);
        UserSession.init(this);
        com.belvalin.app.config.ConfigManager.getInstance().init(this);
        ChannelConfig.parse(ChannelUtils.getChannel(this));

        networkMonitor = new NetworkChangeMonitor(this);
        networkMonitor.register();
        NetworkManager.getInstance().init(this);

        // Display calls that pass no options of their own get both memory and disk caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Universal Image Loader throws on display calls before init, so this must run before any
        // screen loads images.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());

        // UsageTimer runs only between onForeground and onBackground, so only foreground time is
        // counted.
        BackgroundTracker.init(this).addListener(new ForegroundListener() {
            @Override
            public void onForeground() {
                isInBackground = false;
                UsageTimer.getInstance().start();
            }

            @Override
            public void onBackground() {
                isInBackground = true;
                UsageTimer.getInstance().stop();
            }
        });

        LeakCanaryHelper.setupLeakCanary(this);
        if (testMode) {
            // The current handler is kept so that, after logging, the crash still reaches it and
            // ends the process as before.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    CrashLogger.getInstance().recordCrash(thread, throwable);
                    // With no earlier handler, the crash is only logged.
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    /** The network monitor; it sends net.change.action when the connection changes. */
    public NetworkChangeMonitor getPushManager() {
        return networkMonitor;
    }

    /** Stops the image loader's queued and running loads (offline image download, related news). */
    public void purgeExecutor() {
        // Stops the running and queued loads of the shared loader, across the whole app.
        ImageLoader.getInstance().stop();
    }
}
