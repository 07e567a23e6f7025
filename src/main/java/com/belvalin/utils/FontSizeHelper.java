package com.belvalin.utils;

import android.util.TypedValue;
import android.widget.TextView;

import com.belvalin.config.AppConfig;

/**
 * The reader's font size (AppConfig, 0 small to 3 extra large) applied to list titles and passed
 * to the article page.
 */
public final class FontSizeHelper {

    /**
     * Indexed by font size 0 to 3; SIZE_NAMES must keep the same length, because clamp uses this
     * array.
     */
    private static final float[] TITLE_SIZES_SP = {15f, 17f, 19f, 21f};
    private static final String[] SIZE_NAMES = {"small", "normal", "large", "xlarge"};

    private static final FontSizeHelper INSTANCE = new FontSizeHelper();

    private FontSizeHelper() {
    }

    public static FontSizeHelper getInstance() {
        return INSTANCE;
    }

    private static int clamp(int size) {
        // Out-of-range sizes are pinned: -1 gives 0 (15sp), 7 gives 3 (21sp).
        return Math.max(0, Math.min(TITLE_SIZES_SP.length - 1, size));
    }

    public void applyTextSize(TextView textView) {
        if (textView != null) {
            // The size is in sp, so it also follows the system font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZES_SP[clamp(AppConfig.getInstance().getFontSize())]);
        }
    }

    /** The name the article page's style sheet knows the size by. */
    public String getTextSizeName(int size) {
        return SIZE_NAMES[clamp(size)];
    }
}
