/*
 * Handles an opened push and records when one is shown. When PushUtils extracts a Mi message id,
 * that id goes to the Xiaomi SDK class. Other pushes are reported to the server through the
 * presenter or PushApi. The show trackers log to Flurry, AnalyticsEvents and NewsPreloader, each
 * with its display kind.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.PushApi;

import java.util.HashMap;
import java.util.Map;

public class PushClickHandler {
    /**
     * Built once when the class loads and shared by every call.
     */
    private final static PushApi tokenService = ApiFactory.createPushApi();
    public final static void handlePushClick(Context context, NewsDetailPresenter presenter, String pushId,String newsId, String newsDetailSource){
        // A non-empty result is handed to the SDK call, and the method returns without reporting
        // through the presenter.
        String miMsgId = PushUtils.takeMiMsgId(pushId);
        if(!TextUtils.isEmpty(miMsgId)){
            com.xiaomi.mipush.sdk.a_2.a(context, miMsgId);
            return;
        }
        // The server report needs both ids; if either is empty, the click is not reported.
        if(!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(newsId)){
            presenter.sendPushNewsId(pushId,newsId, newsDetailSource, "click");
        }
    }

    public final static void handlePushIntent(Context context, String pushId, String newsId){
        String miMsgId = PushUtils.takeMiMsgId(pushId);
        // Either branch is followed by reportNotifyOpened, so the open is logged on both paths.
        if(!TextUtils.isEmpty(miMsgId)){
            com.xiaomi.mipush.sdk.a_2.a(context, miMsgId);
        } else {
            submitPushData(pushId, newsId);
        }
        reportNotifyOpened(pushId, newsId);
    }

    public final static void trackPopupShown(String pushId,String newsId){
        Map<String, String> items = new HashMap<>();
        items.put("push_id", pushId);
        items.put("push_sdk", PushUtils.getPushSdk(pushId));
        FlurryAgent.logEvent("push_article_popup", items);
        // The two trackers differ only in the kind label, "popup" here and "notify" in
        // trackNotifyShown, and in the true or false passed to logPushShow.
        NewsPreloader.getInstance().scheduleRandom(AppEvents.pushShowType(pushId, "popup"));
        AnalyticsEvents.logPushShow(true, pushId, PushUtils.getPushSdk(pushId),newsId);

    }
    public final static void trackNotifyShown(String pushId,String newsId){
        Map<String, String> items = new HashMap<>();
        items.put("push_id", pushId);
        items.put("push_sdk", PushUtils.getPushSdk(pushId));
        FlurryAgent.logEvent("push_article_notify", items);
        NewsPreloader.getInstance().scheduleRandom(AppEvents.pushShowType(pushId, "notify"));
        AnalyticsEvents.logPushShow(false, pushId, PushUtils.getPushSdk(pushId),newsId);
    }

    private final static void reportNotifyOpened(String pushId,String newsId){
        AnalyticsEvents.logPushClick(false, pushId, PushUtils.getPushSdk(pushId),newsId);
    }

    private final static void submitPushData(String pushId,String newsId){
        tokenService.confirmFatPush(pushId,newsId);
    }


}
