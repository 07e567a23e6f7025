package com.belvalin.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of what people type into forms.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    public static boolean isValidEmail(String email) {
        // Null or empty is invalid; otherwise the whole string, not just a part, must match
        // Android's pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
