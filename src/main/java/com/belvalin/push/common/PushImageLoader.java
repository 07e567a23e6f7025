/*
 * Loads a push image through Universal Image Loader, logs start, failure and success to Flurry and
 * AnalyticsEvents, and passes a bitmap to the callback. Callers use loadImage or
 * loadImageWithDefault. Both need the context field set first, since it is used for the network
 * check and for decoding the error image.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class PushImageLoader {

    protected Context context;

    /**
     * One options object is shared by every load.
     */
    private static final DisplayImageOptions imageOptions = ImageOptions.getDefaultOptions();

    /**
     * Called on success with the loaded bitmap and on failure with the decoded error image. It is
     * not called on cancel.
     */
    public static interface ImageLoadCallback{
        public void onImageLoaded(Bitmap bitmap);
    }

    private void trackDownload(String pushId, String status){
        // Pushes without an id are not logged to Flurry.
        if(!TextUtils.isEmpty(pushId)){
            Map<String, String> items = new HashMap<>();
            items.put("push_id", pushId);
            items.put("download_status", status);
            FlurryAgent.logEvent("push_image_download", items);
        }
    }

    protected void loadImage(final String pushId, String imagePath, final boolean isPull, final int errorImageRes, final ImageLoadCallback callback){
        if(TextUtils.isEmpty(imagePath) || !DeviceUtils.isNetworkConnected(context) ){
            imagePath = "drawable://"+ R.drawable.ic_image_logo;
        }
        ImageLoader.getInstance().loadImage(imagePath, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        trackDownload(pushId, "start");
                        // isPull picks the pull or the push variant of each analytics event.
                        if(isPull){
                            AnalyticsEvents.logPullImageDownloadStart();
                        }else {
                            AnalyticsEvents.logPushImageDownloadStart();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        trackDownload(pushId, "failed");
                        if(isPull){
                            AnalyticsEvents.logPullImageDownloaded(false);
                        }else {
                            AnalyticsEvents.logPushImageDownloaded(false);
                        }
                        if(callback != null){
                            // On failure the callback still gets a bitmap, decoded from
                            // errorImageRes, as a fallback image.
                            callback.onImageLoaded(BitmapFactory.decodeResource(context.getResources(), errorImageRes));
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadBitmap) {
                        trackDownload(pushId, "success");
                        if(isPull){
                            AnalyticsEvents.logPullImageDownloaded(true);
                        }else {
                            AnalyticsEvents.logPushImageDownloaded(true);
                        }
                        if(callback != null){
                            callback.onImageLoaded(loadBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    protected void loadImageWithDefault(String pushId, String imagePath, final boolean isPull, final ImageLoadCallback callback){
        // Uses a fixed drawable resource as the error image.
        loadImage(pushId, imagePath, isPull, R.drawable.jk, callback);
    }
}
