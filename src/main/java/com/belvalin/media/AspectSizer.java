package com.belvalin.media;

public final class AspectSizer {
    /**
     * Scales the source size into the target box while keeping its aspect ratio.
     */
    public static int[] fitSize(int srcLow, int srcHigh, int dstLow, int dstHigh) {
        // ret[0] is the fitted low dimension and ret[1] the fitted high one; the source side that
        // limits the fit is pinned to its destination side.
        int[] ret = new int[2];
        if ((long) srcLow * dstHigh <= (long) dstLow * srcHigh) {
            // Example: source 300x600 into a 400x800 box gives 300*800/600 = 400, so the result is
            // 400x800.
            ret[0] = (int) (srcLow * dstHigh * 1.0f / srcHigh);
            ret[1] = dstHigh;
        } else {
            // Reached only when srcLow * dstHigh is larger than dstLow * srcHigh, so srcLow is never zero here.
            ret[0] = dstLow;
            ret[1] = (int) (srcHigh * dstLow * 1.0f / srcLow);
        }
        return ret;
    }
}
