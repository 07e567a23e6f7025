/*
 * Shows media avatars as a row of round images built in code rather than inflated. Each image is
 * loaded from the item's iconUrl and is clickable through the base adapter's shared ClickListener.
 * Every view type gets the same holder, and the type itself is read from the item's mediaType.
 */
package com.belvalin.newslist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.ui.holder.base.BaseRecyclerHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaAvatarAdapter extends BaseListAdapter {

    public MediaViewHolder createMediaHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        CircleImageView imageView = new CircleImageView(context);
        // Each avatar is a 40dp square with 5dp on its left and right, converted to pixels for
        // this device's density.
        int size = DeviceUtils.dpToPx(context, 40f);
        int margin = DeviceUtils.dpToPx(context, 5f);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        params.leftMargin = margin;
        params.rightMargin = margin;
        imageView.setLayoutParams(params);

        return new MediaViewHolder(imageView);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindMedia((MediaViewHolder) holder, position, (NewsMedia) item);
    }

    protected void bindMedia(MediaViewHolder holder, int position, NewsMedia media) {
        ImageLoader.getInstance().displayImage(media.iconUrl, holder.imageView, ImageOptions.getThumbnailOptions());
        // Clicks report the NewsMedia itself to the ClickListener set on the adapter.
        bindClickListener(holder, media);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly rather than through getItem, so position must be a valid index.
        return ((NewsMedia) this.getItems().get(position)).mediaType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMediaHolder(parent, viewType);
    }

    public static class MediaViewHolder extends BaseRecyclerHolder {
        public ImageView imageView;

        public MediaViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
