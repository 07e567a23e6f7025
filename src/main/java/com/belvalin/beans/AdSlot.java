/*
 * Plain holder for an ad slot's id, url, type, title and extra JSON array, made only through
 * create().
 */
package com.belvalin.beans;

import org.json.JSONArray;

public class AdSlot {

    public String slotId;
    public String url;
    public String type;
    public String title;
    public JSONArray extras;

    public static AdSlot create() {
        return new AdSlot();
    }

    private AdSlot() {

    }

}
