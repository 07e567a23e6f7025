/*
 * Extends the news adapter with one weather header fixed at adapter position 0, and shifts every
 * news position down by headerCount. The header holder is built on demand in createNewsHolder and
 * its reference is kept. That lets setLocalNewsData, refreshCity and clearLocalNews push weather
 * and city changes into it, though each does nothing to the header until it exists.
 */
package com.belvalin.newslist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.ui.viewholder.weather.WeatherViewHolder;
import com.belvalin.utils.helper.AutoLocationManager;

public class LocalNewsAdapter extends NewsItemAdapter {
    private String cityName;
    private WeatherViewHolder localNewsHolder;
    private View headerView;
    private int headerCount = 1;
    private HeaderReadyListener headerListener;

    public interface HeaderReadyListener {
        void onHeaderReady();
    }

    public LocalNewsAdapter(HeaderReadyListener listener) {
        headerListener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds the header row to the news count, so 10 news items give 11 rows.
        return super.getItemCount() + headerCount;
    }

    @Override
    public NewsItemHolder createNewsHolder(ViewGroup parent, int viewType) {
        NewsItemHolder holder;

        // View type 12 comes only from getItemViewType at position 0. Each time it is created, the
        // stored headerView and localNewsHolder are replaced and the listener is told the header
        // exists.
        if (viewType == 12) {
            headerView = inflateView(parent, R.layout.cz);
            // cityName is whatever refreshCity last stored, or null if it has not run.
            localNewsHolder = new WeatherViewHolder(headerView, cityName);
            if (headerListener != null) {
                headerListener.onHeaderReady();
            }

            holder = localNewsHolder;
        } else {
            holder = super.createNewsHolder(parent, viewType);
        }

        return holder;
    }

    public void setLocalNewsData(WeatherInfo localNews) {
        if (localNewsHolder != null) {
            localNewsHolder.setWeather(localNews);
        }
    }

    @Override
    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 12 : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createNewsHolder(parent, viewType);
    }

    public void showHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public NewsItem getNewsItem(int position) {
        // News list + header before all news
        if (position < headerCount) {
            // header
            return null;
        }

        // Maps adapter position to list index, so position 3 reads news item 2. Because getItem is
        // overridden below, BaseListAdapter.onBindViewHolder and NewsItemAdapter.getItemViewType
        // use this shifted index too.
        return (NewsItem) super.getItem(position - headerCount);
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    public void refreshCity() {
        AutoLocationManager manager = AutoLocationManager.getInstance();
        // The city is kept for a header built later and is also pushed into the current header if
        // one exists.
        cityName = manager.getCityName();
        if (localNewsHolder != null) {
            localNewsHolder.setCity(cityName);
        }
    }

    public void clearLocalNews() {
        if (localNewsHolder != null) {
            localNewsHolder.setWeather((WeatherInfo) null);
        }
    }
}
