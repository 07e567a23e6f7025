package com.belvalin.utils.rom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Helper class to read the read-only system properties from the
 * system/build.prop file.
 */
public class BuildProperties {

    private final Properties properties;
    private FileInputStream stream;
    private static BuildProperties instance;

    private BuildProperties () throws IOException {
        properties = new Properties();
        // Reads build.prop from the system root directory; an unreadable file makes the
        // constructor, and so getInstance, throw IOException.
        stream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        properties.load(stream);
    }

    /**
     * Obtain an instance of this class.
     * 
     * @return an instance of this class.
     * @throws IOException
     */
    public static BuildProperties getInstance () throws IOException {
        // Lazy singleton without locking, so concurrent first calls may each read the file.
        if (null == instance)
            instance = new BuildProperties();

        return instance;
    }

    /**
     * Get the value for a given key.
     * 
     * @param key
     *            the key to lookup.
     * @return the value, or null.
     */
    public String getProperty (String key) {
        if (null != properties) {
            return properties.getProperty(key, null);
        } else {
            return null;
        }
    }

    /**
     * Check to see if the given key exists.
     * 
     * @param key
     *            the key to lookup.
     * @return true if the key exists.
     */
    public boolean hasProperty (Object key) {
        // Takes an Object key because Properties.containsKey does; a non-String key never matches
        // a loaded entry.
        return null == properties ? false : properties.containsKey(key);
    }

    /**
     * Closes the property file and drops the cached instance.
     */
    public void close () {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clearing the instance means the next getInstance reads the file again, so close is safe
        // to call after every lookup.
        instance = null;
    }
}
