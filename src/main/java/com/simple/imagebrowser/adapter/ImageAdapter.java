package com.simple.imagebrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.simple.imagebrowser.R2;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class ImageAdapter extends PagerAdapter {

    /**
     * Items
     */
    protected final List items = new ArrayList();
    /**
     * Context
     */
    protected Context context = null;

    /**
     * LayoutInflater
     */
    protected LayoutInflater inflater;

    protected ViewGroup container;
    private Bitmap placeholderBitmap;
    private PhotoViewAttacher.OnViewTapListener tapListener;

    /**
     * Constructor
     */
    public ImageAdapter(Context context, List items) {
        this.context = context;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(this.context);
    }

    protected View inflate(ViewGroup container, int layoutResId) {
        return inflater.inflate(layoutResId, container, false);
    }

    public boolean isItemLoaded(int position) {
        return false;
    }

    public abstract String getImageUrl(int position);

    public void onPageSelected(int page, int sumPage) {

    }

    public boolean isItemZoomable(int position) {
        return false;
    }

    protected ViewHolder createItem(ViewGroup container, int position) {
        ViewHolder holder = newItemHolder(container, position);
        holder.photoView.setOnViewTapListener(tapListener);
        bindItem(holder, position, getItem(position));
        container.addView(holder.itemView);
        return holder;
    }

    protected abstract void bindItem(ViewHolder holder, int position, Object item);

    protected ViewHolder newItemHolder(ViewGroup container, int position) {
        View itemView = inflate(container, R2.layout.image_item);
        return new ViewHolder(itemView);
    }

    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public Bitmap getPlaceholderBitmap(int position) {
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
        this.container = container;
        ViewHolder holder = createItem(container, position);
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

    public static class ViewHolder {

        public View itemView;

        public PhotoView photoView;

        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            View imageView = itemView.findViewById(R2.id.imageView);
            if (imageView != null) {
                photoView = (PhotoView) imageView;
                progressBar = (ProgressBar) itemView.findViewById(R2.id.progressBar);
            }
        }

    }

}
