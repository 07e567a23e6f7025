/*
 * Stores two per-language flags in the "category-config" preferences file: whether the category
 * list was customised, and whether that customisation was uploaded. Each key is prefixed with the
 * current language id, so each language keeps its own pair of values. init must be called before
 * getInstance returns an instance.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.utils.LanguageManager;

public class CustomizeCategoryConfig {

    private static CustomizeCategoryConfig instance;
    private Context context;

    private CustomizeCategoryConfig() {
    }

    /**
     * Returns null until init has run.
     */
    public static CustomizeCategoryConfig getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls keep the first context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CustomizeCategoryConfig();
            instance.context = context;
        }
    }

    private String getPrefix() {
        return LanguageManager.getInstance().getLanguageId(context);
    }

    /**
     * For a language id of "en", the key is "encustomize-cate".
     */
    private String getCategoryKey() {
        return getPrefix() + "customize-cate";
    }

    private String getUploadKey() {
        return getPrefix() + "customize-cate-upload";
    }

    public void setCustomizeCate(boolean isCustomizedCate) {
        getPreferences().edit().putBoolean(getCategoryKey(), isCustomizedCate).apply();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("category-config", Context.MODE_PRIVATE);
    }

    public void setCustomizeCateUpload(boolean isUpload) {
        getPreferences().edit().putBoolean(getUploadKey(), isUpload).apply();
    }

    public boolean isCustomizeCate() {
        return getPreferences().getBoolean(getCategoryKey(), false);
    }

    public boolean isCustomizeCateUpload() {
        return getPreferences().getBoolean(getUploadKey(), false);
    }
}
