/*
 * Topic variant of the news notifier. It reuses the parent's bundle and notification flow but
 * parses brief pushes, opens SpecialNewsActivity and labels results as topic. pushNews shows a
 * popup over the top activity when the push allows it and one exists, and a notification
 * otherwise. Each path writes its own news_source value into the intent.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.parse.news.PushParser;

public class TopicPushHandler extends NewsPushNotifier {
    private static TopicPushHandler topicInstance;

    private TopicPushHandler() {

    }

    public static TopicPushHandler getTopicInstance() {
        if (topicInstance == null) {
            topicInstance = new TopicPushHandler();
        }
        return topicInstance;
    }

    /**
     * Cancels the paired notification once the popup reports it was shown, so the same topic is
     * not left in both places.
     */
    @Override
    protected void showPopupForNotification(int notifyId, Bundle bundle, Intent intent) {
        PushPopupDialog.OnPushActionListener listener = new PushPopupDialog.OnPushActionListener() {
            @Override
            public void onAction(boolean shown, int notifyId) {
                if (shown) {
                    cancelNotification(notifyId);
                }
            }
        };
        postPopup(notifyId, bundle, intent, false, "topic", listener);
    }

    @Override
    public void pushNews(PushNewsItem pushNews) {

        Bundle bundle = createBundle(pushNews);
        Intent intent = createNewsIntent(pushNews);
        Activity foregroundActivity = getTopActivity();

        // Popups need a visible activity. With none, the push falls back to a notification even
        // when popupEnabled is set.
        if (pushNews.popupEnabled && foregroundActivity != null) {
            intent.putExtra("news_source", "t_push_popup");

            startPopup(foregroundActivity, bundle, intent, false);
            trackDownload(pushNews.pushId, "topic");
        } else {
            intent.putExtra("news_source", "t_push");
            showNewsNotification(bundle, intent, false);
            recordPushSdk(pushNews.pushId, "topic");
        }
    }

    @Override
    public PushNewsItem parseNewsItem(Bundle payload) {
        return PushParser.parseBriefPush(payload);
    }

    @Override
    public Intent createNewsIntent(PushNewsItem pushNews) {
        Intent intent = new Intent(context, SpecialNewsActivity.class);

        intent.putExtra("push_id", pushNews.pushId);
        intent.putExtra("news",
                pushNews.news);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ignore_status", true);
        // The time-based topic URI keeps intents for separate pushes distinct under
        // Intent.filterEquals.
        intent.setData(Uri.parse("topic://" + System.currentTimeMillis()));
        return intent;
    }

    @Override
    protected String getPushType() {
        // Matches the t_push label that the notification path writes into news_source.
        return "t_push";
    }
}
