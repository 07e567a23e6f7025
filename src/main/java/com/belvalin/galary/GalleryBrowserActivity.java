/*
 * Gallery screen for one news item, built on ImageBrowserActivity, adding a title hint, like,
 * favorite, comment and share actions, and read-progress reporting. onCreate registers the
 * activity in ActivityStack, wires the views and a NewsActionPresenter, reads the news item and
 * list position from the intent, and installs a GalleryPagerAdapter. Presenter results come back
 * through onChangeFavIcon and onChangeLikeIcon. onPageChanged hides the bars on end and ad pages
 * and shifts later positions past the ad page. onResume starts a ReadTracker, and onDestroy
 * reports the furthest page reached as a fraction of the page count.
 */
package com.belvalin.galary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.account.AccountManager;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.request.FavoriteRequest;
import com.belvalin.data.stats.ReadTracker;
import com.belvalin.data.store.NewsStore;
import com.belvalin.data.store.StoreFactory;
import com.belvalin.dialog.ImageShareDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.ActivityStack;
import com.belvalin.mvp.ui.newsdetail.view.NewsActionListener;
import com.belvalin.util.NetworkUtil;
import com.simple.imagebrowser.ImageBrowserActivity;
import com.simple.imagebrowser.adapter.ImagePagerAdapter;

