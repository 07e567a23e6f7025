/*
 * Binds the action row of one news card and turns taps on it into presenter requests and
 * analytics. The constructor attaches a NewsActionPresenter with this holder as its view and looks
 * up the fixed buttons. bindItem then stores the item and position and wires the listeners, and
 * bindLateViews can add like and favorite buttons found elsewhere. Like and favorite taps disable
 * their buttons and send a request to the presenter; its onChangeLikeIcon and onChangeFavIcon
 * callbacks re-enable the buttons and redraw their state. Subclasses change how icons are drawn by
 * overriding applyLikeIcon and applyFavIcon.
 */
package com.belvalin.ui.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.api.ApiFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionMenu;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.helper.ArticleAnalytics;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.utils.helper.ToastUtils;

/**
 * @description item holder
 */

public class NewsActionHolder implements View.OnClickListener, NewsDetailListView {
    protected ImageButton moreButton;

    protected ImageButton likeButton;
    protected ImageButton favoriteButton;
    protected ImageButton detailButton;
    protected TextView commentCountView;
    protected TextView likeCountView;
    protected Context context;
    protected View itemView;
    protected int position;
    protected NewsItem newsItem;
    /**
     * Created on the first more-button tap and reused for every later tap.
     */
    private NewsActionMenu actionHandler;
    /**
     * Set by setFavoriteList. At bind time it hides the more button, and it makes getNewsSource
     * report "favorite".
     */
    protected boolean favoriteList;
    protected NewsActionPresenter actionPresenter;

    public NewsActionHolder(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();

        // The presenter keeps this holder as its view, so the results of like and favorite
        // requests come back through onChangeLikeIcon and onChangeFavIcon.
        actionPresenter = new NewsActionPresenter();
        actionPresenter.attach(context, this);

        bindButtons();
    }

    /**
     * Each lookup can return null when the layout lacks that view, and bindViews null-checks each
     * one before use.
     */
    private void bindButtons() {
        detailButton = (ImageButton) itemView.findViewById(R.id.pd);
        likeCountView = (TextView) itemView.findViewById(R.id.pe);
        commentCountView = (TextView) itemView.findViewById(R.id.dt);
        moreButton = (ImageButton) itemView.findViewById(R.id.ln);
    }

    /**
     * Shows the rank as the comment count, so rank 7 gives "7". A rank of zero or below leaves the
     * text empty.
     */
    private void bindCommentCount(NewsItem newsItem) {
        if (newsItem.rank > 0) {
            commentCountView.setText(newsItem.rank + "");
        } else {
            commentCountView.setText("");
        }
    }

    /**
     * The detail and favorite buttons stay unclickable until the presenter answers through
     * onChangeFavIcon, which blocks repeat requests.
     */
    private void onFavoriteClicked() {
        if (detailButton != null)
            detailButton.setClickable(false);
        actionPresenter.doFavoriteWithNewItem(newsItem, false);
        favoriteButton.setClickable(false);
    }

    /**
     * Needs newsItem to be set, so it runs from bindItem. Each bind sets the listeners again,
     * replacing the earlier ones. In a favorite list the more button is made invisible and gets no
     * listener.
     */
    protected void bindViews() {
        if (likeButton != null) {
            likeButton.setOnClickListener(this);
            likeButton.setSelected(newsItem.hot);
            applyLikeIcon(newsItem.hot, likeButton);
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(this);
        }
        if (detailButton != null)
            detailButton.setOnClickListener(this);

        if (commentCountView != null) {
            bindCommentCount(newsItem);
        }
        if (likeCountView != null) {
            likeCountView.setOnClickListener(this);
            bindLikeCount(newsItem);
        }
        if (moreButton != null) {
            if (favoriteList)
                moreButton.setVisibility(View.INVISIBLE);
            else
                moreButton.setOnClickListener(this);
        }
    }

    /**
     * The base version only sets the background and ignores isTop; subclasses override it.
     */
    protected void applyFavIcon(int drawable, boolean isTop, ImageButton v) {
        v.setBackgroundResource(drawable);
    }

    /**
     * ClickGuard drops taps that come too close together. The detail jump receives the position,
     * the item and the source label from getNewsSource.
     */
    public void openDetail(NewsItem newsItem) {
        if (!ClickGuard.isRapidClick())
            NewsDetailPresenter.jumpToDetailActivity(itemView.getContext(), position, newsItem, getNewsSource(favoriteList, newsItem));
    }

    /**
     * The position is stored before bindViews runs because the menus and dialogs opened later read
     * it.
     */
    public void bindItem(NewsItem newsItem, int position) {
        this.position = position;
        this.newsItem = newsItem;
        bindViews();
    }

    /**
     * Call this before bindItem so that the more button and the source label reflect it.
     */
    public void setFavoriteList(boolean b) {
        favoriteList = b;
    }

    protected void applyLikeIcon(boolean active, ImageButton likeButton) {
        likeButton.setBackgroundResource(active ? R.drawable.ip : R.drawable.io);
    }

