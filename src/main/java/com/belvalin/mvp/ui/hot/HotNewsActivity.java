/*
 * Shows a pull-to-refresh list of hot news grouped under sticky day headers, acting as the view
 * for HotNewsPresenter. On start it shows a loading indicator and asks the presenter for cached
 * items; showHotNews takes cached (online false) and network (online true) results, falls back to
 * a network fetch when the cache is empty, and otherwise swaps in the new list after carrying over
 * per-item state and labelling each item by day. Clicking an item marks it read through the
 * presenter and opens a detail screen chosen by item type. The presenter is detached in onDestroy
 * so late callbacks find no view.
 */
package com.belvalin.mvp.ui.hot;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.listener.OnRefreshListener;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.NewsConfig;
import com.belvalin.event.EmptyMarker;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsItemPresenter;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.hot.presenter.HotNewsPresenter;
import com.belvalin.mvp.ui.hot.view.HotNewsView;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.newslist.adapter.BaseListAdapter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.text.NewsTitleView;
import com.stickyheaders.recyclerview.StickyRecyclerHeadersAdapter;
import com.stickyheaders.recyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HotNewsActivity extends BaseActionBarActivity implements OnRefreshListener,
    HotNewsView {

  /**
   * Title colours for items whose selected flag is set (read) and unset (unread).
   */
  private static int READ_COLOR = Color.parseColor("#999999");
  private static int UNREAD_COLOR = Color.parseColor("#222222");

  private XRecyclerView recyclerView;
  private TextView emptyView;
  private LoadingImageView loadingView;
  private HotNewsAdapter adapter;
  private HotNewsPresenter presenter;

  public interface OnNewsClickListener {
    void onItemClick(int position, NewsItem newsItem);
  }

  private void openNewsDetail(int position, NewsItem newsItem) {
    // The item is posted to NewsItemResolver before the detail activity starts.
    NewsItemResolver.postNewsItem(newsItem);
    Intent intent = new Intent();
    // Videos open VideoDetailActivity when YouTube is installed and WebVideoDetailActivity
    // otherwise; every other item opens NewsDetailActivity.
    if (newsItem.isVideo()) {
      if (DeviceUtils.isYoutubeInstalled(HotNewsActivity.this)) {
        intent.setClass(HotNewsActivity.this, VideoDetailActivity.class);
      } else {
        intent.setClass(HotNewsActivity.this, WebVideoDetailActivity.class);
      }
    } else {
      intent.setClass(HotNewsActivity.this, NewsDetailActivity.class);
    }
    // The source tag and the item's list position travel as extras to whichever detail screen was
    // chosen.
    intent.putExtra("news_source", "hot_news_24");
    intent.putExtra("list_pos", position);
    startActivity(intent);
  }

  private void formatDateLabels(List<NewsItem> newsItems) {
    // Dates are compared in the fixed GMT+5:30 zone, not the device zone, so the label does not
    // depend on where the phone is.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
    String today = dateFormat.format(new Date());
    String todayLabel = getString(R.string.hj);
    String yestLabel = getString(R.string.i6);
    for (NewsItem newsItem : newsItems) {
      // expireTime is in seconds; the 1000L factor keeps the millisecond product in long
      // arithmetic. An item whose expireTime falls on the same GMT+5:30 day as now gets
      // R.string.hj, and any other day, earlier or later, gets R.string.i6.
      String date = dateFormat.format(new Date(newsItem.expireTime * 1000L));
      // The label is written into publisher, which bindHeader displays and getHeaderId groups on.
      newsItem.publisher = today.equals(date) ? todayLabel : yestLabel;
    }
  }

  private void openDialog() {
    // Sets up the list: vertical layout, sticky header decoration backed by the same adapter, item
    // clicks routed to openNewsDetail, pull-to-refresh on and load-more off.
    recyclerView = (XRecyclerView) findViewByIdAndCast(R.id.eo);
    adapter = new HotNewsAdapter();
    FixedLinearLayoutManager manager = new FixedLinearLayoutManager(this,
        LinearLayoutManager.VERTICAL,false);
    recyclerView.setLayoutManager(manager);
    recyclerView.setHasFixedSize(true);
    StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
    recyclerView.addItemDecoration(headersDecoration);
    adapter.setOnNewsClickListener(new OnNewsClickListener() {
      @Override
      public void onItemClick(int position, NewsItem newsItem) {
        openNewsDetail(position, newsItem);
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.setLoadMoreEnabled(false);
    recyclerView.setRefreshEnabled(true);
    recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(this));
    recyclerView.setOnRefreshListener(this);
  }

  /**
   * Binds news rows and supplies sticky headers; header text and grouping both come from each
   * item's publisher day label.
   */
  private class HotNewsAdapter extends BaseListAdapter implements StickyRecyclerHeadersAdapter {

    private OnNewsClickListener clickListener2;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object newsItem) {
      bindNewsItem(holder, position, (NewsItem) newsItem);
    }

    protected void bindNewsItem(RecyclerView.ViewHolder holder, final int position, final NewsItem newsItem) {
      TextView publishTime = (TextView) holder.itemView.findViewById(R.id.nq);
      final NewsTitleView newsTitle = (NewsTitleView) holder.itemView.findViewById(R.id.jk);
      publishTime.setText(newsItem.publishTime);
      newsTitle.setText(newsItem.title);
      // The colour is re-derived from selected on each bind, so recycled rows show the right read
      // state.
      newsTitle.setTextColor(newsItem.selected ? READ_COLOR : UNREAD_COLOR);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The title is recoloured at once instead of waiting for a rebind; selected is set so
          // later binds keep it, and the presenter stores the change before the detail screen
          // opens.
          newsTitle.setTextColor(READ_COLOR);
          newsItem.selected = true;
          presenter.updateReadStatus(newsItem);
          if (clickListener2 != null) {
            // position is the one captured at bind time.
            clickListener2.onItemClick(position, newsItem);
          }
        }
      });
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
      clickListener2 = listener;
    }

    @Override
    public int getItemViewType(int position) {
      return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.d8, parent, false);
      return new RecyclerView.ViewHolder(itemView) {};
    }

    @Override
    public RecyclerView.ViewHolder createHeader(ViewGroup parent) {
      View headerView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.d9, parent, false);
      return new RecyclerView.ViewHolder(headerView) {};
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder headerHolder, int position) {
      TextView headerView = (TextView) headerHolder.itemView;
      headerView.setText(getNewsItem(position).publisher);
    }

    public NewsItem getNewsItem(int position) {
      return (NewsItem) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
      return getNewsItem(position);
    }

    @Override
    public long getHeaderId(int position) {
      // The header id is the first character of the day label, so each run of items with the same
      // label shares one sticky header.
      return getNewsItem(position).publisher.charAt(0);
    }

  }

  private void clearPendingImageTasks() {
    // Shows the empty view alone, hiding both the list and the loading indicator.
    emptyView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
  }

  private void showLoading2() {
    // Hides the list and empty view and leaves only the loading indicator visible.
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.GONE);
    loadingView.showLoading();
  }

  private void showContent() {
    loadingView.resetView();
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onRefresh() {
    if (presenter != null) {
      presenter.fetchHotNewsOnline();
    }
  }

  @Override
  public void showHotNews(List newsItems, boolean news) {
    recyclerView.setRefreshing(false);
    // An empty cache result (online false) triggers a network fetch instead of showing anything;
    // the loading state stays until that result arrives.
    if (CollectionUtils.isNullOrEmpty(newsItems) && !news) {
      presenter.fetchHotNewsOnline();
    } else {
      showContent();
      if (CollectionUtils.isNullOrEmpty(newsItems)) {
        // an empty result keeps the items already shown
        if (CollectionUtils.isNullOrEmpty(adapter.getItems())) {
          // The empty view appears only when the result is empty and the adapter has nothing to
          // show.
          clearPendingImageTasks();
        }
      } else {
        // The first item's expireTime is stored in NewsConfig as the timestamp.
        NewsConfig.getInstance().setTimestamp(((NewsItem) newsItems.get(0)).expireTime);
        if (CollectionUtils.isNotEmpty(adapter.getItems())) {
          // State from the items on screen, such as read marks, is copied onto the new items
          // before they replace them.
          NewsItemPresenter.copyNewsState(adapter.getItems(), newsItems);
        }
        formatDateLabels(newsItems);
        // The old items are cleared before the new ones are appended, so the list is replaced, not
        // extended; an EmptyMarker event then goes out on EventBus.
        adapter.clearItems();
        adapter.appendItems(newsItems);
        EventBus.getDefault().post(new EmptyMarker());
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.a9;
  }

  @Override
  protected void onViewsReady() {
    ((TextView) findViewByIdAndCast(R.id.to)).setText(R.string.b3);
    emptyView = (TextView) findViewByIdAndCast(R.id.ep);
    loadingView = (LoadingImageView) findViewByIdAndCast(R.id.eq);
    loadingView.setImageResource(R.drawable.a0);
    // The list and adapter must exist before the presenter is attached and fetchHotNews starts,
    // since showHotNews uses both.
    openDialog();
    presenter = new HotNewsPresenter();
    presenter.attach(this, this);
    presenter.fetchHotNews();
    showLoading2();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      // After detach, the presenter's callbacks see a null view and skip showHotNews.
      presenter.detach();
    }
  }

}
