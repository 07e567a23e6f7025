/*
 * Static helpers for push payloads carried in a Bundle: they turn a JSON message into a Bundle of
 * string values, read its fields (id, type, title, image, language, preview and popup flags), and
 * keep two process-wide maps keyed by push id. The dispatcher writes a push's SDK name and
 * optional mi message id into those maps just before a notifier handles it, and notifiers read the
 * SDK name back through getPushSdk when building intents.
 */
package com.belvalin.push.common;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.RomConfig;
import com.belvalin.lite.R;
import com.belvalin.utils.LanguageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    //标题
    public static final String TITLE = "title";
    //图片地址
    public static final String PUSH_IMG_URL = "img_url";
    //push ID
    public static final String PUSH_ID = "push_id";
    //内容类型
    public static final String PUSH_TYPE = "type";
    //预览 preview=1打开预览模式
    public static final String PUSH_PREVIEW = "preview";
    //语言
    public static final String PUSH_LANGUAGE = "language";
    //push sdk
    public static final String PUSH_SDK = "push_sdk";
    //"true" false 是否弹屏
    private static final String PUSH_POPUP = "pop_up";
    //小米push msgId
    public static final String XIAOMI_MSG_ID = "mi_msg_id";

    /**
     * Push id to mi message id; filled by putMiMsgId and emptied one entry at a time by
     * takeMiMsgId.
     */
    public static final Map miMsgIds = new HashMap();

    /**
     * Push id to SDK name; putPushSdk overwrites on a repeated id and nothing here removes
     * entries.
     */
    public static final Map pushSdks = new HashMap();

    public static int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.p : R.drawable.icon;
    }

    public static Bundle passThrough(Bundle data, String pushId) {
        return data;
    }

    /**
     * Returns null, after printing the stack trace, when message is not a JSON object, so callers
     * must handle a null Bundle.
     */
    public static Bundle parseBundle(String message) {
        Bundle bundle = null;
        try {
            JSONObject extraJson = new JSONObject(message);
            bundle = jsonToBundle(extraJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Every value is stored through toString, so {"preview":1,"pop_up":true} yields the strings
     * "1" and "true", which isPreview and isPopUp compare against; a JSON null becomes the string
     * "null" and nested objects become their JSON text.
     */
    public static Bundle jsonToBundle(JSONObject extraJson) {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = extraJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            bundle.putString(key, extraJson.opt(key).toString());
        }
        return bundle;
    }

    public static String getPushId(Bundle bundle) {
        return bundle.getString(PUSH_ID);
    }

    public static void putMiMsgId(String pushId, String miPushId) {
        miMsgIds.put(pushId, miPushId);
    }

    /**
     * Returns null for an unknown id; on a hit the entry is removed, so a second call with the
     * same id returns null.
     */
    public static String takeMiMsgId(String pushId) {
        String miMsgId = null;
        if (miMsgIds.containsKey(pushId)) {
            miMsgId = (String) miMsgIds.get(pushId);
            miMsgIds.remove(pushId);
        }
        return miMsgId;
    }

    public static void putPushSdk(String pushId, String sdk) {
        pushSdks.put(pushId, sdk);
    }

    /**
     * True for a null or empty ROM name or any name outside the five listed; the match is
     * case-sensitive, so a lower-case variant counts as unknown.
     */
    public static boolean isUnknownRom() {
        String currentRom = RomConfig.getInstance().getRomName();
        return TextUtils.isEmpty(currentRom) || !TextUtils.isEmpty(currentRom) && !currentRom.equals("EMUI")
                && !currentRom.equals("MIUI") && !currentRom.equals("FLYME") && !currentRom.equals("VIVO") && !currentRom.equals("OPPO");
    }

    /**
     * An absent or empty language gives false; otherwise case is ignored, so "EN" matches a
     * current id of "en".
     */
    public static boolean isCurrentLanguage(Bundle bundle) {
        String language = getLanguage(bundle);
        return TextUtils.isEmpty(language) ? false : language.equalsIgnoreCase(LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance()));
    }

    public static String getLanguage(Bundle bundle) {
        return bundle.getString(PushUtils.PUSH_LANGUAGE);
    }

    /**
     * Gives "" for an empty id but null for an id that putPushSdk never recorded.
     */
    public static String getPushSdk(String pushId) {
        return TextUtils.isEmpty(pushId) ? "" : (String) pushSdks.get(pushId);
    }

    public static String getType(Bundle bundle) {
        return bundle.getString(PushUtils.PUSH_TYPE);
    }

    public static String getTitle(Bundle bundle) {
        return bundle.getString(PushUtils.TITLE);
    }

    public static String getImageUrl(Bundle bundle) {
        return bundle.getString(PushUtils.PUSH_IMG_URL);
    }

    public static boolean isPreview(Bundle bundle) {
        String preview = bundle.getString(PushUtils.PUSH_PREVIEW);
        return !TextUtils.isEmpty(preview) && "1".equals(preview);
    }

    /**
     * Uses get rather than getString so both a Boolean true and the string "true" pass; "TRUE"
     * does not.
     */
    public static boolean isPopUp(Bundle bundle) {
        Object popUp = bundle.get(PUSH_POPUP);
        return popUp == null ? false : "true".equals(popUp.toString());
    }
}
