/*
 * Stores a ROM name string in the "rom-config" preferences file, written with commit and read with
 * "" as the default. getInstance returns null until init has run.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class RomConfig {

    private static RomConfig INSTANCE;
    private Context context;

    private RomConfig() {
    }

    public static RomConfig getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RomConfig();
            INSTANCE.context = context;
        }
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("rom-config", Context.MODE_PRIVATE);
    }

    public void setRomName(String name) {
        getPreferences().edit().putString("rom_name", name).commit();
    }

    public String getRomName() {
        return getPreferences().getString("rom_name", "");
    }
}
