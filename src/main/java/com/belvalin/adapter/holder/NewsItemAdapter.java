/*
 * Displays news items as rows whose holders come from ListItemHolderPool instead of from reused
 * views. getView takes a holder from the pool, copies the pinned item's channel and tag name onto
 * the item when one is set, and binds the title, cover image and click handling through bindNews.
 * Cover images load through ImageLoader with a listener that holds the view weakly. A placeholder
 * replaces every cover when the network monitor reports mobile data and the large image option is
 * on. The title colours are static, shared by all instances and set once.
 */
package com.belvalin.adapter.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.adapter.ItemAdapter;
import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.utils.FontSizeHelper;
import com.belvalin.widgets.image.TopCropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class NewsItemAdapter extends ItemAdapter
{
    /**
     * -1 means not yet set; the first constructor call sets both colours.
     */
    public static int textColor = -1;
    public static int hintColor = -1;
    protected NetworkChangeMonitor settings;
    private AdapterView.OnItemClickListener itemClickListener;
    private NewsItem pinnedItem;
    
    public NewsItemAdapter(){
        // The object returned by the push manager getter serves as the network monitor for the
        // mobile check.
        settings = BelvaLinApp.getInstance().getPushManager();
        
        if (textColor == -1)
        {
            textColor = Color.parseColor("#222222");
            hintColor = Color.parseColor("#999999");
        }
    }
    
    private void setHintColor(TextView title)
    {
        if (title != null)
        {
            title.setTextColor(hintColor);
        }
    }
    
    /**
     * True only when on mobile data and the large image option is set; in that case every cover
     * shows the je placeholder.
     */
    private boolean shouldHideImages()
    {
        return settings.isMobile() && AppConfig.getInstance().isImageSizeLarge();
    }
    
    protected ListItemHolder createNewsHolder(ViewGroup parent, NewsItem item){
        return null;
    }
    
    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, Object item)
    {
        return createNewsHolder(parent, (NewsItem)item);
    }
    
    public void setItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }
    
    protected void bindNews(final ListItemHolder holder, final int position, NewsItem item)
    {   
        // Each bind resets the title to textColor, so the hint colour set by a tap lasts only
        // until the row is bound again.
        holder.titleView.setTextColor(textColor);
        
        // Video rows show getContent() and leave the icon as it is; other rows hide the icon and
        // show the title.
        if (item.isVideo())
        {
            holder.titleView.setText(item.getContent());
        }
        else
        {
            holder.iconView.setVisibility(View.GONE);
            holder.titleView.setText(item.title);
        }
        
        FontSizeHelper.getInstance().applyTextSize(holder.titleView);
        TopCropImageView imageView = holder.coverImage;
        if(shouldHideImages()) {
            imageView.setImageResource(R.drawable.je);
        } else if (item.images != null && item.images.size() > 0){
            loadImage(((ImageItem)item.images.get(0)).thumbnail.url, imageView);
        } else if (item.thumbnails != null && item.thumbnails.size() > 0){
            loadImage(((ImageItem)item.thumbnails.get(0)).thumbnail.url, imageView);
        } else {
            imageView.setImageResource(R.drawable.je);
        }
        
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (itemClickListener != null)
                {
                    // The listener gets a null AdapterView and an id of 0, so it can rely only on
                    // the view and the position.
                    itemClickListener.onItemClick(null, v, position, 0); 
                }
                // Runs after the callback and switches this row's title to hintColor.
                setHintColor(holder.titleView);
            }
        });
    } 
    
    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, Object item)
    {
        bindNews((ListItemHolder)holder, position, (NewsItem)item);
    }
    
    public void setPinnedItem(NewsItem pinnedItem) {
        this.pinnedItem = pinnedItem;
    }
    
    protected void loadImage(String imageUrl, ImageView image) {
        try {
            // On OutOfMemoryError the loader's memory cache is cleared, and the view keeps
            // whatever it showed before.
            ImageLoader.getInstance().displayImage(imageUrl, image, createImageOptions(), new WeakImageLoadingListener(image));
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
    
    protected DisplayImageOptions createImageOptions() {
        return ImageOptions.nextFadeOptions();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused. Each call takes a holder from the pool, or a fresh one when
        // the pool is empty, and putting holders back is left to callers of recycle.
        ListItemHolder holder = ListItemHolderPool.getInstance().obtain(position, parent);
        NewsItem item = (NewsItem)getItem(position);
        // The pinned item's channel and tag name overwrite the fields of the stored item itself,
        // not of a copy.
        if(pinnedItem != null){
            item.channel = pinnedItem.channel;
            item.tagName = pinnedItem.tagName;
        }
        
        bindNews(holder, position, item);
        
        return holder.itemView;
    }
    
    /**
     * Keeps only a weak reference to the target view, so a pending load does not keep that view
     * alive.
     */
    private static class WeakImageLoadingListener implements ImageLoadingListener {
        WeakReference viewRef;

        public WeakImageLoadingListener(ImageView coverImage) {
            viewRef = new WeakReference(coverImage);
        }
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The bitmap is set only if the view still exists; the other callbacks do nothing.
            if(viewRef.get() != null) {
                ((ImageView)viewRef.get()).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
