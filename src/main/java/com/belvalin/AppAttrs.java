package com.belvalin;

import com.belvalin.lite.R;

/**
 * Styleable attribute sets of the app's own views (the indices the views read are those of the
 * attributes in res/values/media.xml).
 */
public final class AppAttrs {

    /**
     * Each array is the R.styleable set of that name; views read values by the indices listed
     * here, so these must follow the attribute order in media.xml.
     */
    public static final class StyleableIds {
        /** 0: scrollMaxHeight (dimension). */
        public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
        /** 0: imageCount (integer). */
        public static final int[] MultiImageView = R.styleable.MultiImageView;
        /** 0: borderRadius (integer), 1: cornerType (integer). */
        public static final int[] NewsRoundImageView = R.styleable.NewsRoundImageView;
        /** 0: scrollBarPanel (layout), 1: scrollBarPanelInAnimation, 2: scrollBarPanelOutAnimation. */
        public static final int[] ScrollBarListView = R.styleable.ScrollBarListView;
    }
}
