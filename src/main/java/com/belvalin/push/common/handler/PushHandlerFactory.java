/*
 * Maps a push type string, ignoring case, to the shared handler instance for it. Unrecognised
 * types return null.
 */
package com.belvalin.push.common.handler;

import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;

public class PushHandlerFactory {
    public static BasePushNotifier getHandler(String type) {
        if (type.equalsIgnoreCase("article")
                || type.equalsIgnoreCase("youtube")) {
            return NewsPushNotifier.getInstance();
        } else if (type.equalsIgnoreCase("download")) {
            return UpdatePushNotifier.getInstance();
        } else if (type.equalsIgnoreCase("comment")) {
            return CommentPushHandler.getInstance();
        } else if (type.equalsIgnoreCase("topic")) {
            return TopicPushHandler.getTopicInstance();
        } else if (type.equalsIgnoreCase("category")
                || type.equalsIgnoreCase("browser")
                || isPromotionEnabled(type)) {
            return LinkPushHandler.getInstance();
        }
        return null;
    }

    /**
     * Promotion pushes get a handler only while PromotionPrefs reports promotions usable.
     * Otherwise getHandler falls through to null, so "PROMOTION" with promotions off yields null.
     */
    private static boolean isPromotionEnabled(String pushType) {
        return pushType.equalsIgnoreCase("promotion")
                && PromotionPrefs.isPromotionUsable();
    }
}
