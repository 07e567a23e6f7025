/*
 * A row for one media source whose avatar and name are filled once in the constructor from the
 * given NewsMedia. Because bind does nothing, the row keeps that media for the holder's life.
 */
package com.belvalin.ui.viewholder.media;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaViewHolder extends NewsItemHolder {

    private CircleImageView mediaAvatarView;
    private TextView mediaNameText;

    public MediaViewHolder(View itemView, NewsMedia media) {
        super(itemView);
        bindViews(itemView, media);
    }

    private void bindViews(View itemView, final NewsMedia media) {
        mediaAvatarView = (CircleImageView) itemView.findViewById(R.id.t8);
        mediaNameText = (TextView) itemView.findViewById(R.id.t9);

        // With a null media the views are looked up but keep their inflated content.
        if(media!=null) {
            ImageLoader.getInstance().displayImage(media.iconUrl, mediaAvatarView, ImageOptions.getThumbnailOptions());
            mediaNameText.setText(media.title);
        }
    }

    /**
     * Overrides the base bind with an empty body, so per-position NewsItem data never changes this
     * row.
     */
    @Override
    public void bind(int position, NewsItem data) {
    }

}
