/*
 * Stores, per language, the set of interest category names in a private preferences file, keyed by
 * the current language id. Reading returns a fresh list, which is empty when nothing is stored.
 * Saving drops duplicate names and writes asynchronously with apply.
 */
package com.belvalin.mvp.ui.category;

import android.content.Context;

import com.belvalin.utils.LanguageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InterestCategoryStore {
    public static List getInterestCategories(Context ctx) {
        Set categories = ctx.getSharedPreferences("interest_cate.config",
                0).getStringSet(LanguageManager.getInstance().getLanguageId(ctx), null);
        if (categories != null) {
            return new ArrayList(categories);
        }
        return new ArrayList();
    }

    public static void saveInterestCategories(Context ctx, List categories) {
        ctx.getSharedPreferences("interest_cate.config",
                0).edit().putStringSet(LanguageManager.getInstance().getLanguageId(ctx),
                new LinkedHashSet(categories)).apply();
    }
}
