/*
 * Receives the events that the article page's script bridge forwards to the native detail screen:
 * video playback, reloads, page completion, image loads, tracking and thumbnail taps.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import com.simple.jsbridge.JsCallback;

public interface DetailBridgeCallback {
    // 视频播放
    public void onPlayVideo(String videoId);

    public void onReload();

    /**
     * H5界面通知客户端，H5的信息已加载完成
     */
    public void webviewPageDone();

    /**
     * DetailJsBridge.loadImage does not answer the page itself, so the implementer gets the
     * responder to reply with.
     */
    public void onLoadImage(String imageUrl, JsCallback responder);

    public void onTrackLog(String wutl, String gaid);

    /**
     * 点击 jpg 缩略图
     */
    public void clickThumb();
    /**
     * 点击 gif 缩略图
     */
    public void clickGifThumb();

}
