package com.belvalin.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gallery built from plain URL strings, so each item is its own URL.
 */
public class UrlGalleryAdapter extends BaseImageAdapter {
	public UrlGalleryAdapter(Context context, NewsItem newsItem) {
		this(context, extractUrls(newsItem));
	}

	public UrlGalleryAdapter(Context context, List items) {
		super(context, items);
	}
	
	public static List extractUrls(NewsItem newsItem) {
		List urls = new ArrayList();
		// Thumbnails win over images whenever any exist, same as the pager adapter.
		List images = newsItem.thumbnails.size() > 0 ? newsItem.thumbnails : newsItem.images;
		for (Iterator i = images.iterator(); i.hasNext();) {
			ImageItem image = (ImageItem) i.next();
			urls.add(image.url);
		}
		return urls;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = items.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}

	@Override
	protected void bindHolder(ImageHolder holder, int position, Object item) {
		holder.itemView.setTag(item);
		super.loadImage(holder, position, (String) item);
	}

	@Override
	public Bitmap loadBitmap(int position) {
		// The page is found by its url tag, since the pager holds only the pages around the
		// current one; if it is not held, or no PhotoView is found, the image is reloaded through
		// the superclass.
		if (pager != null) {
			View view = pager.findViewWithTag(getItem(position));
			if (view != null) {
				uk.co.senab.photoview.PhotoView photoView = (uk.co.senab.photoview.PhotoView) view
						.findViewById(R.id.j4);
				// Returns only the visible, possibly zoomed, region rather than the full image.
				if (photoView != null)
					return photoView.getVisibleRectangleBitmap();
			}
		}
		return super.loadBitmap(position);
	}

	@Override
	public String getUrl(int position) {
		return (String) getItem(position);
	}

	public void removeItem(int position) {
		// The list is edited in place, so the change is seen by whoever else holds it.
		items.remove(position);
		notifyDataSetChanged();

	}

}
