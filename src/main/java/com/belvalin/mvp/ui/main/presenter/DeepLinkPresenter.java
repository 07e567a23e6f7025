package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DeepLinkConfig;
import com.belvalin.social.impl.DeferredLinkFetcher;
import com.belvalin.facebook.picker.UriResultListener;
import com.belvalin.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.utils.CategoryUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.simple.database.listener.ResultCallback;
import com.simple.mvp.MvpView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkPresenter extends BasePresenter {
    /**
     * Together with KEY_TARGET_URL, this names the extra and bundle key where launchMainWithUrl
     * stores the link and getTargetUrl reads it back.
     */
    public static final String KEY_AL_APPLINK_DATA = "al_applink_data";
    public static final String KEY_TARGET_URL = "target_url";
    public static final String HTTP_SCHEME = "belvalin";
    public static final String HOST_TAB = "main-tab";
    public static final String HOST_DETAIL = "detail";
    private NewsDetailPresenter newsDetailPresenter;
    /**
     * Bound to the main looper, so deferred-link results arriving through a listener are routed on
     * the UI thread, where the pager may be changed.
     */
    private Handler handler;

    public DeepLinkPresenter() {
        newsDetailPresenter = new NewsDetailPresenter();
        handler = new Handler(Looper.getMainLooper());
    }

    private void trackFacebookLink(Uri uri) {
        Map<String, String> map = new HashMap<>();
        map.put("uri", uri.toString());
        FlurryAgent.logEvent("fb_deep_link", map);
    }

    private void routeUri(Uri uri, List channels, ViewPager pager) {
        String scheme = uri.getScheme();
        // Only the belvalin scheme is handled, in any letter case; other links are ignored without
        // a message.
        if (TextUtils.isEmpty(scheme) || !scheme.equalsIgnoreCase(HTTP_SCHEME)) {
            return;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // Hosts are compared ignoring case, and any other host is dropped.
        if (host.equalsIgnoreCase(HOST_TAB)) {
            selectTab(uri, channels, pager);
        } else if (host.equalsIgnoreCase(HOST_DETAIL)) {
            openNewsLink(uri, channels, pager);
        }
    }

    private void routeItem(NewsItem item) {
        // Video is checked first, so a video item of type 2 still opens the video screen.
        if (item.isVideo()) {
            openVideo(item);
        } else if (item.type == 2) {
            openGallery(item);
        } else {
            openDetail(item);
        }
    }

    private void openDetail(NewsItem item) {
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("news_source", "deep_link");
        // The item is handed over through NewsItemResolver rather than intent extras, and it is
        // posted before the activity starts.
        NewsItemResolver.postNewsItem(item);
        getContext().startActivity(intent);
    }

    private void openGallery(NewsItem item) {
        Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
        intent.putExtra("news_source", "deep_link_gallery");
        NewsItemResolver.postNewsItem(item);
        getContext().startActivity(intent);
    }

    private void trackDetailEvent(String newsId) {
        Map<String, String> map = new HashMap<>();
        map.put("newsId", newsId);
        FlurryAgent.logEvent("deep_link_detail", map);
    }

    private void selectItemTab(NewsItem item, List channels, ViewPager pager) {
        // -1 means no tab. Videos go to the youtubes category and type 2 items to jokes. Other
        // items leave the pager unchanged, as does a category missing from the list.
        int position = -1;
        if (item.isVideo()) {
            position = CategoryUtils.indexOfCategory(channels, "youtubes");
        } else if (item.type == 2) {
            position = CategoryUtils.indexOfCategory(channels, "jokes");
        }
        if (position != -1) {
            pager.setCurrentItem(position);
        }
    }

    private void fetchAndRoute(NewsItem item, List channels, ViewPager pager) {
        // Fetches the content for the partly built item. A null result is ignored, so nothing
        // opens and no event is logged.
        newsDetailPresenter.fetchNewsContentOnly(item, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                onNewsFetched((NewsItem) obj);
            }

            public void onNewsFetched(NewsItem result) {
                if (result != null) {
                    // The item is marked reported first, then its screen opens, the tab switches
                    // and its id is logged, in that order.
                    result.reported = true;
                    routeItem(result);
                    selectItemTab(result, channels, pager);
                    trackDetailEvent(result.id);
                }
            }
        });
    }

    private void openVideo(NewsItem item) {
        Intent intent = new Intent();
        // The app-player screen is used only when the YouTube app is enabled; otherwise the web
        // player screen opens.
        if (DeviceUtils.isAppEnabled(getContext(), "com.google.android.youtube")) {
            intent.setClass(getContext(), VideoDetailActivity.class);
        } else {
            intent.setClass(getContext(), WebVideoDetailActivity.class);
        }
        intent.putExtra("news_source", "deep_link_video");
        NewsItemResolver.postNewsItem(item);
        getContext().startActivity(intent);
    }

    private void openNewsLink(Uri uri, List channels, ViewPager pager) {
        String id = uri.getQueryParameter("id");
        String lang = uri.getQueryParameter("lang");
        String type = uri.getQueryParameter("type");
        if (TextUtils.isEmpty(id) || !LanguageManager.getInstance().isCurrentLanguage(lang) || TextUtils.isEmpty(type)) {
            return;
        }

        // Only id and template are set here; the rest comes from the content fetch.
        NewsItem item = NewsItem.create();
        item.id = id;
        item.template = type;
        fetchAndRoute(item, channels, pager);
    }

    private void selectTab(Uri uri, List channels, ViewPager pager) {
        String uriString = uri.toString();
        String tab = uriString.substring(uriString.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(tab)) {
            return;
        }

        int index = CategoryUtils.indexOfCategory(channels, tab);
        // The tab event is logged only when the tab exists in the channel list.
        if (index != -1) {
            pager.setCurrentItem(index);
            trackTabEvent(tab);
        }
    }

    private void trackTabEvent(String tab) {
        Map<String, String> map = new HashMap<>();
        map.put("tab", tab);
        FlurryAgent.logEvent("deep_link_main", map);
    }

    private static void launchMainWithUrl(SplashActivity activity, Uri uri) {
        // MainActivity receives the link in the bundle shape and ACTION_VIEW action that
        // handleIntent and getTargetUrl look for, and the splash activity then finishes.
        Intent intent = new Intent(activity, MainActivity.class);

        Bundle store = new Bundle();
        store.putString(KEY_TARGET_URL, uri.toString());
        intent.putExtra(KEY_AL_APPLINK_DATA, store);
        intent.setAction(Intent.ACTION_VIEW);

        activity.startActivity(intent);
        activity.finish();
    }

    private static boolean hasLanguageSet(Context context) {
        return !TextUtils.isEmpty(LanguageManager.getInstance().getLanguageId(context));
    }

    private void fetchAppLink(final List channels, final ViewPager pager) {
        // Null results are ignored. For a URI, routing and then logging are posted to the
        // main-thread handler.
        new DeferredLinkFetcher().fetchDeferredLink(getContext(), new UriResultListener() {
            @Override
            public void onUriResult(final Uri uri) {
                if (uri != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            routeUri(uri, channels, pager);
                            trackFacebookLink(uri);
                        }
                    });
                }
            }
        });
    }

    public void handleDeepLink(Intent intent, List channels, ViewPager pager) {
        try {
            // markInstalled runs before any routing, so this branch is taken only once. On that
            // run the incoming intent is not examined.
            if (AppConfig.getInstance().isFirstInstall()) {
                Log.e("###main-link", "----first open");
                AppConfig.getInstance().markInstalled();
                String deferred = DeepLinkConfig.getInstance().getDeferredLink();
                if (TextUtils.isEmpty(deferred)) {
                    fetchAppLink(channels, pager);
                } else {
                    // The stored link is cleared before it is routed, so it is used at most once.
                    DeepLinkConfig.getInstance().setDeferredLink("");
                    routeUri(Uri.parse(deferred), channels, pager);
                }
            } else {
                handleIntent(intent, channels, pager);
            }

        } catch (Exception e) {
            // Any failure here is printed and logged, not passed to the caller.
            e.printStackTrace();
            Log.e("###main-link", "----Exception" + e.getMessage());
        }
    }

    public void handleIntent(Intent intent, List channels, ViewPager pager) {
        if (intent != null) {
            String action = intent.getAction();
            Uri deepLink = getTargetUrl(intent);
            // Routing needs an action equal to ACTION_VIEW, in any case, and a target URL from
            // getTargetUrl.
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(Intent.ACTION_VIEW) && deepLink != null) {
                routeUri(deepLink, channels, pager);
            }
        }
    }

    public static Bundle getAppLinkData(Intent sourceIntent) {
        return sourceIntent.getBundleExtra(KEY_AL_APPLINK_DATA);
    }

    public static Uri getTargetUrl(Intent intent) {
        // A target_url inside the app-link bundle takes precedence over the intent's data URI. The
        // result is null when neither exists, and intent must not be null.
        Bundle appLinkData = getAppLinkData(intent);
        if (appLinkData != null) {
            String url = appLinkData.getString(KEY_TARGET_URL);
            if (url != null) {
                return Uri.parse(url);
            }
        }
        return intent.getData();
    }

    public static void needSaveLinkInfo(Intent intent, SplashActivity activity, DeepLinkCallback callback) {
        // callback.onFinished runs on every path except the one that launches MainActivity, where
        // the splash activity finishes instead.
        if (intent == null) {
            callback.onFinished();
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || !Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            callback.onFinished();
            return;
        }

        Uri deepLinkTargetUrl = getTargetUrl(intent);
        if (deepLinkTargetUrl == null) {
            callback.onFinished();
            return;
        }

        if (hasLanguageSet(activity)) {
            launchMainWithUrl(activity, deepLinkTargetUrl);
        } else {
            // keep the link until a language has been chosen
            DeepLinkConfig.getInstance().setDeferredLink(deepLinkTargetUrl.toString());
            callback.onFinished();
        }
    }

    @Override
    public void attach(Context context, MvpView mvpView) {
        super.attach(context, mvpView);
        // Attached without a view, because only its content fetching is used.
        newsDetailPresenter.attach(context, null);
    }

    @Override
    public void detach() {
        super.detach();
        newsDetailPresenter.detach();
    }

    public interface DeepLinkCallback {
        void onFinished();
    }
}
