/*
 * Reports push-handling failures to the analytics EventTracker. Each method logs a push_error
 * event whose error_type attribute names the failure. reportLanguageError is the one that builds
 * the value from the push id and the current language, and reportFetchFatPushError is the one that
 * can skip logging.
 */
package com.belvalin.push.stats;

import android.os.Bundle;
import android.text.TextUtils;

import com.analytics.sdk.events.EventTracker;
import com.analytics.sdk.events.TrackEvent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.network.ApiError;
import com.belvalin.push.common.PushUtils;
import com.belvalin.utils.LanguageManager;

public class PushErrorReporter {
    public static void reportDataNull(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "push_data_is_null");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportLanguageError(Bundle b, String pushId){
        // The whole body sits in a try block, so any exception while building or logging the event
        // is printed and swallowed rather than thrown.
        try {
            TrackEvent event = new TrackEvent("push_error");
            // An empty language in the bundle yields language_is_null_ plus the push id.
            if(TextUtils.isEmpty(PushUtils.getLanguage(b) )){
                event.putAttribute("error_type", "language_is_null_" + pushId);
            }

            // The app's current language id then picks the suffix. For example, "hi" with push id
            // 42 gives language_error_under_hi_42. Ids other than the six listed add no attribute
            // from this chain.
            String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
            if(languageId.equals("en")){
                event.putAttribute("error_type", "language_error_under_en_" + pushId);
            }else if(languageId.equals("hi")){
                event.putAttribute("error_type", "language_error_under_hi_" + pushId);
            }else if(languageId.equals("te")){
                event.putAttribute("error_type", "language_error_under_te_" + pushId);
            }else if(languageId.equals("ta")){
                event.putAttribute("error_type", "language_error_under_ta_" + pushId);
            }else if(languageId.equals("kn")){
                event.putAttribute("error_type", "language_error_under_kn_" + pushId);
            }else if(languageId.equals("ml")){
                event.putAttribute("error_type", "language_error_under_ml_" + pushId);
            }

            // The event is logged even when neither check above set error_type.
            EventTracker.getInstance().logEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportFetchFatPushError(ApiError errorMessage){
        // A null error logs nothing, and the error's details are not put into the event.
        if(errorMessage != null){
            TrackEvent event = new TrackEvent("push_error");
            event.putAttribute("error_type", "fetch_fat_push_error");
            EventTracker.getInstance().logEvent(event);
        }
    }
    public static void reportIdNull(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "push_id_is_null");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportAlreadyShown(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "push_had_show");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportHandlerNull(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "push_handler_is_null");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportTypeNull(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "push_type_is_null");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportNotifyException(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "show_notify_exception");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportNewsParseException(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "parse_news_exception");
        EventTracker.getInstance().logEvent(event);
    }
    public static void reportPopupException(){
        TrackEvent event = new TrackEvent("push_error");
        event.putAttribute("error_type", "show_popup_exception");
        EventTracker.getInstance().logEvent(event);
    }
}