    /**
     * The lookups run only once, while likeButton is still null. The like button is searched for
     * in the given container, but the favorite button and the like count are searched for in the
     * card's own view. If no item is bound yet, the like button starts unselected.
     */
    public void bindLateViews(View container) {
        if (container != null && likeButton == null) {
            likeButton = (ImageButton) container.findViewById(R.id.pf);
            if (null != likeButton) {
                likeButton.setOnClickListener(this);
                likeButton.setSelected(newsItem != null ? newsItem.hot : false);
            }

            favoriteButton = (ImageButton) itemView.findViewById(R.id.pn);
            if (favoriteButton != null) {
                favoriteButton.setOnClickListener(this);
            }
            likeCountView = (TextView) itemView.findViewById(R.id.pe);
        }
    }

    /**
     * Adds the source label and a click action to the item's extras, changing the item in place,
     * and then sends the item to the log API.
     */
    public void reportClick(NewsItem newsItem) {
        newsItem.extras.putString("news_source", getNewsSource(favoriteList, newsItem));
        newsItem.extras.putString("action", "click");
        ApiFactory.createLogApi().sendNewsEvent(newsItem, null);
    }

    /**
     * Returns at the first failed check: a rapid tap, an offline push connection (which also shows
     * a toast), or a missing like button. Otherwise the button stays unclickable until
     * onChangeLikeIcon restores it.
     */
    private void onLikeClicked() {
        if (ClickGuard.isRapidClick())
            return;
        boolean resumed = BelvaLinApp.getInstance().getPushManager().isOnline();
        if (!resumed) {
            ToastUtils.showShortToast(context, R.string.eu);
            return;
        }
        if (likeButton == null)
            return;

        likeButton.setClickable(false);
        likeButton.setSelected(newsItem.hot);
        actionPresenter.doLike(newsItem, false);
    }

    public boolean isFavoriteList() {
        return favoriteList;
    }

    /**
     * A positive index is shown as the like count, so index 12 shows "12". An index of zero or
     * below sets the text to "0" and hides the view.
     */
    private void bindLikeCount(NewsItem newsItem) {
        if (null == likeCountView || null == newsItem) {
            return;
        }
        if (newsItem.index > 0) {
            likeCountView.setText("" + newsItem.index);
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setText("0");
            likeCountView.setVisibility(View.INVISIBLE);
        }
    }

    protected void onMoreClicked() {
        if (actionHandler == null) {
            actionHandler = new NewsActionMenu(context);
        }
        actionHandler.showItemMenu(newsItem, position);
    }

    /**
     * Scales the view up to 110% over 300 ms, then resets the scale to 1 when the animation ends.
     */
    protected void animateBounce(final View view) {
        view.animate().scaleY(1.1f).scaleX(1.1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setScaleY(1f);
                view.setScaleX(1f);
            }
        }).start();
    }

    /**
     * Logs the read to two analytics helpers, passing both the same source label.
     */
    public void recordDetailOpen(NewsItem newsItem) {
        ArticleAnalytics.logReadArticle(newsItem.channel, getNewsSource(favoriteList, newsItem), newsItem.ad);
        AnalyticsEvents.logReadArticle(newsItem, getNewsSource(favoriteList, newsItem));
    }

    @Override
    public void onClick(View v) {
        // The like button and the like count both trigger a like and bounce the tapped view. Taps
        // on views with other ids are ignored.
        switch (v.getId()) {
            case R.id.pf:
            case R.id.pe:
                onLikeClicked();
                animateBounce(v);
                break;
            case R.id.pn:
                onFavoriteClicked();
                break;
            case R.id.pd:
                openDetail(newsItem);
                break;
            case R.id.ln:
                onMoreClicked();
                break;
        }
    }

    @Override
    public void onChangeFavIcon(boolean isTop, int resId, boolean clickable) {
        newsItem.top = isTop;
        if (detailButton != null)
            detailButton.setClickable(true);
        if (favoriteButton != null) {
            favoriteButton.setClickable(clickable);
            applyFavIcon(resId, isTop, favoriteButton);
        }
    }

    @Override
    public void onChangeLikeIcon(NewsItem news, boolean isLiked, boolean clickable) {
        // Clickability is restored before the id check. So an answer for an item this holder no
        // longer shows still re-enables the button but does not redraw it.
        likeButton.setClickable(clickable);
        if (newsItem == null || !newsItem.id.equals(news.id)) {
            return;
        }
        likeButton.setSelected(news.hot);
        bindLikeCount(news);

        applyLikeIcon(isLiked, likeButton);
    }

    /**
     * Checks in this order: favorite list, topic, video, type 6, and otherwise "video". For
     * example, a topic item outside the favorite list gives "funny" even if it is also a video.
     */
    public static String getNewsSource(boolean fromFavoliteList, NewsItem newsItem) {
        return fromFavoliteList ? "favorite" : newsItem.isTopic() ? "funny" : newsItem.isVideo() ? "youtube_video" : newsItem.type == 6 ? "photo" : "video";
    }
}
