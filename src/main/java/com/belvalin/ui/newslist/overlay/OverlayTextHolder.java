/*
 * A single-image card with a white title drawn over the image. The time view is hidden, a vector
 * background is applied to one text view, and marking read here only sets the selected flag.
 */
package com.belvalin.ui.newslist.overlay;

import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.ui.newslist.holder.SingleImageHolder;

public class OverlayTextHolder extends SingleImageHolder {
    /**
     * Gets the vector background in the constructor when both the view and the drawable exist.
     */
    TextView titleView3;

    @Override
    public void bind(int position, NewsItem newsItem) {
        super.bind(position, newsItem);
        // Runs after the base bind, so these settings override whatever it applied.
        titleView.setTextColor(Color.WHITE);
        if (timeView != null)
            timeView.setVisibility(View.GONE);
    }

    public OverlayTextHolder(View itemView) {
        super(itemView);
        titleView3 = (TextView) findChildView(R.id.q4);
        applyTitleBackground();
    }

    private void applyTitleBackground() {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getContext().getResources(),
                R.drawable.bj, getContext().getTheme());
        if (titleView3 != null && drawable != null)
            titleView3.setBackgroundDrawable(drawable);
    }

    /**
     * Marking read here does nothing more than set selected on the item.
     */
    @Override
    protected void markRead(NewsItem newsItem) {
        newsItem.selected = true;
    }
}
