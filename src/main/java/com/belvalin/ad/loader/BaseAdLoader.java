/*
 * Base presenter for native ad loaders. Subclasses build their SDK loader in initAdLoader, fetch
 * with loadAdAsync and turn results into AdItem and NewsItem through createAdItem and
 * presentNativeAd. loadAd may take a ready ad from AdCacheManager for the category and big-image
 * flag, records whether that lookup came back empty, and always starts an async load. Static
 * helpers report ad impressions and clicks, and an AdLoaderListener is told of success or failure.
 */
package com.belvalin.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.model.AdItem;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.ClickEvents;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.analytics2.Analytics;
import com.simple.mvp.MvpView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdLoader extends BasePresenter {
    //通过 category 的不同来决定使用不同的 ad type
    protected String category = "";
    /**
     * When this is empty, GoogleAdLoader substitutes a string resource and writes it back here.
     */
    protected String placementId = "";
    protected boolean useCache = false;
    protected boolean isBigImageAd = false;
    /**
     * True after loadAd found no cached ad. Subclasses use it to decide whether the next SDK
     * result is shown at once or stored in the cache.
     */
    protected boolean isCacheEmpty = false;
    protected AdLoaderListener listener;

    /**
     * adItem must be non-null. Its placement, description and image URL are queued as an
     * impression event before the show is logged.
     */
    public static void sendAdLog(String adChannel, AdItem adItem) {
        NewsPreloader.getInstance().add(ClickEvents.appAd(
                adChannel, adItem.placement, adItem.description, adItem.imageUrl
        ));
        AnalyticsEvents.logAdShow(adChannel);
    }

    public static void sendAdClickLog(String adChannel, String imageUrl) {
        NewsPreloader.getInstance().add(ClickEvents.appAdClick(adChannel, imageUrl));
        reportAdSdk(adChannel);
        AnalyticsEvents.logAdClick(adChannel);
    }

    protected NewsItem createNewsItem(final Object ad, int... types) {
        NewsItem newsItem = NewsItem.create();
        newsItem.adInfo = this.createAdItem(ad);
        setItemStyle(newsItem, types);
        // The id is built from the ad object's hashCode; for example, a hash of 12345 gives
        // "no-id-12345".
        newsItem.id = "no-id-" + ad.hashCode();
        return newsItem;
    }

    /**
     * 设置 NewsItem 的 style
     *
     * @param types types[0] 用于大图广告及 jokes、videos、youtubes 分类；其余情况使用 types[1]
     */
    private void setItemStyle(NewsItem newsItem, int... types) {
        // && binds tighter than ||, so the empty check guards only the "jokes" test. For example,
        // category "videos" always picks types[0], while "news" with isBigImageAd false picks
        // types[1]. types needs at least two elements.
        if (!TextUtils.isEmpty(category) && "jokes".equals(category)
                || "videos".equals(category)
                || "youtubes".equals(category)
                || isBigImageAd) {
            newsItem.type = types[0];
        } else {
            newsItem.type = types[1];
        }
    }

    private static void reportAdSdk(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("sdk", type);
        Analytics.trackEvent(BelvaLinApp.getInstance(), "Gloria", map);
    }

    abstract protected void initAdLoader();

    public void attach(Context context, AdLoadListener listener) {
        // initAdLoader runs after super.attach because subclasses call getContext() and
        // getString() while building the loader.
        super.attach(context.getApplicationContext(), listener);
        initAdLoader();
    }

    @Override
    public void attach(Context ctx, MvpView view) {
        // Any view passed here must be an AdLoadListener, or the cast throws ClassCastException.
        attach(ctx, (AdLoadListener) view);
    }

    protected void notifyAdLoadFailed() {
        if (listener != null) {
            listener.onAdLoadFailed(this, isBigImageAd);
        }
    }

    protected void notifyAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded(BaseAdLoader.this);
        }
    }

    public abstract AdItem createAdItem(final Object nativeAd);

    protected void loadPendingAd() {
        // This runs only after a load that found the cache empty. Clearing the flag first makes
        // the extra result go to the cache instead of being shown.
        if (useCache && isCacheEmpty) {
            isCacheEmpty = false;
            loadAdAsync();
        }
    }

    public AdLoaderListener getAdListener() {
        return this.listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Object loadAd(final String category) {
        this.category = category;
        Object cachedAd = null;
        if (useCache) {
            // A cached ad is returned at once. The async load below still runs either way, and
            // isCacheEmpty decides where its result goes.
            cachedAd = AdCacheManager.take(this.category, isBigImageAd);
        }
        isCacheEmpty = cachedAd == null;
        loadAdAsync();
        return cachedAd;
    }

    public abstract void loadAdAsync();

    public abstract void presentNativeAd(final Object nativeAd);

    public BaseAdLoader setCategory(final String category) {
        this.category = category;
        return this;
    }

    public void setLoadBigImageAd(boolean bigImageAd) {
        isBigImageAd = bigImageAd;
    }

    public void setNativeAdListener(final AdLoaderListener listener) {
        this.listener = listener;
    }

    public interface AdLoaderListener {

        void onAdLoaded(final BaseAdLoader nativeAdLoader);

        void onAdLoadFailed(final BaseAdLoader nativeAdLoader, boolean errorOnBigImage);
    }
}
