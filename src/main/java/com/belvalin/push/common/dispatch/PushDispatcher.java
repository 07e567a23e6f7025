/*
 * Singleton entry point that validates an incoming push Bundle and hands it to the notifier
 * PushHandlerFactory returns for its type, plus direct paths for app-update, pulled-news and
 * comment notifications. dispatch stops at the first failed check (bundle, push id, language,
 * type, already shown, handler found) and reports only that one to PushErrorReporter.
 */
package com.belvalin.push.common.dispatch;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.AppInfo;
import com.belvalin.beans.comment.Comment2;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.push.common.PushUtils;
import com.belvalin.push.common.handler.AppPushNotifier;
import com.belvalin.push.common.handler.BasePushNotifier;
import com.belvalin.push.common.handler.CommentPushHandler;
import com.belvalin.push.common.handler.NewsPushNotifier;
import com.belvalin.push.common.handler.PushHandlerFactory;
import com.belvalin.push.stats.PushErrorReporter;

import java.util.Iterator;
import java.util.List;

public final class PushDispatcher {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile PushDispatcher instance = null;
    /**
     * Created on the first showAppUpdate call and reused after.
     */
    AppPushNotifier notifier = null;

    private PushDispatcher() {
    }

    public static PushDispatcher getInstance() {
        if (instance == null) {
            synchronized (PushDispatcher.class) {
                if (instance == null) {
                    instance = new PushDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the same "push_sdk" key as PushUtils.PUSH_SDK; the mi message id is stored only when
     * present, so takeMiMsgId returns null for other pushes.
     */
    private void recordPushInfo(Bundle bundle, String pushId) {
        PushUtils.putPushSdk(pushId, bundle.getString("push_sdk"));
        if (bundle.containsKey(PushUtils.XIAOMI_MSG_ID)) {
            PushUtils.putMiMsgId(pushId, bundle.getString(PushUtils.XIAOMI_MSG_ID));
        }
    }

    /**
     * Synchronized so calls on the shared instance run their checks and handler call one at a
     * time.
     */
    public final synchronized void dispatch(Bundle bundle) {
        if (bundle == null) {
            PushErrorReporter.reportDataNull();
        } else {
            String pushId = PushUtils.getPushId(bundle);
            if (TextUtils.isEmpty(pushId)) {
                PushErrorReporter.reportIdNull();
            } else if (!PushUtils.isCurrentLanguage(bundle)) {
                PushErrorReporter.reportLanguageError(bundle, "");
            } else {
                String type = PushUtils.getType(bundle);
                if (TextUtils.isEmpty(type)) {
                    PushErrorReporter.reportTypeNull();
                } else if (PushNewsCache.isCached(pushId)) {
                    PushErrorReporter.reportAlreadyShown();
                } else {
                    BasePushNotifier pushHandler = PushHandlerFactory.getHandler(type);
                    if (pushHandler != null) {
                        // Recorded before handle because notifiers read the SDK name back through
                        // attachPushSdk while building their intents.
                        recordPushInfo(bundle, pushId);
                        pushHandler.handle(bundle);
                    }
                    if (pushHandler == null) {
                        PushErrorReporter.reportHandlerNull();
                    }
                }
            }
        }
    }

    public void showAppUpdate(AppInfo appInfo) {
        if (notifier == null) {
            notifier = new AppPushNotifier();
        }
        notifier.showAppUpdatePush(appInfo);
    }

    /**
     * Skips items without news or whose news id is cached; the rest are tagged "pull", which
     * createNewsIntent passes on as push_news_type.
     */
    public void pullNews(List newsItemList) {
        Iterator iterator = newsItemList.iterator();
        while (iterator.hasNext()) {
            PushNewsItem newsItem = (PushNewsItem) iterator.next();
            if (newsItem.news != null && !PushNewsCache.isCached(newsItem.news.id)) {
                newsItem.source = "pull";
                NewsPushNotifier.getInstance().pushNews(newsItem);
            }
        }
    }

    /**
     * Each comment is shown with a null first argument.
     */
    public void showCommentPush(List commentList) {
        Iterator iterator = commentList.iterator();
        while (iterator.hasNext()) {
            Comment2 comment = (Comment2) iterator.next();
            CommentPushHandler.getInstance().showCommentNotification(null, comment);
        }
    }
}
