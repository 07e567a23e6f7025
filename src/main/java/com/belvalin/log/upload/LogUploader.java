/*
 * Sends analytics events to a log service as JSON POST requests through a Volley queue. The
 * constructor builds the queue and a device query string once. upload splits events by hostType
 * into a regular group and a mass group, and hands each group to sendList and then sendBatch.
 * sendBatch adds per-request fields with buildUrl, wraps the event data with buildPayload and
 * posts it with postJson. A failed post resends the same batch, and the caller's callback receives
 * the items of each batch that succeeds; when there is no queue, events go to HistoryStore
 * instead.
 */
package com.belvalin.log.upload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.listener.CardListener;
import com.belvalin.cache.HistoryStore;
import com.belvalin.cache.ResultCallback;
import com.belvalin.event2.Event;
import com.belvalin.impression.ImpressionRange;
import com.belvalin.network.ApiError;
import com.belvalin.config3.ConfigManager;
import com.belvalin.crypto.DeviceInfoEncoder;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.account.UserSession;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.simple.net.RequestManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUploader {
    /**
     * Fixed at construction. It starts with '?' so buildUrl can append '&' fields directly after
     * it.
     */
    private String deviceQuery = "";

    private RequestQueue requestQueue;

    public LogUploader(Context context) {
        requestQueue = createRequestQueue(context);
        deviceQuery = buildDeviceQuery(context);
    }

    /**
     * A null context uses the shared RequestManager queue. Otherwise a new started queue is built,
     * with a disk cache in a 'volley' folder under the app cache directory. If building throws,
     * the shared queue is used instead.
     */
    private static RequestQueue createRequestQueue(Context context) {
        RequestQueue queue = null;
        try {
            if (context == null) {
                queue = RequestManager.getInstance().getRequestQueue();
            } else {
                // Two network dispatcher threads.
                File cacheDir = new File(context.getCacheDir(), "volley");
                queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 2);

                queue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (queue == null) {
            queue = RequestManager.getInstance().getRequestQueue();
        }

        return queue;
    }

    /**
     * hostType 2 selects the mass-log endpoint; every other value, including 1, selects the
     * regular one.
     */
    private static String endpointUrl(int hostType) {
        return hostType == 2 ? "https://log.app.example/v1/masslogs/" : "https://log.app.example/v1/logs/";
    }

    /**
     * These fields are recomputed for each request, so the ad id, login type, network, language
     * and timestamp reflect the moment of sending. The query argument holds values fixed at
     * construction. ts is in whole seconds.
     */
    private static String buildUrl(String query, int hostType) {
        Context app = BelvaLinApp.getInstance();

        StringBuilder builder = new StringBuilder(query);
        builder.append("&did=").append(DeviceUtils.getGoogleAdId(app));
        builder.append("&aid=").append(DeviceInfoEncoder.getEncodedUserId());
        String utype = (UserSession.getInstance().isLoggedIn() ? "fb" : "device");
        builder.append("&u_type=").append(utype);
        builder.append("&net=").append(DeviceUtils.getNetworkType(app));
        builder.append("&lang=").append(languageCode(app));
        builder.append("&ts=").append(System.currentTimeMillis() / 1000);
        return endpointUrl(hostType) + builder.toString();
    }

    /**
     * Each event's data becomes one array element, in list order, under the 'data' key.
     */
    private static JSONObject buildPayload(List<Event> events) {
        JSONObject json = null;
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.getData());
        }

        json = new JSONObject();
        putLogData(json, array);

        return json;
    }

    /**
     * Any exception from put is printed and swallowed, so buildPayload still returns its
     * JSONObject.
     */
    private static void putLogData(JSONObject json, JSONArray array) {
        try {
            json.put("data", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height comes first, then width, so height 1920 and width 1080 give '1920*1080'.
     */
    private static String screenResolution(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels + "*" + context.getResources().getDisplayMetrics().widthPixels;
    }

    private static String buildDeviceQuery(Context context) {

        StringBuilder builder = new StringBuilder();

        builder.append("?");

        // String.format uses the default locale, so a comma separator such as '5,50' fails
        // Float.valueOf and the fixed fallback is sent instead.
        String inches = String.format("%.2f", DeviceUtils.getScreenInches(context));
        try {
            Float.valueOf(inches);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            inches = "4.67";
        }
        builder.append("size=").append(inches);

        builder.append("&resolution=").append(screenResolution(context));
        // An exception here is printed and skips the remaining fields in this block, but the rest
        // of the query is still built.
        try {
            builder.append("&model=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
            String timeZoneId = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            builder.append("&timezone=").append(URLEncoder.encode(timeZoneId, "utf-8"));
            builder.append("&android_id=").append(DeviceInfoEncoder.getEncodedAndroidId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.append("&os=android");

        // app_mode comes from the app.config ConfigManager, a different class from the config3
        // ConfigManager imported above.
        builder.append("&app_mode=").append(com.belvalin.app.config.ConfigManager.getInstance().getConfig().getChannelName());

        builder.append("&os_v=").append(Build.VERSION.SDK_INT);
        builder.append("&app_v=").append(DeviceUtils.getVersionName(context));

        // Channel configuration.
        builder.append("&channel=").append(ChannelConfig.getInstance().channel);

        builder.append("&lng=").append(DeviceInfoEncoder.getEncodedLongitude());
        builder.append("&lat=").append(DeviceInfoEncoder.getEncodedLatitude());

        builder.append("&mac=").append(DeviceInfoEncoder.getEncodedMacAddress());
        if (PermissionUtils.hasPhonePermission()) {
            builder.append("&imei=").append(DeviceInfoEncoder.getEncodedDeviceId());
            builder.append("&imsi=").append(DeviceInfoEncoder.getEncodedImei());
        }
        builder.append("&lv=").append(2);

        return builder.toString();
    }

    /**
     * Used when LanguageManager has no language: 'hi' if the configured language code contains
     * 'hindi', otherwise 'en'. In that case getLanguageCode must not return null.
     */
    private static String languageCode(Context context) {
        String lan = LanguageManager.getInstance().getLanguageId(context);
        if (TextUtils.isEmpty(lan)) {
            String type = ConfigManager.getInstance().getLanguageCode(context);
            if (type.contains("hindi")) {
                lan = "hi";
            } else {
                lan = "en";
            }
        }
        return lan;
    }

    /**
     * The response body is ignored. Success calls listener with a null error and true. A Volley
     * error calls it with an ApiError of code -1, which carries the error message, and false. A
     * null listener means nobody hears the outcome.
     */
    private void postJson(String url, JSONObject data, CardListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != listener) {
                    listener.handle(null, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != listener) {
                    listener.handle(ApiError.of(-1, error.getMessage()), Boolean.valueOf(false));
                }
            }
        });

        // Responses are not cached, the timeout is 30 seconds, and Volley itself makes zero
        // retries, so all resending is done by sendBatch.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends only when range is non-null, range.isReady() is false and items are non-empty;
     * otherwise nothing is posted and callback is not invoked. Each failure increments hitCount
     * and calls this method again with the same range and hostType, which rebuilds the URL with a
     * fresh timestamp.
     */
    private void sendBatch(final ImpressionRange range, final int hostType, final ResultCallback callback) {
        if (null != range) {
            if (!range.isReady() && !CollectionUtils.isNullOrEmpty(range.items)) {
                String url = buildUrl(deviceQuery, hostType);
                JSONObject payload = buildPayload(range.items);
                postJson(url, payload, new CardListener<Boolean>() {
                    @Override
                    public void handle(ApiError error, Boolean succeed) {
                        // Any outcome other than success resends the same batch.
                        if (null != succeed && succeed) {
                            if (null != callback) {
                                // The callback gets the items of this batch, not the whole upload
                                // list.
                                callback.onResult(range.items);
                            }
                        } else if (null != error || null == succeed || !succeed) {
                            ++range.hitCount;
                            sendBatch(range, hostType, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Wraps the whole list in one range from 0 to size, so each host type is posted in a single
     * request.
     */
    private void sendList(List<Event> events, int hostType, ResultCallback callback) {
        ImpressionRange batch = ImpressionRange.of(events, 0, events.size());
        sendBatch(batch, hostType, callback);
    }

    /**
     * callback can fire once per non-empty group, so up to twice per call. Example: events with
     * hostType 1, 2 and 3 give a mass group of one and a regular group of two.
     */
    public void upload(List<Event> items, ResultCallback callback) {
        // Without a queue the events are stored through HistoryStore, and callback is not called.
        if (null == requestQueue) {
            HistoryStore.saveList(items);
        } else {
            List<Event> newLogs = new ArrayList<>();
            List<Event> newMassLogs = new ArrayList<>();

            for (Event item : items) {
                if (item.hostType == 2) {
                    newMassLogs.add(item);
                } else {
                    newLogs.add(item);
                }
            }

            if (newLogs.size() > 0) {
                sendList(newLogs, 1, callback);
            }

            if (newMassLogs.size() > 0) {
                sendList(newMassLogs, 2, callback);
            }
        }
    }

}
