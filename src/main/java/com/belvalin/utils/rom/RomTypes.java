/*
 * Works out the vendor ROM family by probing build.prop keys and caches the name in RomConfig, so
 * isMiui and isFlyme normally skip the file. detectRom tests the families in a fixed order,
 * returns the first match, and falls back to "OTHER". getCachedRom runs detection only when
 * RomConfig holds an empty name.
 */
package com.belvalin.utils.rom;

import android.text.TextUtils;

import com.belvalin.config.RomConfig;

import java.io.IOException;

public class RomTypes {


    /**
     * Detects the ROM family from the keys present in build.prop.
     * 
     * @return the ROM name, "OTHER" if none matches.
     */
    public static String detectRom () {
        String romType = "OTHER";
        BuildProperties properties = null;
        try {
            properties = BuildProperties.getInstance();
            // Order decides ties: a build.prop with both the EMUI key and a MIUI key reports EMUI.
            if (properties.hasProperty("ro.build.version.emui")) {
                romType = "EMUI";
            } else if (properties.hasProperty("ro.miui.ui.version.code") || properties.hasProperty("ro.miui.ui.version.name")) {
                romType = "MIUI";
            } else if (properties.hasProperty("persist.sys.use.flyme.icon") || properties.hasProperty("ro.meizu.setupwizard.flyme")
                    || properties.hasProperty("ro.flyme.published")) {
                romType = "FLYME";
            } else {
                // getProperty is asked only when the key exists; otherwise ro stays null, and
                // isEmpty guards the contains call.
                String ro = properties.hasProperty("ro.build.display.id")
                        ? properties.getProperty("ro.build.display.id") : null;

                if (!TextUtils.isEmpty(ro) && ro.contains("Flyme")) {
                    romType = "FLYME";
                } else if (properties.hasProperty("ro.vivo.os.version")) {
                    romType = "VIVO";
                } else if (properties.hasProperty("ro.build.version.opporom")) {
                    romType = "OPPO";
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != properties) {
                // close also drops the cached BuildProperties, so each detectRom call reads
                // build.prop again.
                properties.close();
            }
        }
        return romType;
    }

    public static boolean isMiui () {
        String rom = getCachedRom();

        return !TextUtils.isEmpty(rom) && rom.equals("MIUI");
    }

    public static boolean isFlyme () {
        String rom = getCachedRom();

        return !TextUtils.isEmpty(rom) && rom.equals("FLYME");
    }

    private static String getCachedRom () {

        String cachedRomName = RomConfig.getInstance().getRomName();

        if (TextUtils.isEmpty(cachedRomName)) {
            cachedRomName = detectRom();

            // "OTHER" is stored too, even after a read failure, so a later call finds a non-empty
            // name and skips detection.
            RomConfig.getInstance().setRomName(cachedRomName);
        }
        return cachedRomName;
    }
}
