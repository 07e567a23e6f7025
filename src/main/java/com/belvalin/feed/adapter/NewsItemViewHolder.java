/*
 * Holds the views of one row and fills them. bindItem sets the time, the commenter's name, avatar
 * and text, and the news title or content with its first image, then applies the read or unread
 * styling. The two text colors are static: the first constructor resolves them and every later
 * holder shares them.
 */
package com.belvalin.feed.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.ui.holder.base.BaseRecyclerHolder;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsWithComment;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.User;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.LocalizedTimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsItemViewHolder extends BaseRecyclerHolder {

    public ImageView avatarView;
    public TextView userName;
    public TextView timeText;
    public TextView commentText;
    public TextView titleText;
    public ImageView thumbnail;
    public View overlay;

    /**
     * -1 means not yet resolved, and the first constructor call loads both colors.
     */
    private static int normalTextColor = -1, readTextColor = -1;
    public NewsItemViewHolder(View itemView) {
        super(itemView);

        avatarView = (ImageView)findChildView(R.id.qi);
        userName = (TextView)findChildView(R.id.qj);
        timeText = (TextView)findChildView(R.id.qk);
        commentText = (TextView)findChildView(R.id.ql);
        titleText = (TextView)findChildView(R.id.qg);
        thumbnail = (ImageView)findChildView(R.id.qf);
        overlay = findChildView(R.id.qh);
        if (normalTextColor == -1) {
            normalTextColor = getContext().getResources().getColor(R.color.cf);
            readTextColor = Color.parseColor("#999999");
        }
    }


    /**
     * The read state comes from comment.visible, which the adapter's click handler sets to true.
     * Running it last means the colors it applies are the ones shown.
     */
    void bindItem(NewsWithComment comment) {
        timeText.setText(LocalizedTimeFormatter.getInstance().localize(comment.title));
        bindComment(comment.comment);
        bindNews(comment.newsItem);
        setReadState(comment.visible);
    }


    /**
     * A read row greys the name and comment text and hides the overlay. INVISIBLE keeps the
     * overlay's layout space, so the row does not shift between states.
     */
    void setReadState(boolean read) {
        if (read) {
            userName.setTextColor(readTextColor);
            commentText.setTextColor(readTextColor);
            overlay.setVisibility(View.INVISIBLE);
        } else {
            userName.setTextColor(normalTextColor);
            commentText.setTextColor(normalTextColor);
            overlay.setVisibility(View.VISIBLE);
        }
    }


    private void bindNews(NewsItem newsItem) {
        // With null news, the title and thumbnail keep whatever an earlier bind of this recycled
        // holder set.
        if (newsItem == null)
            return;

        // Fall back to the content only when there is no title
        if (!TextUtils.isEmpty(newsItem.title) || TextUtils.isEmpty(newsItem.getContent()))
            titleText.setText(newsItem.title);
        else
            titleText.setText(newsItem.getContent());

        // Only the first image is shown, using its thumbnail URL when one exists. With no images,
        // the thumbnail view is left untouched.
        final int imageSize = newsItem.images.size();
        if (imageSize > 0) {
            ImageItem image = (ImageItem) newsItem.images.get(0);
            String url = image.thumbnail != null ? image.thumbnail.url : image.url;
            ImageLoader.getInstance().displayImage(url, thumbnail, ImageOptions.nextFadeOptions());
        }

    }


    private void bindComment(Comment comment) {

        // With a null comment, the text, name and avatar keep their earlier values.
        if (comment == null)
            return;

        commentText.setText(comment.content);
        User user = comment.user;
        // Without a user, only the comment text is updated.
        if (user != null) {
            userName.setText(user.name);
            ImageLoader.getInstance().displayImage(user.portraitUrl, avatarView, ImageOptions.getPlaceholderOptions());
        }
    }


}
