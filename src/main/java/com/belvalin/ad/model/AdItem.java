/*
 * Holds one native ad's display texts, image URL and the ad object, and frees that object
 * according to its type.
 */
package com.belvalin.ad.model;

import android.text.TextUtils;

import com.facebook.ads.d;
import com.google.android.gms.ads.formats.c_2;

public class AdItem {

    /**
     * Defaults to 0; nothing in this class sets another value.
     */
    public int type = 0;

    public String placement;

    public String title;

    public String description;

    public String callToAction;

    public String imageUrl;

    /**
     * 实际类型
     *
     * {@link d} {@link com.google.android.gms.ads.formats.d} {@link c_2}
     */
    public Object ad;

    private AdItem() {

    }

    @SuppressWarnings("unused")
    public static AdItem create() {
        return new AdItem();
    }


    /**
     * Joins title and description: "Sale!" and "Now" give "Sale!Now", while "Sale" and "Now" give
     * "Sale - Now". An empty description leaves the title as it is.
     */
    public static String joinText(String title, String desc) {
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(desc)) {
                if (title.endsWith("!") || title.endsWith(".")) {
                    title = title + desc;
                } else {
                    title = title  + " - " + desc;
                }
            }
        } else {
            // without a title only the description is left
            title = desc;
        }
        return title;
    }

    /**
     * A null ad or one of an unknown type is ignored; each of the three known types gets the call
     * that matches its type.
     */
    public void destroy() {
        if (ad == null) {
            return;
        }
        if (ad instanceof d) {
            ((d) ad).destroy();
        } else if (ad instanceof c_2) {
            ((c_2) ad).k();
        } else if (ad instanceof com.google.android.gms.ads.formats.d) {
            ((com.google.android.gms.ads.formats.d) ad).i();
        }
    }

}
