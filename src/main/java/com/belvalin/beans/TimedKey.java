/*
 * Holds a key with a timestamp that is -1 until set.
 */
package com.belvalin.beans;

public class TimedKey {

    public long timestamp = -1;
    public String key;

    public TimedKey() {
    }

    public TimedKey(String key) {
        this.key = key;
    }
}
