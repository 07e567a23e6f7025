/*
 * Converts ad objects from the Facebook and Google ad packages into AdItem records, with one
 * static method per source type. Each method returns null for null input; otherwise it fills a
 * fresh AdItem with a numeric type tag (0, 1 or 2), text fields and an image URL, and keeps the
 * source object in ad so later code can cast it back.
 */
package com.belvalin.ad.factory;

import com.facebook.ads.d;
import com.google.android.gms.ads.formats.a_2;
import com.google.android.gms.ads.formats.c_2;
import com.belvalin.ad.model.AdItem;
import com.belvalin.utils.CollectionUtils;

public class AdItemFactory {

    public static AdItem fromFacebook(d ad) {
        if (ad == null) {
            return null;
        }
        AdItem adItem = AdItem.create();
        // Type 0 tags items built from the Facebook-package type; the two Google methods use 1 and
        // 2.
        adItem.type = 0;
        adItem.placement = ad.e();
        adItem.title = ad.f();
        // Description comes from d() when that is non-null, else from c(); if both are null, this
        // method leaves description unset.
        d.a_2 coverImage = ad.d();
        if (coverImage == null) {
            coverImage = ad.c();
        }
        if (coverImage != null) {
            adItem.description = coverImage.a();
        }
        adItem.callToAction = ad.g();
        adItem.ad = ad;
        adItem.imageUrl = ad.h();
        return adItem;
    }

    public static AdItem fromAdMobAppInstall(c_2 ad) {
        if (ad == null) {
            return null;
        }
        AdItem adItem = AdItem.create();
        adItem.type = 1;
        adItem.ad = ad;
        // Assumes b(), d(), f() and h() return non-null values, since toString() is called on each
        // of them directly.
        adItem.placement = ad.b().toString();
        adItem.title = ad.d().toString();
        adItem.callToAction = ad.f().toString();
        a_2.a_3 image = null;
        // Prefers the first element of c() when that list is non-empty and falls back to e(); if
        // both give nothing, the description is an empty string.
        if (CollectionUtils.isNotEmpty(ad.c())) {
            image = (a_2.a_3) ad.c().get(0);
        }
        if (image == null) {
            image = ad.e();
        }
        adItem.description = image == null ? "" : image.b().toString();
        adItem.imageUrl = ad.h().toString();
        return adItem;
    }

    public static AdItem fromAdMobContent(com.google.android.gms.ads.formats.d ad) {
        if (ad == null) {
            return null;
        }
        AdItem adItem = AdItem.create();
        adItem.type = 2;
        adItem.ad = ad;
        adItem.placement = ad.b().toString();
        adItem.title = ad.d().toString();
        adItem.callToAction = ad.f().toString();
        a_2.a_3 image = null;
        if (CollectionUtils.isNotEmpty(ad.c())) {
            image = (a_2.a_3) ad.c().get(0);
        }
        if (image == null) {
            image = ad.e();
        }
        adItem.description = image == null ? "" : image.b().toString();
        // Unlike the app-install method, the image URL comes from g() instead of h().
        adItem.imageUrl = ad.g().toString();
        return adItem;
    }
}
