/*
 * Holds one app-wide manager that maps the app's package name to an AppConfig. init must run with
 * a non-null Context first; until then, getConfig returns null. Each getConfig call re-runs
 * selectConfig, so a new config object is returned every time.
 */
package com.belvalin.app.config;

import android.content.Context;

public final class ConfigManager {
    private static ConfigManager INSTANCE = new ConfigManager();

    private Context context;
    private AppConfig config = null;

    ConfigManager() {}

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private void selectConfig(Context context) {
        String packageName = context.getPackageName();
        // The substring checks run in this order, so a package name holding both "lite" and
        // "daily" gets LiteConfig. A name matching none of them gets OriginConfig.
        if (packageName.contains(LiteConfig.LITE)) {
            this.config = new LiteConfig();
        } else if (packageName.contains(AutumnConfig.AUTUMN)) {
            this.config = new AutumnConfig();
        } else if (packageName.contains(DailyConfig.DAILY)) {
            this.config = new DailyConfig();
        } else {
            this.config = new OriginConfig();
        }
    }

    public void init(Context context) {
        this.context = context;
        if (this.context != null) {
            selectConfig(this.context);
        }
    }

    public AppConfig getConfig() {
        if (this.context == null) {
            return null;
        }
        selectConfig(this.context);
        return this.config;
    }
}
