/*
 * Adds a multi-image grid to the base news row, feeding it the item's full images when its type is
 * 2 and its thumbnails otherwise.
 */
package com.belvalin.ui.newslist.holder;

import android.view.View;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.widgets.image.MultiImageView;

import java.util.List;

public class ImageGridHolder extends NewsItemHolder {
    public MultiImageView imageGrid = (MultiImageView) findChildView(R.id.pa);

    public ImageGridHolder(View itemView) {
        super(itemView);
    }

    private List selectImages(NewsItem newsItem) {
        return 2 == newsItem.type ? newsItem.images
                : newsItem.thumbnails;
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        List images = selectImages(item);
        // With fewer pictures than the grid's style needs, for example two for a style of three,
        // the grid keeps whatever it showed before.
        if (imageGrid != null && images.size() >= imageGrid.getImageStyle()) {
            imageGrid.setImageItems(images);
        }
    }

    @Override
    protected ImageItem showTip(NewsItem item) {
        return new ImageItem();
    }
}
