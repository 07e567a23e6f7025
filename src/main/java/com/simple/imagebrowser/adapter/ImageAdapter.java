package com.simple.imagebrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.imagebrowser.R2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager adapter whose page object is the page's root view. Subclasses fill each page in
 * bindHolder; items are kept in a private copy of the list given to the constructor.
 */
public abstract class ImageAdapter extends PagerAdapter {

    /**
     * Items
     */
    protected final List items = new ArrayList();
    /**
     * The same list as items, under the name the gallery adapter reads it by.
     */
    protected final List images = items;
    /**
     * Context
     */
    protected Context context = null;

    /**
     * LayoutInflater
     */
    protected LayoutInflater inflater;

    /**
     * The pager the pages are added to, known once the first page is instantiated.
     */
    protected ViewGroup pager;
    private Bitmap placeholderBitmap;
    private PhotoViewAttacher.OnViewTapListener tapListener;

    /**
     * Constructor
     */
    public ImageAdapter(Context context, List items) {
        this.context = context;
        // A null or empty list leaves the adapter with no pages. Later changes to the caller's
        // list do not reach this copy.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(this.context);
    }

    protected View inflateView(ViewGroup container, int layoutResId) {
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * A page counts as loaded once its image is in the image loader's disk cache.
     */
    public boolean isLoaded(int position) {
        String url = getUrl(position);
        // Positions without a url, such as non-String items or positions out of range, never count
        // as loaded.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists();
    }

    /**
     * The url of the image on the given page, used to name a saved copy.
     */
    public String getUrl(int position) {
        Object item = getItem(position);
        // Only String items carry a url. Any other item gives null here, so isLoaded is false and
        // loadBitmap is null unless a subclass overrides this.
        return item instanceof String ? (String) item : null;
    }

    /**
     * The bitmap of the given page, for saving.
     */
    public Bitmap loadBitmap(int position) {
        String url = getUrl(position);
        // loadImageSync blocks the calling thread until the bitmap is loaded or fails.
        return TextUtils.isEmpty(url) ? null : ImageLoader.getInstance().loadImageSync(url);
    }

    public boolean isGif(int position) {
        return false;
    }

    /**
     * Fetches the original file of the given page; adapters that keep files override it.
     */
    public void prefetch(int position, int type) {
    }

    public void onPageSelected(int page, int sumPage) {

    }

    public boolean isItemZoomable(int position) {
        return false;
    }

    /**
     * Builds a page: creates its holder, binds it and adds it to the pager.
     */
    public ImageHolder createPage(ViewGroup container, int position) {
        return createViewHolder(container, position);
    }

    protected ImageHolder createViewHolder(ViewGroup container, int position) {
        ImageHolder holder = newHolder(container, position);
        // Only PhotoView pages get the tap listener. It is read when a page is built, so
        // setTapListener has no effect on pages that already exist.
        if (holder.photoView != null) {
            holder.photoView.setOnViewTapListener(tapListener);
        }
        bindHolder(holder, position, getItem(position));
        // The page is bound before it is attached to the container.
        container.addView(holder.itemView);
        return holder;
    }

    protected abstract void bindHolder(ImageHolder holder, int position, Object item);

    public View createView(ViewGroup container, int position) {
        return inflateView(container, R2.layout.image_item);
    }

    public ImageHolder newHolder(ViewGroup container, int position) {
        return new ImageHolder(createView(container, position));
    }

    /**
     * Called with each bitmap a page has finished loading.
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
    }

    public Object getItem(int position) {
        // A position out of range gives null rather than throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public Bitmap getPlaceholderBitmap(int position) {
        // Every position shares the same placeholder.
        return placeholderBitmap;
    }

    public void setPlaceholderBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.pager = container;
        ImageHolder holder = createPage(container, position);
        // This view is what isViewFromObject compares against and what destroyItem removes.
        return holder.itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setTapListener(PhotoViewAttacher.OnViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public static class ImageHolder {

        public View itemView;

        public View root;

        public ImageView imageView;

        public PhotoView photoView;

        public ProgressBar progressBar;

        public ImageHolder(View itemView) {
            this.itemView = itemView;
            this.root = itemView;
            // Fields stay null when the layout lacks the view or its type differs. A PhotoView is
            // also an ImageView, so both fields then point to the same view.
            View imageView = itemView.findViewById(R2.id.imageView);
            if (imageView instanceof ImageView) {
                this.imageView = (ImageView) imageView;
            }
            if (imageView instanceof PhotoView) {
                photoView = (PhotoView) imageView;
            }
            View progress = itemView.findViewById(R2.id.progressBar);
            if (progress instanceof ProgressBar) {
                progressBar = (ProgressBar) progress;
            }
        }

    }

}