public class GalleryBrowserActivity extends ImageBrowserActivity implements
		View.OnClickListener, NewsActionListener {

    /**
     * Static, so one store is shared by every instance of this screen.
     */
    private static NewsStore newsStore = StoreFactory.getNewsStore();

    private TextView titleView;
    private ImageButton likeButton;
    private View bottomBar;
    private View hintLayout;
    private TextView likeCountView;
    private TextView commentCountView;
    private ImageButton favButton;
    private ReadTracker readTracker;
    private RelativeLayout likeLayout;

    private int listPosition;
    private NewsItem newsItem;
    private NewsActionPresenter actionPresenter;
    /**
     * Furthest page index visited, used for the read-progress ratio in onDestroy.
     */
    private int maxPosition;

    private void bindNewsItem(NewsItem news) {
    	showLikeCount(news);
		showCommentCount(news);
		actionPresenter.isNewsFavorited(AccountManager.getInstance().getUser().id, news.id, false);
	}

    private void showHint(String content) {
    	hintLayout.setVisibility(View.VISIBLE);
    	titleView.setText(content);
    }

    private void showShareDialog(final Bitmap bitmap) {
		ImageShareDialog previewDialog = new ImageShareDialog(this);
		previewDialog.setOnSelectedListener(new ShareSelectedListener(this, bitmap, previewDialog));
		previewDialog.show();
	}

	private void showLikeCount(NewsItem newsItem) {
		if (newsItem.likeCount <= 0) {
			likeCountView.setVisibility(View.INVISIBLE);
		} else {
			likeCountView.setVisibility(View.VISIBLE);
			likeCountView.setText(newsItem.likeCount + "");
		}
	}

	private void setLikeIcon(boolean isLiked) {
		likeButton.setBackgroundResource(isLiked ? R.drawable.ix : R.drawable.ir);
	}

	private String imageUrlAt(int position) {
		// Falls back to the news title when there is no adapter, the position is out of range, or
		// the image has no description; for example, with 3 images, position 5 yields the title.
		String url = newsItem.title;
		if (adapter != null && adapter.getCount() > 0 && adapter.getCount() > position) {
			ImageItem imageItem = getGalleryAdapter().getImageItem(position);
			if(imageItem != null && !TextUtils.isEmpty(imageItem.description)) {
				url = imageItem.description;
			}
		}

		return url;
	}

	private void showCommentCount(NewsItem newsItem) {
		if (newsItem.commentCount > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(newsItem.commentCount));
		} else {
			commentCountView.setVisibility(View.INVISIBLE);
		}
	}

	private void bindPagerListener() {
		if (adapter instanceof GalleryPagerAdapter) {
			((GalleryPagerAdapter) adapter).setPagerListener(new PagerItemListener(this));
        }
    }

    /**
     * Returns null for any other adapter; setAdapter and onDestroy call it without a check, so
     * they need a GalleryPagerAdapter.
     */
    final GalleryPagerAdapter getGalleryAdapter() {
		if (adapter instanceof GalleryPagerAdapter) {
			return (GalleryPagerAdapter) adapter;
		}
		return null;
	}

	private void refreshNews() {
		if (newsItem != null) {
			newsStore.queryNews(newsItem.id, new NewsLoadCallback(this));
		}
	}

	private void initViews() {
		likeButton = (ImageButton) findViewById(R.id.e3);
		favButton = (ImageButton) findViewById(R.id.jp);
		likeCountView = (TextView) findViewById(R.id.e4);
		commentCountView = (TextView) findViewById(R.id.e1);
		favButton.setOnClickListener(this);

		likeLayout = (RelativeLayout) findViewById(R.id.e2);
		findViewById(R.id.du).setOnClickListener(this);

		findViewById(R.id.dw).setOnClickListener(this);
		findViewById(R.id.dz).setOnClickListener(this);
		findViewById(R.id.e5).setOnClickListener(this);
		likeLayout.setOnClickListener(this);
	}

	private void backToMain() {
		int size = ActivityStack.size();
		// Finishes every stack entry except the last; with size 3, indices 0 and 1 are finished
		// and index 2 stays.
		if(size > 1) {
			for (int i = 0, len = size - 1; i <  len; i++) {
				ActivityStack.get(i).finish();
			}
		}
		
		startActivity(new Intent(GalleryBrowserActivity.this, MainActivity.class));
		finish();
		overridePendingTransition(0, R.anim.m);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.br;
	}

	@Override
	public void onPageChanged(int position) {
		currentPosition = position;
		GalleryPagerAdapter galleryAdapter = getGalleryAdapter();
		// 末页或第20页不显示标题和操作栏
		if (galleryAdapter != null && galleryAdapter.hasEndPage() && (position == galleryAdapter.getCount() - 1
				|| (galleryAdapter.hasAdPage() && (position == 20)))) {
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility( View.INVISIBLE);
			hintLayout.setVisibility(View.GONE);
			favButton.setVisibility(View.INVISIBLE);
			
		} else {
			favButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility( View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			// Pages after the ad page at index 20 are shifted down by one for the base class; for
			// example, position 21 is reported as 20.
			if (galleryAdapter.hasAdPage() && position > 20) {
				super.onPageChanged(position - 1);
			} else {
				super.onPageChanged(position);
			}
			showHint(imageUrlAt(position));
		}
		// Updated on every page, including end and ad pages.
		maxPosition = Math.max(maxPosition, position);
	}

	public void setNewsItem(NewsItem newsItem, int listPosition) {
		this.newsItem = newsItem;
		// bindNewsItem uses the views and the presenter, so this must run after initViews and the
		// presenter are set up in onCreate.
		bindNewsItem(newsItem);
		this.listPosition = listPosition;
	}

	@Override
	public void setAdapter(ImagePagerAdapter galleryAdapter) {
		super.setAdapter(galleryAdapter);
		bindPagerListener();
		// Assumes the adapter is a GalleryPagerAdapter; any other adapter leaves getGalleryAdapter
		// null here.
		getGalleryAdapter().setPageLoadListener(new PageLoadListener(this));
	}

	@Override
	protected void initButtons() {
		findViewById(R.id.jn).setOnClickListener(new ShareButtonListener(this));
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(0, R.anim.p);
	}

	@Override
	public void onChangeFavIcon(boolean isFavorited, int requestCode,
			boolean isFav) {
		// Restores the button that the favorite click disabled, using the isFav flag.
		favButton.setClickable(isFav);
		newsItem.favorited = isFavorited;
		favButton.setBackgroundResource(isFavorited ? R.drawable.ij : R.drawable.ii);
	}

	@Override
	public void onChangeLikeIcon(NewsItem newsItem, boolean isLiked,
			boolean clickable) {
		// Re-enables the like area that the like click disabled.
		likeLayout.setClickable(clickable);
		likeButton.setSelected(newsItem.liked);
		showLikeCount(newsItem);
		setLikeIcon(isLiked);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// dw and dz both open comments, but only dw passes comment_type 1; e5 shares, e2 likes, jp
		// favorites and du returns to the main screen.
		switch (v.getId()) {
		case R.id.dw:
			intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("list_pos", listPosition);
			intent.putExtra("comment_type", 1);
			intent.putExtra("news", newsItem);
			startActivity(intent);
			break;
		case R.id.e5:
			actionPresenter.shareToMorePlatforms(newsItem);
			actionPresenter.sendShareStatistics(newsItem);
			break;
		case R.id.dz:
			intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("list_pos", listPosition);
			intent.putExtra("news", newsItem);
			startActivity(intent);
			break;
		case R.id.e2:
			// Likes only go out with a network; the like area then stays unclickable until
			// onChangeLikeIcon restores it.
			if (!NetworkUtil.isNetworkUnavailable()) {
                likeLayout.setClickable(false);
                actionPresenter.doLike(newsItem);
                likeButton.setSelected(newsItem.liked);
            }
			break;
		case R.id.jp:
			// Blocks repeated favorite requests until onChangeFavIcon restores clickability.
			favButton.setClickable(false);

            FavoriteRequest favRequest = new FavoriteRequest();
            favRequest.newsId = newsItem.id;
            favRequest.score = 1;
            favRequest.category = newsItem.category;

            actionPresenter.doFavorite(newsItem, favRequest, false);

			break;
		case R.id.du:
			backToMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with the removal in onDestroy; backToMain finishes screens through this stack.
		ActivityStack.add(this);

		super.onCreate(savedInstanceState);
		bottomBar = findViewById(R.id.jx);
		titleView = (TextView) findViewById(R.id.js);
		hintLayout = findViewById(R.id.jr);
		initViews();
		setIndicatorVisible(false);
		actionPresenter = new NewsActionPresenter();
		actionPresenter.attach(this, this);
		viewPager.setOnLongClickListener(new ImageLongClickListener(this));
		
		Intent intent = getIntent();
		NewsItem newsItem = intent.getParcelableExtra("news_item");

		int position = intent.getIntExtra("news_position", 0);

		// A missing position extra defaults to 0; the item is bound before the adapter is built
		// from it.
		setNewsItem(newsItem, position);

        ImagePagerAdapter galleryAdapter = new GalleryPagerAdapter(this, newsItem);
		setAdapter(galleryAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // readTracker is created only in onResume, so no progress is reported if the screen was
        // never resumed.
        if(readTracker != null) {
            // maxPosition is an index, so with 10 pages and page 4 as the furthest, progress is
            // 0.4, and the last page gives 0.9.
            float readProgress = maxPosition*1.0f / getGalleryAdapter().getCount();
            readTracker.reportProgress(readProgress, "galary");
        }
		ActivityStack.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showHint(imageUrlAt(0));
		refreshNews();
        // A new tracker replaces the previous one on each resume, so its start time restarts.
        readTracker = new ReadTracker(newsItem, listPosition);
        readTracker.setStartTime(System.currentTimeMillis());
	}
}
