package com.belvalin.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;

/**
 * Title of a news card. Holders hand it the item it shows, so the title knows the item it belongs
 * to; the text itself is set by the holder.
 */
public class NewsTitleView extends TextView {
    private NewsItem newsItem;
    private int itemType;

    public NewsTitleView(Context context) {
        super(context);
    }

    public NewsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call on every bind, since a recycled view otherwise keeps the previous item.
     */
    public void setNewsItem(NewsItem item, int itemType) {
        this.newsItem = item;
        this.itemType = itemType;
    }

    /**
     * The item last set; null before the first setNewsItem.
     */
    public NewsItem getNewsItem() {
        return newsItem;
    }
}
