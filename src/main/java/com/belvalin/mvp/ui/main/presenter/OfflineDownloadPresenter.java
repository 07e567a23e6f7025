/*
 * Drives offline downloading of news for a set of channels. A click or an explicit list is
 * checked, optionally confirmed through a dialog, and handed to an inner AsyncTask on a shared
 * two-thread pool. The task first loads each channel's article list and blocks until every channel
 * callback has answered. It then fetches each article's detail and preloads its images, counting
 * two progress units per article and one per distinct image. Percentages reach the registered
 * ProgressListener on the main thread; near the end, the fetched articles are inserted in the
 * background, their count reaches the presenter through a popup listener, and the offline flag is
 * set.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.OfflineEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.ChoiceDialog;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.listener.ImageLoadCallback;
import com.belvalin.listener.PopupListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.network2.NetworkManager;
import com.belvalin.offline.ChannelRecommender;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineDownloadPresenter extends BasePresenter {

    /**
     * Published in place of a percentage when there is nothing to download, or when a run ends
     * without any article to save; 0 and 100 are ordinary values.
     */
    public static final int INVALID_PROGRESS = -1;
    public static final String FROM_RIGHT_TOP = "right_top";
    public static final String FROM_DIALOG = "dialog";

    /**
     * Static, so every presenter and task share one main-thread queue; the task constructor clears
     * all of it before a new run.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /// 多线程
    private static ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * The most recent task; it is replaced on each start, and the cancel methods act on it only
     * while it is not yet cancelled.
     */
    private DownloadTask downloadTask;
    private ProgressListener progressListener = null;
    private NetworkChangeMonitor networkMonitor = BelvaLinApp.getInstance().getPushManager();
    /**
     * Number of articles saved by the last flush, set through downloadListener and reset to 0 by
     * each click and each start.
     */
    private int downloadCount = 0;
    ChannelRecommender channelRecommender = new ChannelRecommender();

    /**
     * Called on the main thread by the task's flush with the saved-article count; a count of 0 or
     * less leaves the value that callers already reset.
     */
    PopupListener downloadListener = new PopupListener<Integer>() {
        @Override
        public void handle(ApiError error, Integer data) {
            if (data > 0) {
                downloadCount = data;
            }
        }
    };


    /**
     * Precondition: list holds ChannelItem objects and is non-empty, as submitDownloadNews checks.
     * The offline flag is cleared here and set again only by the task's finishDownload.
     */
    private void startDownload(List list, String from) {
        downloadCount = 0;
        ((MainView) getView()).showLoading();

        OfflineStorage.getInstance().saveDownloadedChannels(getContext(), list);
        NetworkManager.getInstance().setOffline(false);

        // AsyncTask calls onProgressUpdate on the main thread, so forwarding the first value to
        // notifyProgress delivers each percentage to the listener on that thread.
        downloadTask = new DownloadTask(getContext(), downloadListener) {
            protected void publishUpdate(Integer... values) {
                notifyProgress(values[0]);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onProgressUpdate(Object[] values) {
                publishUpdate((Integer[]) values);
            }
        };

        // The list is passed as the only parameter, which downloadInBackground reads as
        // channels[0]; the same two-thread pool later runs the flush's database insert.
        downloadTask.executeOnExecutor(executor, new List[]{list});

        logDownloadStart(list, from);
    }

    // 记录log
    private void logDownloadStart(List list, String from) {
        // Example: with three channels and a page size of 20, the keys are cates-0 to cates-2,
        // cate_count is 3, per_count is 20 and count is 60, the expected number of articles.
        Map<String, String> eventParams = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            eventParams.put("cates-" + i,
                    ((ChannelItem) list.get(i)).name);
        }
        eventParams.put("cate_count", String.valueOf(list.size()));
        eventParams.put("per_count", String.valueOf(ApiEndpoints.pageSize));
        eventParams.put("count", String.valueOf(ApiEndpoints.pageSize * list.size()));
        eventParams.put("from", from);
        // 监听用户点击之后，订阅下载的分类数
        FlurryAgent.logEvent("offlineDownload", eventParams);
        AnalyticsEvents.logOfflineDownloadStart(ApiEndpoints.pageSize * list.size());
    }

    /**
     * Only the positive button starts the download; the dialog-shown event is logged whether or
     * not the user accepts.
     */
    private void confirmDownload(final List items, final String from) {
        ChoiceDialog choiceDialog = new ChoiceDialog(getContext());
        choiceDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(items, from);
                FlurryAgent.logEvent("offline_net_dialog_ok");
            }
        });
        choiceDialog.show();
        logDialogShow(from);
    }

    private void refreshView() {
        ((MainView) getView()).hideLoading();
    }

    /**
     * Cuts off outstanding offline requests through NetworkManager and purges the app's executor;
     * the callers cancel the AsyncTask itself.
     */
    private void stopDownload() {
        NetworkManager.getInstance().cancelOfflineRequests();
        BelvaLinApp.getInstance().purgeExecutor();
    }

    void logDialogShow(String from) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("from", from);
        FlurryAgent.logEvent("offline_net_dialog", eventParams);
    }

    void notifyProgress(int value) {
        if (progressListener != null) {
            progressListener.onProgress(value);
        }
    }

    /**
     * Maps a channel key to its display name among ChannelManager's other channels; a key with no
     * match is returned unchanged.
     */
    public static String getCategoryNameFromKeyword(String keyword) {
        List<ChannelItem> list = ChannelManager.getInstance().getOtherChannels();
        for (ChannelItem item : list) {
            if (item.key.equals(keyword)) {
                keyword = item.name;
                break;
            }
        }
        return keyword;
    }

    /**
     * 取消正在下载
     */
    public void cancelDownload() {
        // Flushes first so articles already fetched are still inserted and counted, then cancels
        // with interruption, which also ends the wait in awaitAll; once the task is cancelled,
        // further calls do nothing.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.flushPending();
            downloadTask.cancel(true);
            stopDownload();
        }
    }

    public void cancelDownloadAndReset() {
        // Same as cancelDownload but without flushing, so articles fetched so far are dropped; it
        // runs before a new submission replaces the task.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
            stopDownload();
        }
    }

    /**
     * Three outcomes: with the offline flag set by a finished download it shows the offline view,
     * with a connection it downloads the recommended channels, and otherwise it only shows a
     * toast.
     */
    public void clickDownloadBtn() {
        downloadCount = 0;
        if (NetworkManager.getInstance().isOffline()) {
            refreshView();
            ((MainView) getView()).showOfflineView();

            FlurryAgent.logEvent("offline_show");
            NewsPreloader.getInstance().add(OfflineEvents.showOffline());
            AnalyticsEvents.logOfflineShow();
        } else {
            if (DeviceUtils.isNetworkConnected(getContext())) {

                // An empty recommendation makes submitDownloadNews do nothing, though the click is
                // still logged.
                List list = new ArrayList(channelRecommender.getRecommendedChannels(getContext()));
                submitDownloadNews(list, FROM_RIGHT_TOP);

                FlurryAgent.logEvent("click_offline_btn");
                NewsPreloader.getInstance().add(OfflineEvents.quickOffline(list));
                AnalyticsEvents.logOfflineClickButton();
            } else {
                ToastUtils.showShortToast(getContext(), R.string.eu);
            }
        }
    }

    @Override
    public void detach() {
        // Cancelling here flushes pending articles, so detaching mid-download still saves what was
        // fetched.
        super.detach();
        cancelDownload();
        downloadListener = null;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * The cancel still flushes fetched articles before OfflineStorage resets its stored state.
     */
    public void resetDownLoad() {
        cancelDownload();
        OfflineStorage.getInstance().reset(getContext());
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Null or empty lists are ignored. Any running task is cancelled without saving; the download
     * then starts directly when the monitor reports online, and otherwise only after the user
     * confirms the dialog.
     */
    public void submitDownloadNews(List list, String from) {
        if (!CollectionUtils.isNullOrEmpty(list)) {
            cancelDownloadAndReset();
            if (!networkMonitor.isOnline()) {
                confirmDownload(list, from);
            } else {
                startDownload(list, from);
            }
        }
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }


    /**
     * 下载任务
     */
    class DownloadTask extends AsyncTask {
        private Context context;
        private PopupListener listener;
        private ArticleLoader articleLoader = ApiFactory.createArticleLoader();
        private NewsPresenter2 newsPresenter = NewsPresenter2.newInstance();

        /**
         * maxProgress is 2 units per article plus 1 per distinct image, and currentProgress is the
         * units counted so far; onPreExecute sets a provisional maximum of 100.
         */
        private volatile int maxProgress = 0;
        private volatile int currentProgress = 0;
        private final Object lock = new Object();
        /**
         * Set by flushPending; afterwards detail results are discarded and updateProgress returns
         * at once.
         */
        private volatile boolean cancelled = false;
        /**
         * Article details fetched so far; flushPending inserts and clears them.
         */
        private List pendingItems = new ArrayList();
        /**
         * Group counter seeded from AppConfig; each non-empty channel result takes the next value.
         */
        private int offlineGroup;
        /**
         * Channel count times page size, the estimate reported to analytics when the download
         * finishes.
         */
        private int totalCount;

        public DownloadTask(Context context, PopupListener listener) {
            this.context = context;
            this.listener = listener;
            offlineGroup = AppConfig.getInstance().getOfflineNewsGroup();
            // Drops every callback still queued on the shared main handler, such as toasts or a
            // flush result posted by an earlier task.
            mainHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Returns the article's images, minus any that are also thumbnails, followed by all
         * thumbnails; for example, images [a,b] and thumbnails [b,c] give [a,b,c].
         */
        private List imagesOf(NewsItem entry) {
            List imageItems = new ArrayList(entry.images);
            imageItems.removeAll(entry.thumbnails);
            imageItems.addAll(entry.thumbnails);
            return imageItems;
        }

        /**
         * Synchronized because list, detail and image callbacks may report from different threads.
         * Example with maxProgress 35: after 28 units p is 80 and is published. At 34 units one
         * unit is left, so with a pending article it flushes instead of publishing. With none
         * pending it waits for 100, then shows a toast and publishes INVALID_PROGRESS.
         */
        private synchronized void updateProgress(int progress) {
            if (isCancelled() || cancelled) {
                return;
            }
            int p = computeProgress(progress);
            if (isComplete(p)) {
                flushPending();
                return;
            }
            if (shouldFinish(p)) {
                showDoneToast();
                p = INVALID_PROGRESS;
            }
            // Repeats of a value strictly between 0 and 100 are skipped; a repeated 0, 100 or
            // INVALID_PROGRESS is still published.
            if (!(lastProgress == p && lastProgress > 0 && lastProgress < 100)) {
                lastProgress = p;
                publishProgress(new Integer[]{p});
            }
        }

        private void postToMain(Runnable r) {
            mainHandler.post(r);
        }


        private void downloadChannels(List channels) {
            final List collected = new ArrayList();
            // Counts channels whose list callback has not yet run; awaitAll blocks the background
            // thread until it reaches 0.
            final AtomicInteger remaining = new AtomicInteger(channels.size());
            int channelSize = channels.size();
            totalCount = channelSize * ApiEndpoints.pageSize;
            for (int i = 0; i < channelSize; i++) {
                final ChannelItem channel = (ChannelItem) channels.get(i);
                articleLoader.loadCategory(channel.key, new ActionListener<List>() {
                    @Override
                    public void handle(ApiError error, List data) {
                        // decrementAndGet stores the new value atomically, which stays correct
                        // when callbacks run concurrently.
                        remaining.decrementAndGet();
                        // A failed channel with null data has already counted down, so one error
                        // cannot leave the wait hanging.
                        if (data != null) {
                            tagItems(data, channel.key);
                            synchronized (collected) {
                                collected.addAll(data);
                            }
                        }
                        // Notifying under the lock pairs with awaitAll's check, which also holds
                        // the lock, so the wake-up cannot fall between its check and its wait.
                        if (remaining.get() == 0) {
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    }
                });
            }

            AppConfig.getInstance().setOfflineNewsGroup(offlineGroup);
            awaitAll(remaining);

            // With no article from any channel, the run ends with the empty toast and
            // INVALID_PROGRESS; otherwise the maximum is computed before any detail or image
            // reports units.
            if (collected.size() == 0) {
                notifyEmpty();
            } else {
                computeMaxProgress(collected);
                fetchArticles(collected);
            }
        }

        /**
         * Example: starting from group 7, a channel with three items gets group 8 and positions 0
         * to 2, and the next non-empty channel gets group 9. The order follows callback arrival,
         * and empty or null lists use no group.
         */
        private void tagItems(List items, String channel) {
            if (items != null && items.size() > 0) {
                offlineGroup++;
                for (int i = 0; i < items.size(); i++) {
                    NewsItem item = (NewsItem) items.get(i);
                    item.category = channel;
                    item.groupIndex = offlineGroup;
                    item.positionInGroup = i;
                    item.hasComments = true;
                }
            }
        }

        /**
         * An interrupt, such as one from cancel(true), is caught here and the method returns, so
         * downloadChannels carries on with whatever was collected.
         */
        private void awaitAll(AtomicInteger remaining) {
            try {
                synchronized (lock) {
                    while (remaining.get() > 0) {
                        lock.wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds the units and converts them to a truncated percentage; for example, 7 of 35 gives
         * 20. Exactly reaching the maximum is forced to 100.
         */
        private int computeProgress(int progress) {
            currentProgress += progress;
            if (currentProgress != maxProgress) {
                progress = (int) (100f * currentProgress / maxProgress);
            } else {
                progress = 100;
            }
            return progress;
        }

        private void notifyEmpty() {
            showNoContentToast();
            publishProgress(new Integer[]{INVALID_PROGRESS});
        }

        /**
         * Resets both counters, dropping the provisional unit from onPreExecute. Example: 10
         * articles sharing 15 distinct image items give 10 × 2 + 15 = 35 units; images repeated
         * across articles are counted once by equals.
         */
        private void computeMaxProgress(List articleList) {
            maxProgress = 0;
            currentProgress = 0;
            List allImages = new ArrayList();
            for (Object e : articleList) {
                maxProgress += 2;
                List images = imagesOf((NewsItem) e);
                allImages.removeAll(images);
                allImages.addAll(images);
            }

            if (allImages.size() > 0) {
                maxProgress += allImages.size() * 1;
            }
        }

        private void showNoContentToast() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(getContext(), R.string.d1);
                }
            });
        }

        private void fetchArticles(List channelList) {
            // With currentProgress at 0 this publishes 0, replacing the provisional 1% before any
            // result arrives.
            updateProgress(0); // Init it

            fetchDetails(channelList);
            preloadImages(channelList);
        }

        /**
         * One missing unit is tolerated, so a single image that never reports does not hold back
         * the flush; at least one pending article is required.
         */
        private boolean isComplete(int progress) {
            return maxProgress > 1 && pendingItems.size() > 0 && (progress >= 100 || maxProgress - currentProgress <= 1);
        }

        private void showDoneToast() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(getContext(), R.string.gf);
                }
            });
        }

        /**
         * 加载具体的news信息
         *
         * @param channelList
         */
        private void fetchDetails(List channelList) {
            // Every fetched detail gets this same label as its category. The channel's display
            // name goes into author, and the listing's group, position, order, latest flag and
            // type are copied over.
            final String downloadLabel = getContext().getString(R.string.g7);
            for (final Object o : channelList) {
                if (isCancelled()) break;
                articleLoader.loadArticle(((NewsItem) o).id, new EventHandler<NewsItem>() {
                    @Override
                    public void handle(ApiError error, NewsItem data) {
                        // Each article counts its two units whether or not its detail arrives with
                        // content, keeping the total reachable; after a flush or cancel, results
                        // are dropped and updateProgress ignores the call.
                        if (data != null && !TextUtils.isEmpty(data.getContent()) &&
                                !cancelled && !isCancelled()) {
                            data.category = downloadLabel;
                            data.author = getCategoryNameFromKeyword(((NewsItem) o).category);
                            data.hasComments = true;
                            data.latest = ((NewsItem) o).latest;
                            data.order = ((NewsItem) o).order;
                            data.groupIndex = ((NewsItem) o).groupIndex;
                            data.positionInGroup = ((NewsItem) o).positionInGroup;
                            data.type = ((NewsItem) o).getType();

                            pendingItems.add(data);
                            updateProgress(2);
                        } else {
                            updateProgress(2);
                        }
                    }
                });
            }
        }

        /**
         * True when nothing can be saved: the maximum is 0, or the count reached 100 with no
         * article pending.
         */
        private boolean shouldFinish(int progress) {
            return progress == INVALID_PROGRESS || maxProgress == 0
                    || (progress >= 100 && pendingItems.isEmpty());
        }

        /**
         * Runs on the main thread after the flush; the offline flag set here is what makes
         * clickDownloadBtn show the offline view.
         */
        private void finishDownload() {
            recordDownloaded();
            NetworkManager.getInstance().setOffline(true);
            if (getContext() != null) {
                OfflineStorage.getInstance().scheduleOfflineAlarm(getContext());
            }
        }

        // 同步转换成 urls
        private void preloadImages(List articleList) {
            // Collects distinct URLs across all articles so each image is requested once and
            // counts its unit once.
            List allImages = new ArrayList();
            for (Object e : articleList) {
                if (isCancelled()) return;

                List images = imagesOf((NewsItem) e);
                if (!CollectionUtils.isNullOrEmpty(images)) {
                    List imageUrls = extractUrls(images);
                    allImages.removeAll(imageUrls);
                    allImages.addAll(imageUrls);
                }
            }
            loadImages(allImages);
        }

        /**
         * 转换成 url
         *
         * @param imageList
         */
        private List extractUrls(List imageList) {
            // An image with an empty URL is never requested, so its unit is counted here straight
            // away.
            List urls = new ArrayList();
            for (Object o : imageList) {
                String url;
                ImageItem item = (ImageItem) o;
                if (item != null) {
                    url = item.url;
                } else {
                    url = item.url;
                }
                if (TextUtils.isEmpty(url)) {
                    Log.e("", "###pp 图片 url为空: ");
                    updateProgress(1);
                    continue;
                }
                urls.add(url);
            }
            return urls;
        }

        /**
         * 记录
         */
        private void recordDownloaded() {
            NewsPreloader.getInstance().add(OfflineEvents.offlineComplete(totalCount));
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("count", String.valueOf(totalCount));
            FlurryAgent.logEvent("offline_downloaded", eventParams);
            AnalyticsEvents.logOfflineDownloaded(totalCount);
        }

        //异步下载图片
        private void loadImages(List imageUrls) {
            // Images go to the disk cache only, decoded as RGB_565; each request counts one unit
            // whether it completes, fails or is cancelled.
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            for (int i = 0; i < imageUrls.size() && !isCancelled(); i++) {
                imageLoader.loadImage((String) imageUrls.get(i), options, imageListener);
            }
        }

        private ImageLoadingListener imageListener = new ImageLoadCallback() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                updateProgress(1);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                updateProgress(1);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                updateProgress(1);
            }
        };

        @SafeVarargs
        protected final Void downloadInBackground(List... channels) {
            // When AppConfig does not report registered, the download is skipped and the run ends
            // with the empty toast and INVALID_PROGRESS.
            if (AppConfig.getInstance().isRegistered()) { // Registered
                downloadChannels(channels[0]);
            } else {
                notifyEmpty();
            }
            return null;
        }

        /**
         * Does nothing when no article is pending. Otherwise it copies and clears the pending list
         * synchronously and sets cancelled, so later results are not added. The insert then runs
         * on the pool; the listener, finishDownload and a final 100 run on the main thread.
         */
        public void flushPending() {
            if (pendingItems.size() > 0) {
                final List items = new ArrayList(pendingItems);
                cancelled = true;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        newsPresenter.insertNewsList(items);
                        postToMain(new Runnable() {
                            @Override
                            public void run() {// Update UI thread
                                if (listener != null)
                                    listener.handle(null, items.size());
                                finishDownload();
                                notifyProgress(100);
                            }
                        });
                    }
                });
                pendingItems.clear();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Object doInBackground(Object[] params) {
            return downloadInBackground((List[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The provisional maximum of 100 makes this first unit show as 1% until
            // computeMaxProgress sets the real maximum.
            maxProgress = 100;
            currentProgress = 0;
            updateProgress(1);
        }

        /**
         * Last value published by updateProgress, starting at 0.
         */
        int lastProgress;
    }
}
