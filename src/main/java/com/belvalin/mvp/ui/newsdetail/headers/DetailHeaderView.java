/*
 * A vertical container that builds the header above a news detail list from one NewsItem.
 * Subclasses store the item with setNewsItem and then choose which builders to call:
 * addTitleAndSubscribe, addTopAd, addExtraViews and addMainViews. Together these append the title,
 * subscribe bar, like/source row, ad, a ViewStub for related news, an optional emoji row and a
 * hidden no-comment view. bindNewsItem later pushes a new item into the views that were already
 * built. The height getters add up the heights of visible children so callers can measure the
 * article area. recycle tears the children down and removes them all.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.EmojiLoader;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.EmojiHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.LikeAndSourceHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NewsTitleHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NoCommentView;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.RelativeNewsLayout;
import com.belvalin.mvp.ui.newsdetail.widgets.SubscribeHeaderView;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.translate.TranslateDialog;

import java.util.List;

public abstract class DetailHeaderView extends LinearLayout {
    protected NewsItem newsItem;
    NewsTitleHeaderView titleView;
    SubscribeHeaderView subscribeView;
    NoCommentView noCommentView;
    /**
     * This is a placeholder added by addMainViews. inflateRelatedNews swaps it for relatedView the
     * first time related news is needed.
     */
    ViewStub relatedStub;
    AdHeaderTopView topAdView;
    AdHeaderView adView;
    LikeAndSourceHeaderView likeView;
    EmojiHeaderView emojiView;
    /**
     * This stays null until inflateRelatedNews runs.
     */
    RelativeNewsLayout relatedView;

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack top to bottom in the order the add methods run.
        setOrientation(VERTICAL);
    }

    public DetailHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * The emoji row is added only for articles, and only when the config enables attitudes and
     * EmojiLoader reports ready. Otherwise emojiView stays null, which the later calls check for.
     */
    private void addEmojiView() {
        if (newsItem.isArticle() && DynamicConfig.getInstance().isShowAttitude() && EmojiLoader.isReady()) {
            emojiView = new EmojiHeaderView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // margin is 10dp in pixels. The top gets half of it by integer division and the bottom
            // gets all of it, so 21px gives 10 and 21.
            int margin = DeviceUtils.dpToPx(getContext(), 10f);
            lp.topMargin = margin / 2;
            lp.bottomMargin = margin;
            addView(emojiView, lp);
            // The row is added hidden, and showEmoji makes it visible.
            emojiView.setVisibility(View.GONE);
        }
    }

    /**
     * The stub holds its layout params now so the inflated related-news layout takes over the 10dp
     * top, 15dp side and 25dp bottom margins.
     */
    private void addRelatedStub() {
        relatedStub = new ViewStub(getContext(), R.layout.bw);
        LinearLayout.LayoutParams stubLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stubLp.topMargin = DeviceUtils.dpToPx(getContext(), 10f);
        stubLp.leftMargin = stubLp.rightMargin = DeviceUtils.dpToPx(getContext(), 15f);
        stubLp.bottomMargin = DeviceUtils.dpToPx(getContext(), 25f);
        addView(relatedStub, stubLp);
    }

    /**
     * Nothing is added without a newsItem. Playable items use their content as the title text, and
     * all others use their title.
     */
    protected void addTitleAndSubscribe() {
        if (newsItem == null) {
            return;
        }
        titleView = NewsTitleHeaderView.create(this, newsItem.isPlayable() ? newsItem.getContent() : newsItem.title);
        addView(titleView);

        // The title is hidden when its text is empty or the item is a topic.
        if (TextUtils.isEmpty(titleView.getText()) || newsItem.isTopic()) {
            titleView.setVisibility(GONE);
        }
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press sends the bold title, two line breaks and the content to the
                // translate dialog. Returning false leaves the long click unconsumed.
                String html = String.format("<b>%s</b><br><br>%s", newsItem.title, newsItem.getContent());
                TranslateDialog.translate(getContext(), html);
                return false;
            }
        });

        subscribeView = new SubscribeHeaderView(getContext(), newsItem);
        addView(subscribeView);
    }

    /**
     * The base version only stores the item. The subclasses shown build their child views right
     * after calling it.
     */
    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * The related-news layout is inflated on the first call, then loaded with the list and the
     * item it came from.
     */
    public void showRelatedNews(List<NewsItem> list, NewsItem from) {
        if (relatedView == null) {
            inflateRelatedNews();
        }
        if (relatedView != null) {
            relatedView.load(list, from);
        }
    }

    protected void addTopAd() {
        // The top ad is added only for promotion users. For anyone else topAdView stays null and
        // getTopAdLayoutHeight returns 0.
        if (PromotionPresenter.isPromotionUser(getContext())) {
            topAdView = new AdHeaderTopView(getContext());
            LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lyParams.leftMargin = lyParams.rightMargin = DeviceUtils.dpToPx(getContext(), 15f);
            addView(topAdView, lyParams);
        }
    }

    /**
     * This requires subscribeView, likeView and adView to exist, so addTitleAndSubscribe and
     * addMainViews must already have run with a non-null item. The emoji and top-ad views are
     * optional and are bound only when present.
     */
    public void bindNewsItem(NewsItem news) {
        newsItem = news;
        subscribeView.bindNews(newsItem);
        likeView.setNews(getContext(), newsItem);
        adView.bindNewsItem(newsItem);
        if (emojiView != null)
            emojiView.bindNewsItem(newsItem);
        if (topAdView != null)
            topAdView.bindNewsItem(newsItem);
    }

    protected void addExtraViews() {
    }

    /**
     * This uses the passed item and leaves the stored newsItem as it was.
     */
    public void refreshLikeAndEmoji(NewsItem newsItem) {
        if (likeView != null) {
            likeView.updateLikeState(newsItem);
        }
        if (emojiView != null) {
            emojiView.bindNewsItem(newsItem);
        }
    }

    /**
     * The order is: like/source row with a 20dp bottom margin, ad view, related-news stub,
     * optional emoji row, then a hidden no-comment view. Nothing is added without a newsItem.
     */
    protected void addMainViews() {
        if (newsItem == null) {
            return;
        }

        likeView = new LikeAndSourceHeaderView(getContext());
        LinearLayout.LayoutParams likeLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        likeLP.bottomMargin = DeviceUtils.dpToPx(getContext(), 20f);
        addView(likeView, likeLP);

        adView = new AdHeaderView(getContext());
        addView(adView);

        addRelatedStub();

        addEmojiView();

        noCommentView = new NoCommentView(getContext());
        noCommentView.setVisibility(GONE);
        addView(noCommentView);
    }

    /**
     * A ViewStub can be inflated only once, so the null check keeps later calls away from the
     * stub.
     */
    public void inflateRelatedNews() {
        if (relatedView == null) {
            relatedView = (RelativeNewsLayout) relatedStub.inflate();
        }
    }

    public void showEmoji() {
        if (emojiView != null) {
            emojiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This requires noCommentView, which addMainViews creates and recycle clears.
     */
    public void showNoComment() {
        noCommentView.showError();
    }

    public int getAdHeight() {
        return adView != null ? adView.getHeight() : 0;
    }

    /**
     * The result adds the quick view's web view height to the ad, title-and-subscribe, like-row
     * and top-ad heights, for example 1200 + 250 + 180 + 90 + 0 = 1720. It relies on a subclass
     * overriding getDetailQuickView, since the base version returns null.
     */
    public int getArticleAreaHeight() {
        return getDetailQuickView().getWebViewHeight() + getAdHeight() + getTitleAndMediaHeight() + getLikeLayoutHeight() + getTopAdLayoutHeight();
    }

    /**
     * The base header has no quick view. NormalNewsHeader returns its own here.
     */
    public QuickView getDetailQuickView() {
        return null;
    }

    public int getLikeLayoutHeight() {
        return likeView != null ? likeView.getHeight() : 0;
    }

    public LikeAndSourceHeaderView getNewsLikeView() {
        return likeView;
    }

    public SubscribeHeaderView getNewsSubscribeView() {
        return subscribeView;
    }

    public NoCommentView getNoCommentView() {
        return noCommentView;
    }

    public OriginNewsView getOriginWebDetailView() {
        return null;
    }

    public RelativeNewsLayout getRelatedNewsView() {
        return relatedView;
    }

    /**
     * Only shown views are counted, so a hidden title or subscribe row adds 0. A visible 120px
     * title with a gone subscribe bar gives 120.
     */
    public int getTitleAndMediaHeight() {
        int ret = 0;
        if (titleView != null && titleView.isShown()) {
            ret += titleView.getHeight();
        }
        return (subscribeView != null && subscribeView.isShown()) ? (ret += subscribeView.getHeight()) : ret;
    }

    public NewsTitleHeaderView getTitleView() {
        return titleView;
    }

    public int getTopAdLayoutHeight() {
        return topAdView != null ? topAdView.getHeight() : 0;
    }

    public void restoreViews() {
    }

    /**
     * Like state is refreshed first, then the no-comment view is made visible with its text and
     * error state. This needs both likeView and noCommentView.
     */
    public void showNoCommentView() {
        likeView.updateLikeState(newsItem);
        noCommentView.setVisibility(View.VISIBLE);
        noCommentView.setTvText();
        noCommentView.showError();
    }

    public void hideNoComment() {
        if (noCommentView != null) {
            noCommentView.setVisibility(View.GONE);
        }
    }

    /**
     * These page hooks do nothing here. NormalNewsHeader overrides them to switch between its web
     * views.
     */
    public void onPageHidden() {
    }

    public void onPageShown() {
    }

    public void showLikeAndAd() {
    }

    public void toggleWebView() {
    }

    /**
     * Child resources are released before removeAllViews runs. The related list is destroyed, the
     * ad and top ad are cleared, pending like work is cancelled and the emoji presenter is
     * detached. noCommentView loses its listener and is set to null, so later calls to
     * setNoCommentListener and hideNoComment skip it.
     */
    public void recycle() {
        if (titleView != null) {
            removeView(titleView);
        }
        if (relatedView != null) {
            relatedView.destroy();
        }
        if (adView != null) {
            adView.clear();
        }
        if (likeView != null) {
            likeView.cancelPending();
        }

        if (noCommentView != null) {
            removeView(noCommentView);
            if (noCommentView != null) {
                noCommentView.setCommentActionListener(null);
                noCommentView.setTag("clear");
                noCommentView = null;
            }
        }
        if (emojiView != null) {
            emojiView.detachPresenter();
        }
        if (topAdView != null) {
            topAdView.clear();
        }
        removeAllViews();
    }

    /**
     * This takes effect only once addMainViews has created likeView. Calls made earlier are
     * dropped.
     */
    public void setLikeListener(LikeAndSourceHeaderView.LikeListener likeListener) {
        if (likeView != null) {
            likeView.setLikeListener(likeListener);
        }
    }

    public void setNewsActionListener(QuickView.NewsActionListener newsActionListener) {
    }

    /**
     * The listener is dropped if it is set before addMainViews or after recycle.
     */
    public void setNoCommentListener(NoCommentView.RetryCommentListener commentListener) {
        if (noCommentView != null) {
            noCommentView.setCommentActionListener(commentListener);
        }
    }

    public void setOriginWebListener(OriginNewsView.OriginWebListener originWebListener) {
    }

    public void setQuickViewStatus(boolean showQuickView) {
    }
}
