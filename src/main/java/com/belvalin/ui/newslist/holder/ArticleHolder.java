/*
 * Binds an article card on top of the image grid and routes its taps: a tap on the card opens the
 * gallery browser, and a tap on the count view opens the comments screen. Each route hands the
 * item over through the event bus or NewsItemResolver before the activity starts, because the
 * intent itself carries only a position and a source label. After a gallery open, recordNewsRead
 * either sends a read log at once or first fetches the article detail, merges it into the item and
 * posts it on the event bus.
 */
package com.belvalin.ui.newslist.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.gallery.GalleryBrowserActivity;
import com.belvalin.listener.ClickListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.ui.newslist.holders.VideoHolderBase;
import com.belvalin.utils.SpannableHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

public class ArticleHolder extends ImageGridHolder {
    /**
     * Shared by every holder, because recordNewsRead is static and uses it without a holder
     * instance.
     */
    private static ArticleLoader sDataSource = ApiFactory.createArticleLoader();
    /**
     * Saved in bind because handleClick receives no position but must pass one to the gallery.
     */
    private int mPosition;

    public ArticleHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected DisplayImageOptions getDisplayOptions() {
        return ImageOptions.nextFadeOptions();
    }

    public static void recordNewsRead(final NewsItem item, final boolean isFromCollection) {
        item.extras.putString("news_source", sourceName(isFromCollection));
        // The detail fetch is skipped, and only the read log goes out, when the push manager
        // reports offline or the item's JSON already has the has_commented key.
        if (item.hasJsonKey("has_commented") || !BelvaLinApp.getInstance().getPushManager().isOnline()) {
            NewsDetailPresenter.sendReadLogOnly(item);
        } else {
            sDataSource.loadDetail(item, new EventHandler() {
                @Override
                public void handle(ApiError error, Object result) {
                    onLoaded(error, (NewsItem) result);
                }

                public void onLoaded(ApiError error, NewsItem result) {
                    if (result != null && !result.isJsonEmpty()) {
                        // The fetched result first takes the list item's fields through copyFrom,
                        // then the list item adopts the fetched JSON, so both objects end up
                        // sharing one JSON; an error or empty JSON leaves the item untouched.
                        result.copyFrom(item);
                        item.json = result.json;
                        EventBus.getDefault().post(NewsItemRequest.forItemAt(result, 7));
                    }
                }
            });
        }
    }

    private static String sourceName(boolean isFromCollection) {
        return isFromCollection ? "favorite" : "galary";
    }

    @Override
    public void bind(final int position, final NewsItem item) {
        super.bind(position, item);
        mPosition = position;
        titleView.setText(SpannableHelper.getInstance().preprocess(item.getContent()));
        sourceName(item.top);
        super.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CommentsActivity.class);
                    intent.putExtra("list_pos", position);
                    // Posted as sticky so the comments activity, which starts only after this
                    // call, can still receive the item when it subscribes.
                    EventBus.getDefault().postSticky(NewsItemRequest.forItem(item));

                    getContext().startActivity(intent);
                }
            });
    }

    @Override
    protected void bindExtraInfo(NewsItem item) {
        // The author may arrive as the literal text "null"; such values clear the text while the
        // view is still shown.
        if (!TextUtils.isEmpty(item.author) && !item.author.equalsIgnoreCase("null")) {
            extraTextView.setText(item.author);
        } else {
            extraTextView.setText("");
        }
        extraTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleClick(NewsItem item, ClickListener clickListener) {
        markRead(item);
        Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
        intent.putExtra("news_position", mPosition);
        // The label comes from longPressEnabled: true gives "favorite", false the other label.
        intent.putExtra("news_source", sourceName(longPressEnabled));
        NewsItemResolver.postNewsItem(item);
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.v, 0);
        recordNewsRead(item, longPressEnabled);
        VideoHolderBase.shouldShowTip(newsItem);
    }
}
