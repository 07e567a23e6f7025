package com.belvalin.utils;

/**
 * Float comparisons with a tolerance.
 */
public final class FloatUtils {

    /**
     * Absolute tolerance: 0.0000005f counts as zero, 0.000001f does not.
     */
    private static final float EPSILON = 0.000001f;

    private FloatUtils() {
    }

    public static boolean isNearZero(float value) {
        return Math.abs(value) < EPSILON;
    }
}
