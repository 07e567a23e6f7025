/*
 * Connects the article page's script calls to native behaviour, running each named handler with
 * the page's JSON parameters and a responder. Most handlers pass the request on to a
 * DetailBridgeCallback and answer the page with an empty or status result. The remaining handlers
 * open a native search screen or a full-screen image browser for the current NewsItem. Work that
 * touches views is posted to the main looper. attach, setCallback and setNewsItem should run
 * before the page calls in, since several handlers read the activity reference, callback or news
 * item.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.promotion.bridge.BaseBridge;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.photo.adapter.PhotoPagerAdapter;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.jsbridge.JsCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsBridge extends BaseBridge {

    /**
     * Weak so the bridge does not hold the activity alive; cleared in detach, after which get()
     * returns null.
     */
    WeakReference activityRef;
    private NewsItem newsItem;
    private DetailBridgeCallback callback;
    /**
     * Static, so every bridge instance posts to the same main-thread handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public DetailJsBridge(String method, WebView webView) {
        super(method, webView);
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void detach() {
        super.detach();
        if (activityRef != null) {
            activityRef.clear();
        }

    }

    public void setCallback(DetailBridgeCallback callback) {
        this.callback = callback;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * 播放视频
     */
    public void playYoutube(JSONObject params, JsCallback responder) {
        if (callback != null) {
            callback.onPlayVideo(params.optString("id"));
        }
        // Answers {"status":1} even when no callback is set.
        respond(responder, buildJson("status", 1));
    }

    /**
     * 有网络时重新加载，否则提示
     */
    @Override
    public boolean reload(JSONObject params, final JsCallback responder) {
        // Connectivity is read on the calling thread before posting, so the returned value matches
        // the branch the posted runnable later takes.
        final boolean connected = DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When connected the callback reloads; otherwise a short toast is shown. The page
                // is answered in both cases.
                if (connected) {
                    if (callback != null) {
                        callback.onReload();
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), R.string.eu);
                }

                respondEmpty(responder);
            }
        });
        return connected;
    }

    /**
     * 加载图片
     */
    public void loadImage(JSONObject params, JsCallback responder) {
        // No reply is sent here; answering the page is left to the callback.
        if (callback != null) {
            callback.onLoadImage(params.optString("url"), responder);
        }
    }

    public void showImageGallery(final JSONObject params, final JsCallback responder) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rapid repeated taps are dropped, and the gallery is not opened once the activity
                // is finishing or detached.
                Activity activity = (Activity) activityRef.get();
                if (!ClickGuard.isRapidClick() && activity != null && !activity.isFinishing()) {
                    // "pos" defaults to 0 when absent, so the browser opens at the first image.
                    showImageBrowser(params.optInt("pos"), responder);
                }
            }
        });

    }

    /**
     * 用户点击缩略图（jpg 或 gif）
     */
    public void clickThumbImage(final JSONObject params, final JsCallback responder) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    String type = params.optString("type");
                    String old = params.optString("old");
                    // Only a tap whose "old" field equals "thumb" in any case notifies the
                    // callback. "jpg" must match exactly, while "gif" ignores case.
                    if ("thumb".equalsIgnoreCase(old)) {
                        if ("jpg".equals(type)) {
                            callback.clickThumb();
                        } else if ("gif".equalsIgnoreCase(type)) {
                            callback.clickGifThumb();
                        }
                    }
                    responder.onResult(new JSONObject());
                }
                respondEmpty(responder);
            }
        });
    }

    public void searchKeyword(JSONObject params, JsCallback responder) {
        // Reads the attached activity and newsItem.id, so attach and setNewsItem must have run
        // before this call.
        Intent intent = new Intent((Context) activityRef.get(), NewsSearchActivity.class);
        intent.putExtra("key_word", params.optString("keyword"));
        intent.putExtra("news_source", "k_search");
        intent.putExtra("oid", newsItem.id);
        ((Activity) activityRef.get()).startActivity(intent);
        respondEmpty(responder);
    }

    public void trackLog(JSONObject params, JsCallback responder) {
        // The page's "id" field is passed as the first argument of onTrackLog.
        String wurl = params.optString("id");
        String gaid = params.optString("gaid");
        if (callback != null) {
            callback.onTrackLog(wurl, gaid);
        }
        respondEmpty(responder);
    }

    public void webviewPageDone(JSONObject params, JsCallback responder) {
        if (callback != null) {
            callback.webviewPageDone();
        }
        respondEmpty(responder);
    }

    /**
     * Does nothing without a news item that has images. When the browser opens, the page gets its
     * reply only once the dialog is dismissed, and the adapter's items are cleared at the same
     * time.
     */
    private void showImageBrowser(int pos, final JsCallback responder) {
        if (newsItem != null) {
            if (hasImages(newsItem)) {
                ImageBrowserDialog dialog = new ImageBrowserDialog((Context) activityRef.get(), pos);
                final PhotoPagerAdapter adapter = new PhotoPagerAdapter((Context) activityRef.get(), newsItem);
                dialog.setAdapter(adapter);
                // Tapping the image closes the dialog, and dismissal then triggers the listener
                // below.
                dialog.setFinishOnTap(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        respondEmpty(responder);
                        adapter.clearItems();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Thumbnails take precedence when the list is non-empty, so thumbnails must not be null.
     * Otherwise images is checked and may be null. For example, no thumbnails and three images
     * gives true.
     */
    private boolean hasImages(NewsItem newsItem) {
        List images = null;
        if (newsItem.thumbnails.size() > 0) {
            images = newsItem.thumbnails;
        } else {
            images = newsItem.images;
        }
        if (images != null && images.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a one-entry object, for example buildJson("status", 1) gives {"status":1}. putOpt
     * skips a null key or value, so the result is then empty.
     */
    private static JSONObject buildJson(String key, Object value) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
