/*
 * Lists the two push channels, each with the short label used in analytics events and log
 * messages.
 */
package com.belvalin.push.common;

public enum PushType {
    GCM("gcm"),XIAOMI("mi");
    private String value;
    PushType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
