/*
 * Shows a row whose first image is stretched across the screen for type-11 items, hiding the image
 * container and the source before the base bind runs.
 */
package com.belvalin.ui.newslist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceUtils;

public class SingleImageHolder extends NewsItemHolder {
    private static int imageMargin = -1;

    public SingleImageHolder(View itemView) {
        super(itemView);
        if (imageMargin == -1) {
            imageMargin = DeviceUtils.dpToPx(getContext(), 30.0F);
        }
    }

    private void setImageSize(ImageView imageView, ImageItem img) {
        if (img.width <= 0) {
            return;
        }
        int screenWidth = DeviceUtils.getScreenSize(getContext()).x - imageMargin;
        // Keeps the aspect ratio with integer math: a width of 990 and a 600x400 image give 990 *
        // 400 / 600 = 660; a width of zero or less returns earlier, which avoids dividing by zero.
        int ch = screenWidth * img.height / img.width;
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ch));
    }

    @Override
    public void bind(int position, NewsItem item) {
        // 展示大图
        if (item.type == 11 && item.images.size() > 0) {
            setImageSize(mainImage, (ImageItem) item.images.get(0));
            mImageContainer.setVisibility(View.GONE);
            sourceHidden = true;
        } else {
            // Reset because holders are reused across items.
            sourceHidden = false;
        }
        super.bind(position, item);
    }

    @Override
    protected boolean isLargeImage(ImageItem image) {
        return false;
    }
}
