/*
 * A ViewPager adapter for the images of one NewsItem. It uses the item's thumbnails list when that
 * is non-empty and its images otherwise. Static pages load straight into a PhotoView. GIF pages
 * first show the thumbnail in a GifImageView sized to fit, while a DownloadTask fetches the full
 * file (disk cache first) and plays it. Unfinished GIF tasks are kept in tasks, so prefetch can
 * attach a save request and type to a download already running instead of starting a second one.
 * loadedPositions records the pages whose loader call completed, and isLoaded reads it.
 */
package com.belvalin.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvalin.media.AspectSizer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.decoder.GifImageView;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.adapter.ImageAdapter;
import com.dalriro.task.DownloadTask;
import com.dalriro.util.IoUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends ImageAdapter {
    /**
     * Static, so each new adapter overwrites these for every instance. The constructor sets them
     * to the screen width minus 30dp and a 300dp height cap; they bound resizeView.
     */
    private static int screenWidth;
    private static int maxHeight;

    /**
     * One listener per page load. The holder is held weakly, so a pending load does not keep a
     * discarded page reachable.
     */
    class ImageLoadListener implements ImageLoadingListener {

        WeakReference holderRef;
        boolean isGif;
        int position;

        public ImageLoadListener(PhotoViewHolder holder, boolean isGif, int pos) {
            holderRef = new WeakReference(holder);
            this.isGif = isGif;
            position = pos;
        }

        /**
         * On GIF pages the bar stays visible here; the GIF download task hides it in
         * onPostExecute.
         */
        private void hideProgress(boolean isGif, PhotoViewHolder holder) {
            if (!isGif && holderRef.get() != null)
                holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            hideProgress(isGif, (PhotoViewHolder) holderRef.get());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Nothing is updated once the holder has been collected.
            if (holderRef.get() == null)
                return;
            if (isGif && ((PhotoViewHolder) holderRef.get()).gifView != null) {
                ((PhotoViewHolder) holderRef.get()).gifView.setImageBitmap(loadedImage);
            } else if (((PhotoViewHolder) holderRef.get()).photoView != null) {

                ((PhotoViewHolder) holderRef.get()).photoView.setImageBitmap(loadedImage);
                if (((PhotoViewHolder) holderRef.get()).progressBar != null)
                    ((PhotoViewHolder) holderRef.get()).progressBar.setVisibility(View.GONE);

            }
            // Reached from either branch, so a GIF page counts as loaded as soon as its thumbnail
            // is shown.
            loadedPositions.put(position, true);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (holderRef.get() == null)
                return;
            hideProgress(isGif, (PhotoViewHolder) holderRef.get());
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (holderRef.get() == null)
                return;
            ((PhotoViewHolder) holderRef.get()).progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up both the GIF and the photo view. On a layout that lacks one, findViewById returns
     * null and that field stays null, which onLoadingComplete checks.
     */
    public static class PhotoViewHolder extends ImageHolder {
        public View itemView;
        public GifImageView gifView;
        public PhotoView photoView;
        public ProgressBar progressBar;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            View root = itemView.findViewById(R.id.nl);
            gifView = (GifImageView) (itemView.findViewById(R.id.ms));
            photoView = (PhotoView) root;
            progressBar = (ProgressBar) itemView.findViewById(R.id.mt);
        }

    }

    /**
     * tasks holds the GIF downloads started by bindPage that have not finished. saveTypes maps
     * such a task to the save type prefetch asked for.
     */
    private List tasks = new ArrayList();
    private Map saveTypes = new HashMap();
    private List imageItems;
    private LayoutInflater inflater;
    private PhotoViewAttacher.OnViewTapListener tapListener;
    private SparseBooleanArray loadedPositions = new SparseBooleanArray();

    /**
     * Passes null items to the superclass; this adapter keeps its own imageItems list.
     */
    public PhotoPagerAdapter(Context context, NewsItem newsItem) {

        super(context, null);
        setItems(newsItem);
        screenWidth = DeviceUtils.getScreenSize(context).x - DeviceUtils.dpToPx(context, 30.0F);
        maxHeight = DeviceUtils.dpToPx(context, 300.0F);
        inflater = LayoutInflater.from(context);
    }

    private void bindPage(final PhotoViewHolder holder,final int position) {

        boolean isGif = isGif(position);


        if (isOutOfRange(position))
            return;

        final ImageItem image = (ImageItem) imageItems.get(position);


        // A GIF page shows its thumbnail (empty URL when there is none) while the full file
        // downloads.
        if (isGif) {
            resizeView(image, holder.gifView);
            String imageUrl = image.thumbnail != null ? image.thumbnail.url : "";
            loadImage(holder, imageUrl, isGif, position);
            DownloadTask task  = new DownloadTask(image.url, 2) {
                @Override
                protected File doInBackground(Void... arg0) {
                    // Prefer the file already in the image loader's disk cache
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null && file.exists())
                        return file;
                    return super.doInBackground(arg0);
                }

                @Override
                protected void onPostExecute(File file) {
                    tasks.remove(this);
                    // Removed from both collections first, so findTaskAt never matches a finished
                    // task and its save type does not linger.
                    Integer saveType = (Integer) saveTypes.remove(this);
                    // Hidden even when the download failed.
                    holder.progressBar.setVisibility(View.GONE);
                    if (file == null || !file.exists())
                        return;
                    byte[] buf = IoUtils.readFileBytes(file);
                    if (buf != null && buf.length > 0) {
                        // If prefetch asked to save this image mid-download, a separate
                        // downloadFile saves it with the recorded type, or 2 when none was
                        // recorded. The flag is cleared, so this happens once per task.
                        if (saveRequested && !TextUtils.isEmpty(url)) {
                            saveRequested = false;
                            downloadFile(url, saveType != null ? saveType : 2);
                        }
                        holder.gifView.setBytes(buf);
                        holder.gifView.start();
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // Kept so findTaskAt can match later requests for the same URL; tasks are removed
            // when they finish.
            tasks.add(task);
            // The GIF view has no PhotoView tap handling, so taps on the whole page are forwarded
            // to tapListener with coordinates 0, 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (tapListener != null)
                        tapListener.onViewTap(holder.itemView, 0, 0);
                }
            });

        } else {
            loadImage(holder, ((ImageItem) imageItems.get(position)).url, isGif, position);
            holder.photoView.setOnViewTapListener(tapListener);
        }
    }

    private void loadImage(PhotoViewHolder holder, String url, boolean isGif, int pos) {
        ImageView imageView = isGif ? holder.gifView : holder.photoView;
        DisplayImageOptions options = ImageOptions.nextFadeOptions();
        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadListener(holder, isGif, pos));
    }

    /**
     * Sets the view's layout size to the width and height that AspectSizer.fitSize returns for the
     * image within screenWidth by maxHeight. The view must sit in a RelativeLayout, or the cast
     * throws.
     */
    private void resizeView(ImageItem image, ImageView v) {
        int[] size = AspectSizer.fitSize(image.width, image.height, screenWidth, maxHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = size[0];
        params.height = size[1];
        v.setLayoutParams(params);
    }






    /**
     * Left empty because addPage binds pages through bindPage.
     */
    @Override
    protected void bindHolder(ImageHolder holder, int position, Object item) {

    }

    /**
     * The message is the string resource followed by the saved file's absolute path.
     */
    private void showSavedToast(File file) {
        String str = context.getResources().getString(R.string.ip) + file.getAbsolutePath();
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Not added to tasks, so findTaskAt never matches it. The toast appears only when the file
     * exists.
     */
    private void downloadFile(String url, int type) {
        DownloadTask task  = new DownloadTask(url, type) {
            @Override
            protected void onPostExecute(File file) {
                if (file != null && file.exists()) {

                    showSavedToast(file);
                }

            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }



    /**
     * True for a null or empty list or a position at or past the end. With 3 items, position 3 is
     * out of range.
     */
    private boolean isOutOfRange(int position) {
        return imageItems == null || imageItems.size() <= 0 || position >= imageItems.size();
    }

    /**
     * Finds an unfinished task whose URL equals the item's URL and sets its saveRequested as a
     * side effect, so calling this also requests a save.
     */
    private DownloadTask findTaskAt(int position) {
        DownloadTask task = null;
        if (!isOutOfRange(position)) {
            for (int index = 0; index < tasks.size(); index ++)
                if (((DownloadTask)tasks.get(index)).getUrl().equals(((ImageItem)imageItems.get(position)).url) && ((DownloadTask)tasks.get(index)).getStatus() != AsyncTask.Status.FINISHED)
                {
                    ((DownloadTask)tasks.get(index)).saveRequested = true;
                    task = (DownloadTask) tasks.get(index);
                    break;
                }
        }

        return task;
    }

    /**
     * Loads synchronously on the calling thread.
     */
    @Override
    public Bitmap loadBitmap(int position) {
        if (isOutOfRange(position))
            return null;
        return ImageLoader.getInstance().loadImageSync(((ImageItem) imageItems.get(position)).url);
    }

    @Override
    public View createView(ViewGroup container, int position) {
        // The layout follows the GIF flag of the position; PhotoViewHolder finds its views in
        // either one.
        int layoutId = isGif(position) ? R.layout.cv : R.layout.d4;
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Empties imageItems in place and forgets which pages loaded.
     */
    public void clearItems() {
        imageItems.clear();
        notifyDataSetChanged();
        loadedPositions.clear();
    }

    /**
     * With a GIF download already running for this URL, only the type is recorded and
     * onPostExecute saves with it. Otherwise a fresh download starts, which shows a toast on
     * success.
     */
    @Override
    public void prefetch(int position, int type) {
        DownloadTask pending = findTaskAt(position);
        if (pending != null)
            saveTypes.put(pending, type);
        else if (imageItems != null && imageItems.size() > 0 && position < imageItems.size())
            downloadFile(((ImageItem) imageItems.get(position)).url, type);

    }

    /**
     * Copied into a new list, so clearItems does not empty the NewsItem's own lists.
     */
    public void setItems(NewsItem item) {
        imageItems = item.thumbnails.size() > 0 ? new ArrayList(item.thumbnails) : new ArrayList(item.images);
    }

    @Override
    public void setTapListener(PhotoViewAttacher.OnViewTapListener listenr) {
        this.tapListener = listenr;
    }

    public PhotoViewHolder createHolder(ViewGroup container, int position) {
        View view = createView(container, position);
        return new PhotoViewHolder(view);
    }

    @Override
    public String getUrl(int position) {
        return isOutOfRange(position) ? "" : ((ImageItem)imageItems.get(position)).url;
    }

    /**
     * The view is attached to the container before binding starts its loads.
     */
    public PhotoViewHolder addPage(ViewGroup container, int position) {
        PhotoViewHolder holder = createHolder(container, position);
        container.addView(holder.itemView);
        bindPage(holder, position);
        return holder;
    }

    @Override
    public boolean isGif(int position) {
        return isOutOfRange(position)? false : ((ImageItem) imageItems.get(position)).isGif();
    }

    @Override
    public ImageHolder createPage(ViewGroup parent, int position) {
        return addPage(parent, position);
    }

    /**
     * SparseBooleanArray.get returns false for positions never recorded.
     */
    @Override
    public boolean isLoaded(int position) {
        return loadedPositions.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public ImageHolder newHolder(ViewGroup container, int position) {
        return createHolder(container, position);
    }

    @Override
    public int getCount() {
        return imageItems.size();
    }

    /**
     * Returns the object's index in imageItems, or POSITION_NONE when it is absent or the list is
     * empty.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = imageItems != null && imageItems.size() > 0 ? imageItems.indexOf(object) : -1;
        return index == -1 ? POSITION_NONE : index;
    }

    /**
     * The page's root view is the key object, and isViewFromObject matches it with equals.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position).itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
