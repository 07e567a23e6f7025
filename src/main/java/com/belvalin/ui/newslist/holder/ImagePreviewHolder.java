/*
 * Shows a picture news item as one sized image, with a GIF badge that appears once a GIF has
 * loaded. Tapping the image opens a GIF dialog or an image browser, starting a ReadRecorder when
 * the preview opens and finishing it through the shared dismiss listener when the dialog closes.
 * bind replaces the base flow instead of calling it: it sets the title, stores the item and
 * position, loads the image and binds the card helper.
 */
package com.belvalin.ui.newslist.holder;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.GifPreviewDialog;
import com.belvalin.listener.ClickListener;
import com.belvalin.listener.ImageLoadCallback;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.FadeInDisplayer;
import com.belvalin.sync.ReadRecorder;
import com.belvalin.ui.newslist.imagesize.ImageSizeCalculator;
import com.belvalin.photo.adapter.UrlGalleryAdapter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.SpannableHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.ImageBrowserDialog;

/**
 * 类描述：图片类型新闻
 */
public class ImagePreviewHolder extends NewsItemHolder {

    public ImageView mSingleImage;
    private static DisplayImageOptions sImageOptions;
    private int mPosition;
    /**
     * Filled once from DeviceUtils.getDensityDpi and shared by all instances, with -1 marking it
     * unset; isLargeImage compares image widths against it.
     */
    private static int sScreenWidth = -1;
    /**
     * Created fresh on each preview open and read by mDismissListener, so it always belongs to the
     * most recent preview.
     */
    private ReadRecorder mViewTracker;

    DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mViewTracker != null) {
                mViewTracker.finishRecord(1.0f, "photo");
            }
        }
    };


    public ImagePreviewHolder(View itemView) {
        super(itemView);
        // Replaces the view the base constructor assigned to mainImage, so every loadImage call
        // made through mainImage targets this layout's image.
        mainImage = (ImageView) findChildView(R.id.pj);
        mSingleImage = (ImageView) findChildView(R.id.pk);
        if (sScreenWidth < 0) {
            sScreenWidth = DeviceUtils.getDensityDpi(getContext());
        }
    }

    private void fitImageView(ImageView imageView, ImageItem image) {
        // An unknown width leaves the layout params as they are.
        if (image.width <= 0) {
            return;
        }
        Point point = ImageSizeCalculator.getInstance().computeImageSize(getContext(), image);
        // The cast requires the image's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        imageView.setLayoutParams(lp);
    }

    private void hideImageIfEmpty(ImageItem image) {
        // Rows are reused, so a non-GIF bind must hide a badge left over from an earlier GIF; for
        // a GIF the badge is left as is until mLoadingListener shows it after the load.
        if (!image.isGif()) {
            mSingleImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected DisplayImageOptions getDisplayOptions() {
        // Built on first use and then shared by every instance, with the placeholder shown both
        // while loading and on failure.
        if (sImageOptions == null) {
            sImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .showImageOnLoading(getPlaceholderRes())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(getPlaceholderRes())
                    .displayer(new FadeInDisplayer(600))
                    .build();
        }
        return sImageOptions;
    }

    @Override
    protected int getPlaceholderRes() {
        return R.drawable.v;
    }

    @Override
    public void bind(int position, NewsItem newsItem) {
        titleView.setText(SpannableHelper.getInstance().preprocess(
                newsItem.getContent()));
        mPosition = position;
        this.newsItem = newsItem;
        bindImage(newsItem);
        if (cardHelper == null) {
            cardHelper = createHelper();
        }
        cardHelper.bindItem(newsItem, position);
    }

    private void bindImage(NewsItem item) {
        //list中图类型新闻默认显示第一张图片
        if (item.images.size() > 0) {
            // Uses the base image choice, so this may be the thumbnail of the first image rather
            // than the image itself.
            ImageItem image = showTip(item);
            mainImage.setVisibility(View.VISIBLE);
            hideImageIfEmpty(image);
            fitImageView(mainImage, image);
            // Only GIFs get the listener that reveals the badge.
            loadImage(image.url, mainImage, image.isGif() ? mLoadingListener : null);
        } else {
            mainImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindClick(final NewsItem item, final ClickListener clickListener) {
        //图片新闻
        if (item.images.size() > 0) {
            mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPreview(item);
                }
            });
        }

    }

    private void openPreview(NewsItem item) {
        // The GIF check uses the full first image, not the one bindImage chose.
        ImageItem image = (ImageItem) item.images.get(0);
        mViewTracker = new ReadRecorder(newsItem, mPosition);
        mViewTracker.setStartTime(System.currentTimeMillis());
        if (image.isGif()) {
            showImageDialog(image);
        } else {
            openImageBrowser(item);
        }
        cardHelper.reportClick(item);
    }

    private void openImageBrowser(NewsItem item) {
        ImageBrowserDialog imagePreviewDialog = new ImageBrowserDialog(getContext(), 0);
        // This rewrites the item itself, so its thumbnails stay equal to its images after the
        // browser closes.
        item.thumbnails = item.images;
        UrlGalleryAdapter imageAdapter = new UrlGalleryAdapter(getContext(), item);
        imagePreviewDialog.setAdapter(imageAdapter);
        imagePreviewDialog.setOnDismissListener(mDismissListener);
        imagePreviewDialog.show();
    }

    private void showImageDialog(ImageItem image) {
        GifPreviewDialog imagePreviewDialog = new GifPreviewDialog(getContext());
        imagePreviewDialog.setCanceledOnTouchOutside(true);
        imagePreviewDialog.setImage(image);
        imagePreviewDialog.setOnDismissListener(mDismissListener);
        imagePreviewDialog.show();
    }


    /**
     * Fires only for loads started with it, which bindImage does just for GIFs.
     */
    ImageLoadingListener mLoadingListener = new ImageLoadCallback() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mSingleImage.setImageResource(R.drawable.q);
            mSingleImage.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected boolean isLargeImage(ImageItem image) {
        // Can only narrow the base answer: an image counts as large only if it is also narrower
        // than sScreenWidth.
        return super.isLargeImage(image) && image.width < sScreenWidth;
    }
}
