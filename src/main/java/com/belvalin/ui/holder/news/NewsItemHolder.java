/*
 * Base holder for a news row. bind stores the item, sets the title either as highlighted HTML or
 * as preprocessed plain text, and attaches a long-press favorite popup when enabled. setHtmlMode
 * and setLongPressEnabled must be called before bind to affect that bind, and subclasses override
 * handleClick and setExtraVisibility.
 */
package com.belvalin.ui.holder.news;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.favorite.FavoritePopup;
import com.belvalin.event.NavigationState;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.search.KeyWordUtil;
import com.belvalin.ui.holder.base.BaseRecyclerHolder;
import com.belvalin.utils.SpannableHelper;
import com.belvalin.widgets.text.NewsTitleView;

public abstract class NewsItemHolder extends BaseRecyclerHolder {
    public NewsTitleView titleView = null;
    public NewsItem newsItem;

    boolean htmlMode = false;
    protected boolean statusVisible = true;
    protected NavigationState clickCallback;
    protected boolean longPressEnabled;

    public NewsItemHolder(View view) {
        super(view);
        titleView = (NewsTitleView) findChildView(R.id.jk);
    }

    private void onItemBound(NewsItem item) {
    }

    public void bind(int pos, NewsItem item) {
        newsItem = item;
        // The title is left unchanged when titleView is missing, the item is null or its title is
        // empty, so a recycled view keeps its previous text.
        if (titleView != null && item != null && !TextUtils.isEmpty(item.title))
            if (htmlMode) {
                // The highlighted text overwrites item.title on the item itself before being
                // rendered as HTML.
                item.title = KeyWordUtil.highlightItem(item);
                titleView.setText(Html.fromHtml(item.title));
            } else {
                titleView.setText(SpannableHelper.getInstance().preprocess(item.title.trim()));
            }
        // Attached only while longPressEnabled. A listener set by an earlier bind is not removed
        // when the flag is later turned off.
        attachLongClick(itemView);
        onItemBound(item);
    }

    public void bindTitle(NewsItem item, int itemType) {
        // Video items, and holders without a title view, are skipped.
        if (item != null && !NewsItem.isVideoType(item) && titleView != null)
            titleView.setNewsItem(item, itemType);
    }

    public void bindClick(final NewsItem item, final ClickListener listener) {
        bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items of type 23 ignore clicks, while a null item still reaches handleClick.
                if (item == null || item.type != 23)
                    handleClick(item, listener);
            }
        });
    }

    public void setCallback(NavigationState listener) {
        clickCallback = listener;
    }

    protected void handleClick(NewsItem item, ClickListener listener) {
        if (listener != null)
            listener.onClick(item);
    }

    public void setHtmlMode(boolean mode) {
        htmlMode = mode;
    }

    public void setLongPressEnabled(boolean enable) {
        longPressEnabled = enable;
    }

    public void setExtraVisibility(int visiblility) {
    }

    public void setStatusVisible(boolean visible) {
        statusVisible = visible;
    }

    protected void attachLongClick(View target) {
        if (longPressEnabled && target != null)
            target.setOnLongClickListener(longClickListener);
    }

    /**
     * Reads the newsItem field at press time, so the popup always shows the item from the latest
     * bind.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            FavoritePopup popup = new FavoritePopup(getContext(), itemView);
            popup.setNewsItem(newsItem);
            popup.showAtAnchor();
            return true;
        }
    };
}
