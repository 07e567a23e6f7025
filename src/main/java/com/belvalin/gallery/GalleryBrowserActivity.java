/*
 * Shows a gallery article's images in the inherited image-browser pager, with a title hint,
 * favorite, comment and share buttons, and a native ad. onCreate resolves the NewsItem from the
 * intent and shows its state. It then installs a GalleryPagerAdapter, registers on EventBus, marks
 * the article read and shows the first title, which also starts loading related articles that the
 * adapter adds as extra end pages. Page selection toggles the toolbar, indicator and hint, and
 * records the furthest page reached. onDestroy turns that page into a read percentage and reports
 * it, together with the related ids that were visited. EventBus NewsItemRequest events for the
 * same article update the comment count, set a report flag, or replace the current item.
 */
package com.belvalin.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.account.UserSession;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.loader.facebook.FBAdLoader;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.SingleActionDialog;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.listener.ActionListener;
import com.belvalin.lite.R;
import com.belvalin.event2.AppEvents;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailLifecycle;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleAnalytics;
import com.belvalin.mvp.ui.newsdetail.tracking.ReadTimeTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.SwipeBackBuilder;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.imagebrowser.ImageBrowserActivity;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class GalleryBrowserActivity extends ImageBrowserActivity
    implements View.OnClickListener, AdLoadListener, NewsDetailListView {

  /**
   * Static, so one loader from ApiFactory is shared by every instance of this activity.
   */
  private static ArticleLoader newsRepository = ApiFactory.getArticleLoader();

  GalleryPagerAdapter pagerAdapter;
  private View toolbarView;
  private TextView hintText;
  private View hintContainer;
  private NewsItem currentNews;
  /**
   * Position of the article in the caller's list, taken from the "news_position" extra and
   * forwarded to CommentsActivity as "list_pos"; unrelated to the inherited pager page index
   * currentPosition.
   */
  private int currentPosition2;
  // collect statistics
  private int maxViewedPosition;
  private NewsActionPresenter newsActionPresenter;
  private ImageView favoriteIcon;
  private TextView commentCountView;
  private BaseAdLoader adLoader;
  private SwipeBackBuilder shareHelper;
  /**
   * Started in showNews and finished in onDestroy with the computed read percentage.
   */
  private ReadTimeTracker readTracker = new ReadTimeTracker();

  /**
   * Name of the Flurry timed event that onDestroy ends.
   */
  String readEventName="readArticle";
  /**
   * Logs the read with the "news_source" extra (GalleryPagerAdapter sets "galary" when it opens a
   * related article); does nothing when no article was resolved.
   */
  private void trackNewsSource(Intent intent) {
    if (currentNews != null) {
      ArticleAnalytics.logReadArticle(currentNews.channel, intent.getStringExtra("news_source"),currentNews.ad);
      AnalyticsEvents.
              logReadArticle(currentNews,intent.getStringExtra("news_source"));
    }
  }

  /**
   * Shows the comment count and asks the presenter for the favorite state of the current user's
   * item; the presenter answers through onChangeFavIcon.
   */
  private void showNewsState(NewsItem newsItem) {
    if (newsItem != null) {
      showCommentCount(newsItem);
      newsActionPresenter.isNewsFavorited(
          UserSession.getInstance().getUser().id, newsItem.id, true);
    }
  }

  private void showHint(String title) {
    hintContainer.setVisibility(View.VISIBLE);
    hintText.setText(title);
  }

  /**
   * True only when both items exist and their ids are equal.
   */
  private boolean isSameNews(NewsItemRequest event) {
    return currentNews != null && event.newsItem != null ? currentNews.id.equals(event.newsItem.id)
        : false;
  }

  /**
   * The bitmap comes from a long press on a loaded page; saveBitmap runs only when the dialog's
   * action is clicked, and the dialog is then dismissed.
   */
  private void showSaveDialog(final Bitmap bitmap) {
    SingleActionDialog dialog = new SingleActionDialog(this);
    dialog.setClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        saveBitmap(bitmap);
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * rank is shown as the comment count; zero or below uses INVISIBLE rather than GONE, so the view
   * keeps its layout space.
   */
  private void showCommentCount(NewsItem newsItem) {
    if (newsItem.rank > 0) {
      commentCountView.setVisibility(View.VISIBLE);
      commentCountView.setText(String.valueOf(newsItem.rank));
    } else {
      commentCountView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Falls back to the article content and replaces it with the page's own caption when one exists.
   * Footer pages and out-of-range positions get a null ImageItem from the adapter, so they keep
   * the content text.
   */
  private String getTitleAt(int position) {
    String title;
    if (currentNews == null) {
      title = "";
    } else {
      title = currentNews.getContent();
      //try to get custom title
      if (adapter != null && adapter.getCount() > 0 && adapter.getCount() > position) {
        ImageItem imageItem = getPagerAdapter().getImageItem(position);
        if (imageItem != null && !TextUtils.isEmpty(imageItem.caption)) {
          title = imageItem.caption;
        }
      }
    }
    return title;
  }

  /**
   * Creates the ad loader with this activity as its listener; a loaded ad arrives in
   * onLoadNativeAd.
   */
  private void initViews() {
    adLoader = new FBAdLoader(getString(R.string.jw));
    adLoader.attach(this, this);
    adLoader.loadAdAsync();
  }

  /**
   * Swipe-back setup whose layout the toolbar tap in setFinishOnTapBar scrolls to finish.
   */
  private void initShare() {
    shareHelper = SwipeBackBuilder.create().setupSwipeBack(this);
  }

  /**
   * Re-queries like and favorite state, sets the selected flag and saves the item through
   * NewsPresenter2. Runs from onCreate and again when event index 7 replaces currentNews.
   */
  private void markNewsRead() {
    if (currentNews != null && !TextUtils.isEmpty(currentNews.id)) {
      newsActionPresenter.isLikeNews(currentNews.id);

      newsActionPresenter.isNewsFavorited(
          UserSession.getInstance().getUser().id, currentNews.id, true);
      currentNews.selected = true;
      NewsPresenter2.newInstance().saveNews(currentNews);
    }
  }

  /**
   * Routes long presses on loaded images to the save dialog; GalleryPagerAdapter attaches the
   * press handler to each image in onImageLoaded.
   */
  private void bindBitmapListener() {
    if (adapter instanceof GalleryPagerAdapter) {
      GalleryPagerAdapter pagerAdapter = (GalleryPagerAdapter) adapter;
      pagerAdapter.setLongPressListener(new GalleryPagerAdapter.OnBitmapLongPressListener() {
        @Override public void onLongPress(final Bitmap b) {
          showSaveDialog(b);
        }
      });
    }
  }

  /**
   * Null when the installed adapter is not a GalleryPagerAdapter.
   */
  private GalleryPagerAdapter getPagerAdapter() {
    return adapter instanceof GalleryPagerAdapter ? (GalleryPagerAdapter) adapter : null;
  }

  /**
   * Sets page 0's hint directly, since no onPageSelected fires for the initial page, and then
   * starts the related-articles request.
   */
  private void showFirstTitle() {
    showHint(getTitleAt(0));

    loadRelatedNews();
  }

  /**
   * Example: maxViewedPosition 4 and a count of 12 give raw_pos "5/12", position "5" and percent
   * "0.41666666"; the 1.0f factor keeps 5/12 from truncating to 0. The count includes the
   * adapter's extra pages.
   */
  private void reportReadPercent() {
    Map<String, String> logParams = new HashMap<String, String>();
    int readIndex = maxViewedPosition + 1;
    logParams.put("raw_pos", readIndex + "/" + getPagerAdapter().getCount());
    logParams.put("position", readIndex + "");
    logParams.put("percent", (1.0f * readIndex / getPagerAdapter().getCount())+"");

    FlurryAgent.logEvent("gallery_percent",logParams);
  }

  /**
   * On a non-empty result, stores its size in the article's extras and appends the items to the
   * pager. Once the pager has items, getCount adds one or two extra pages.
   */
  private void loadRelatedNews() {
    if (currentNews != null) {
      newsRepository.loadGallerySimilar(currentNews.id, new ActionListener<List>() {
        @Override public void handle(ApiError error, List data) {
          handleRelated(error, data);
        }

        public void handleRelated(ApiError error, List data) {

          GalleryPagerAdapter pager = getPagerAdapter();
          if (pager != null) {
            if (!CollectionUtils.isNullOrEmpty(data)) {
              currentNews.extras.putInt("related_news_count", data.size());
              pager.appendItems(data);
            }
          }
        }
      });
    }
  }

  /**
   * All four views share this activity as click listener, and onClick dispatches by view id.
   */
  private void bindViews() {
    favoriteIcon = (ImageView) findViewById(R.id.dv);
    favoriteIcon.setOnClickListener(this);
    commentCountView = (TextView) findViewById(R.id.dt);

    View commentButton = findViewById(R.id.dq);
    commentButton.setOnClickListener(this);
    View commentsButton = findViewById(R.id.dr);
    commentsButton.setOnClickListener(this);
    View share = findViewById(R.id.dw);
    share.setOnClickListener(this);
  }

  @Override protected int getLayoutId() {
    return R.layout.cp;
  }

  /**
   * A null item shows a toast and calls finish(), but onCreate keeps running; GalleryPagerAdapter
   * then receives null and uses an empty image list.
   */
  public void showNews(NewsItem news, int position) {
    this.currentNews = news;
    if (currentNews == null) {

      ToastUtils.showShortToast(this, R.string.gf);
      finish();
    } else {

      showNewsState(news);
      currentPosition2 = position;
      readTracker.start(currentNews,position);
    }
  }

  /**
   * Load more jumps to page 21, the first page after the teaser page at index 20, which maps to
   * image index 20.
   */
  @Override public void setAdapter(ImageAdapter adapter) {
    super.setAdapter(adapter);
    bindBitmapListener();

    getPagerAdapter().setLoadMoreListener(new GalleryPagerAdapter.OnLoadMoreListener() {
      @Override public void onLoadMore() {
        viewPager.setCurrentItem(21);
      }
    });
  }

  /**
   * Tapping the toolbar finishes through the swipe layout's scroll-out animation instead of a
   * plain finish.
   */
  @Override protected void setFinishOnTapBar() {
    View toolbar = findViewById(R.id.mb);
    toolbar.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        shareHelper.getSwipeLayout().scrollToFinish();
      }
    });
  }

  /**
   * The end page (last index) and, when a footer is shown, the teaser page at 20 hide the chrome.
   * Other pages above 20 are shifted down by one before reaching super, so with 30 images page 21
   * passes 20. The max viewed position is updated only when the pager adapter exists.
   */
  @Override public void onPageSelected(int position) {
    currentPosition = position;
    GalleryPagerAdapter pager = getPagerAdapter();

    if (pager != null) {
      int lastIndex = pager.getCount() - 1;
      if (pager.hasItems() && (position == lastIndex || (pager.shouldShowFooter()
          && position == 20))) {
        indicatorView.setVisibility(View.INVISIBLE);
        toolbarView.setVisibility(View.INVISIBLE);
        hintContainer.setVisibility(View.GONE);
        favoriteIcon.setVisibility(View.INVISIBLE);
      } else {

        favoriteIcon.setVisibility(View.VISIBLE);
        toolbarView.setVisibility(View.VISIBLE);
        indicatorView.setVisibility(View.VISIBLE);

        if (pager.shouldShowFooter() && position > 20) {
          super.onPageSelected(position - 1);
        } else {
          super.onPageSelected(position);
        }

        showHint(getTitleAt(position));
      }

      // collect statistics
      maxViewedPosition = Math.max(maxViewedPosition, position);
    }
  }

  /**
   * The favorite state is kept in currentNews.top, which onDestroy checks; clickability is
   * restored here after a favorite click disables it.
   */
  @Override public void onChangeFavIcon(boolean isFavorited, int duration, boolean isClickable) {
    favoriteIcon.setClickable(isClickable);
    currentNews.top = isFavorited;
    favoriteIcon.setImageResource(isFavorited ? R.drawable.in : R.drawable.im);
  }

  @Override public void onChangeLikeIcon(NewsItem newsItem, boolean isTrack, boolean animation) {
  }

  /**
   * Both comment buttons post the current item on EventBus before starting CommentsActivity; only
   * the dq button adds comment_type 1.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dq:
        Intent toComment = new Intent(this, CommentsActivity.class);
        toComment.putExtra("list_pos", currentPosition2);
        toComment.putExtra("comment_type", 1);
        EventBus.getDefault().post(NewsItemRequest.forItem(currentNews));
        startActivity(toComment);
        FlurryAgent.logEvent("click_to_comment");
        break;

      case R.id.dr:
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("list_pos", currentPosition2);
        EventBus.getDefault().post(NewsItemRequest.forItem(currentNews));
        startActivity(intent);
        break;

      case R.id.dv:
        // Blocks repeated taps until the presenter reports back through onChangeFavIcon.
        favoriteIcon.setClickable(false);
        newsActionPresenter.doFavoriteWithNewItem(currentNews, true);
        break;

      case R.id.dw:
        newsActionPresenter.shareToMorePlatforms(currentNews);
        newsActionPresenter.sendShareStatistics(currentNews);
        AppEvents.putBoolean(currentNews,"is_share",true);
        break;
    }
  }

  /**
   * Registers with NewsDetailLifecycle and ActivityStack before super.onCreate; onDestroy removes
   * both.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    NewsDetailLifecycle.register(this);
    ActivityStack.push(this);
    super.onCreate(savedInstanceState);

    toolbarView = findViewById(R.id.ml);
    hintText = (TextView) findViewById(R.id.mg);
    hintContainer = findViewById(R.id.mf);

    bindViews();

    setFinishOnTap(false);
    newsActionPresenter = new NewsActionPresenter();
    newsActionPresenter.attach(this, this);
    viewPager.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed.
        saveCurrentImage();
        return false;
      }
    });

    Intent intent = getIntent();
    NewsItem newsItem = NewsItemResolver.getNewsItem(intent);

    // Must run before markNewsRead and trackNewsSource, which read currentNews.
    showNews(newsItem, intent.getIntExtra("news_position", 0));

    // The field is kept separately because onDestroy reads the visited ids from it.
    pagerAdapter=new GalleryPagerAdapter(this, newsItem);
    // The adapter must be installed before showFirstTitle, because getTitleAt reads captions from
    // it.
    setAdapter(pagerAdapter);

    // Registered before any events can arrive in onEventMainThread and unregistered first in
    // onDestroy.
    EventBus.getDefault().register(this);
    markNewsRead();
    showFirstTitle();
    initShare();
    initViews();
    EventTracker.trackLanguage(this, LanguageManager.getInstance().getLanguageId(this));
    trackNewsSource(intent);
  }

  /**
   * Computes the read percentage the same way as reportReadPercent, and records the related ids
   * visited in this session on the article. If the article is favorited (top), it is also saved
   * with is_read set.
   */
  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    GalleryPagerAdapter pager = getPagerAdapter();
    float percent = 0.0f;
    if (pager != null) {
      percent = (maxViewedPosition + 1) * 1.0f / pager.getCount();
    }
    if (currentNews != null) {
      ArrayList list = pagerAdapter.getVisitedIds();
      AppEvents.putStringList(currentNews, "related_article_id", list);
    }
    if(readTracker!=null){
      readTracker.finish(currentNews,percent,"galary",null);
    }
    if (adLoader != null) {
      adLoader.detach();
    }
    NewsDetailLifecycle.unregister(this);
    ActivityStack.remove(this);
    reportReadPercent();
    if (currentNews != null && currentNews.top) {
      currentNews.selected = true;
      NewsPresenter.getInstance().updateField(currentNews, "is_read", true);
    }
    FlurryAgent.endTimedEvent(readEventName);
    super.onDestroy();
  }

  /**
   * By the greenrobot EventBus naming convention, this handler is delivered on the main thread;
   * events for other articles are ignored.
   */
  public void onEventMainThread(NewsItemRequest event) {
    if (isSameNews(event)) {
      switch (event.index) {
        case 1:
          if (event.newsItem != null && event.newsItem.id.equals(currentNews.id)) {
            AppEvents.putBoolean(currentNews, "is_report", true);
          }
          break;

        // Increments the displayed count by parsing its current text; empty or non-numeric text
        // counts as 0 and becomes 1.
        case 6:
          int count;
          if (commentCountView != null) {
            commentCountView.setVisibility(View.VISIBLE);
            try {
              count = TextUtils.isEmpty(commentCountView.getText().toString()) ? 0
                  : Integer.parseInt(commentCountView.getText().toString());
            } catch (Exception e) {
              e.printStackTrace();
              count = 0;
            }
            count += 1;
            commentCountView.setText(count + "");

            AppEvents.putBoolean(currentNews, "is_comment", true);
          }
          break;

        // The event item has the same id as the current one, but it replaces currentNews and is
        // marked read again.
        case 7:
          currentNews = event.newsItem;
          markNewsRead();
          break;

        default:
          break;
      }
    }
  }

  /**
   * Back finishes with an exit animation, and super.onKeyDown still runs afterwards.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        finish();
        overridePendingTransition(0, R.anim.w);
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Inserts the ad only if the article allows ads; the adapter adds it only once related items
   * exist and no ad is present yet.
   */
  @Override public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader) {
    if (currentNews != null && currentNews.shouldLoadAd()) {
      getPagerAdapter().insertAdItem(newsItem);
    }
  }

}
