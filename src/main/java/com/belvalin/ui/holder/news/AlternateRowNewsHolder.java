/*
 * Extends the news item holder with a footer and a separator. On each bind it fades the row in and
 * tints the title, footer and separator with one of two fixed colors chosen by position.
 */
package com.belvalin.ui.holder.news;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;

public class AlternateRowNewsHolder extends NewsItemHolder {
    private static final int lightColor = Color.parseColor("#e9e5eb");
    private static final int darkColor = Color.parseColor("#ece3e5");
    public TextView footerView;
    private View separatorView;

    public AlternateRowNewsHolder(View view) {
        super(view);
        footerView = (TextView) findChildView(R.id.py);
        separatorView = findChildView(R.id.pw);
    }

    /**
     * titleView, footerView and separatorView must all exist, since each is used without a null
     * check.
     */
    private void applyBackground(int color) {
        titleView.setBackgroundColor(color);
        footerView.setBackgroundColor(color);
        separatorView.setBackgroundColor(color);
    }

    /**
     * Positions 1, 3 and 5 get darkColor, while 0, 2 and 4 get lightColor, because (pos + 1) % 2
     * is zero only for odd pos. On every bind the fade runs from 0.4 to full alpha over 100 ms.
     */
    @Override
    public void bind(int pos, NewsItem item) {
        super.bind(pos, item);
        (ObjectAnimator.ofFloat(itemView, "alpha", new float[]{
                0.4F, 1.0F
        })).setDuration(100L).start();
        // Alternate the row background between odd and even positions
        if ((pos + 1) % 2 == 0)
            applyBackground(darkColor);
        else
            applyBackground(lightColor);
    }
}
