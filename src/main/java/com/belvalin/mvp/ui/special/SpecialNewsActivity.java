package com.belvalin.mvp.ui.special;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.api.ApiFactory;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.network.ApiError;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;

import java.util.List;

/**
 * A topic (type 30 card, or a topic push): the topic's title and its articles
 * (v1/topics/{id}/); an article opens its detail screen with news_source "topic".
 */
public class SpecialNewsActivity extends BaseActionBarActivity {
    private NewsItemAdapter adapter;
    private TextView emptyView;
    private LoadingImageView loadingView;
    private RecyclerView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.a9;
    }

    @Override
    protected void onViewsReady() {
        // With no topic in the intent, the title is empty and the empty view shows without a
        // request.
        NewsItem topic = NewsItemResolver.getNewsItem(getIntent());
        ((TextView) findViewByIdAndCast(R.id.to)).setText(topic == null ? "" : topic.sourceName);
        emptyView = (TextView) findViewByIdAndCast(R.id.ep);
        loadingView = (LoadingImageView) findViewByIdAndCast(R.id.eq);
        listView = (RecyclerView) findViewByIdAndCast(R.id.eo);
        listView.setLayoutManager(new FixedLinearLayoutManager(this));
        adapter = new NewsItemAdapter();
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onClick(Object item) {
                NewsItem newsItem = (NewsItem) item;
                // The position is the item's index in the adapter's list. indexOf gives -1 when
                // the item is not there.
                NewsDetailPresenter.jumpToDetailActivity(SpecialNewsActivity.this,
                        adapter.getItems().indexOf(newsItem), newsItem, "topic");
            }
        });
        listView.setAdapter(adapter);
        if (topic == null) {
            showTopicNews(null);
            return;
        }
        loadingView.showLoading();
        // The error is not checked. Null or empty data shows the empty view.
        ApiFactory.createArticleLoader().loadTopic(topic.id, new ActionListener() {
            @Override
            public void handle(ApiError error, Object data) {
                showTopicNews((List) data);
            }
        });
    }

    private void showTopicNews(List items) {
        // The reply can arrive after the screen has started finishing. Its views are then left
        // untouched.
        if (isFinishing()) {
            return;
        }
        loadingView.resetView();
        if (CollectionUtils.isNullOrEmpty(items)) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Appended, so each call adds to whatever the adapter already holds.
            adapter.appendItems(items);
        }
    }
}
