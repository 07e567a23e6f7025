/*
 * Binds NewsItem rows whose view type is the item's own getType value, using holders built by the
 * shared ViewTypeFactory. Display flags set on the adapter are copied into each holder on every
 * bind. The first type 35 web holder is kept so releaseVideo can release it. getHeaderCount is 0
 * here, and LocalNewsAdapter overrides it to count its header.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.NavigationState;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.ui.holder.news.WebNewsHolder;
import com.belvalin.widgets.web.NewsWebView;

public class NewsItemAdapter extends BaseListAdapter {

    /**
     * Static, so one factory serves every instance; the factory has no fields, so sharing it
     * carries no per-adapter state.
     */
    protected static ViewTypeFactory viewFactory = new ViewTypeFactory();
    private NavigationState displayConfig;
    private boolean compact = false;
    private int topPadding = 0;
    boolean showDivider = false;
    private boolean enabled = true;
    private WebNewsHolder videoHolder = null;



    public NewsItemHolder createNewsHolder(ViewGroup parent, int viewType) {
        // Every request gets its own holder.
        NewsItemHolder holder = viewFactory.createHolder(parent, viewType);

        // Only the first view type 35 holder is cached, so releaseVideo can tear it down.
        if (viewType == 35 && videoHolder == null && holder instanceof WebNewsHolder) {
            videoHolder = (WebNewsHolder) holder;
        }

        return holder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindNewsItem((NewsItemHolder) holder, position, (NewsItem) item);
    }

    protected void bindNewsItem(NewsItemHolder holder, int position, NewsItem item) {
        // Each flag is read at bind time and the setters below do not notify. A changed flag
        // therefore shows only on rows bound afterwards, for example after refresh().
        holder.setHtmlMode(showDivider);
        holder.setLongPressEnabled(compact);
        holder.bindTitle(item, position);
        holder.setStatusVisible(enabled);


        holder.setCallback(displayConfig);
        holder.bind(position, item);

        // Passes the listener current at bind time, unlike BaseListAdapter.bindClickListener,
        // which reads it at tap time.
        holder.bindClick(item, clickListener);
        holder.setExtraVisibility(topPadding);
    }

    public void setDisplayConfig(NavigationState displayConfig) {
        this.displayConfig = displayConfig;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return ((NewsItem) getItem(position)).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createNewsHolder(parent, viewType);
    }


    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public boolean hasPlaceholders() {
        // True only when at least two items exist and the one at index 1 has type 23;
        // resetIfPlaceholders then clears the whole list.
        return items.size() > 1 && ((NewsItem) items.get(1)).type == 23;
    }

    public void resetIfPlaceholders() {
        if(hasPlaceholders()) {
            clearItems();
        }
    }

    public void releaseVideo() {
        if (videoHolder != null) {
            try {
                // Any exception while unregistering or clearing the web view is printed and
                // swallowed, so the garbage collection request after it still runs.
                videoHolder.unregisterBus();

                NewsWebView web = videoHolder.getWebView();
                if (web != null) {
                    web.clearAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
        }
    }
}
