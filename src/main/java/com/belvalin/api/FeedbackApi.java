/*
 * Sends user feedback, media cooperation and media feedback messages, and uploads images.
 * buildFeedbackJson builds every text body. It adds device details taken from DeviceUtils and the
 * app singleton, and it leaves out optional fields that are empty. The text submissions post JSON
 * and report a parsed status to a CardListener. The image upload sends a multipart request and
 * passes the response's url object to an EventHandler.
 */
package com.belvalin.api;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AdSlot;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.request.MultipartBody;
import com.belvalin.request.MultipartRequest;
import com.belvalin.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends BaseApi {
    /**
     * Static, so every FeedbackApi instance shares one status parser.
     */
    private static StatusParser responseParser = StatusParser.getInstance();


    /**
     * Content and the device fields are always put. contact, feedback_type and images are added
     * only when non-empty. On a JSONException the trace is printed and the partial object is
     * returned.
     */
    private JSONObject buildFeedbackJson(String content, String contactType, String contact,
                                         String type, JSONArray images) {
        JSONObject feedback = new JSONObject();
        try {
            feedback.put("content", content);

            if (!TextUtils.isEmpty(contact)) {
                feedback.put("contact", contact);
            }
            // The contact type is only sent together with a contact
            if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(contactType)) {
                feedback.put("contact_type", contactType);
            }

            feedback.put("os", "android");
            // Concatenating with an empty string sends the screen size as a JSON string, not a
            // number.
            feedback.put("size", "" + DeviceUtils.getScreenInches(BelvaLinApp.getInstance()));
            feedback.put("download_channel", "gp");
            feedback.put("resolution", getResolution());
            feedback.put("app_version", DeviceUtils.getVersionName(BelvaLinApp.getInstance()));
            feedback.put("phone_type", DeviceUtils.getDeviceModel());

            if (!TextUtils.isEmpty(type)) {
                feedback.put("feedback_type", type);
            }

            if (images != null && images.length() != 0) {
                feedback.put("images", images);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feedback;
    }

    private String getResolution(){
        Point p = DeviceUtils.getScreenSize(BelvaLinApp.getInstance());
        // A screen of 1080 by 1920 gives "1080*1920".
        return p.x +"*" + p.y;
    }

    private JSONObject buildEmailJson(String content, String contactType, String contact)
    {
       // The feedback body with no feedback_type and no images.
       return buildFeedbackJson(content, contactType, contact, null, null);
    }

    /**
     * The AdSlot fields go into buildFeedbackJson in argument order: slotId becomes content, url
     * the contact type, type the contact, title the feedback type, and extras the images. The
     * request goes to the v2 base URL.
     */
    public void submitFeedback(AdSlot slot, final CardListener listener) {
        String slotId = slot.slotId;
        String email = slot.url;
        String from = slot.type;
        String to= slot.title;
        JSONArray extras = slot.extras;

        String url = ApiEndpoints.apiV2Url + "apps/feedback/";
        JSONObject jsonObject = buildFeedbackJson(slotId, email, from, to, extras);
        postRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listener!=null) {
                    listener.handle(null, responseParser.parseStatus(response));
                }
            }
        },
                listener);
    }

    /**
     * The email argument becomes the content and from becomes the contact. The fixed "email"
     * contact type is sent only when from is non-empty.
     */
    public void submitMediaCooperation(String email, String from, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "apps/media_cooperation/";
        postRequest(Request.Method.POST, url, buildEmailJson(email, "email", from),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.handle(null, responseParser.parseStatus(response));
                        }
                    }
                },
                listener);
    }

    /**
     * Multipart upload with the bytes in a part named "image". The handler gets the response's url
     * object, or null if that key is missing or not an object.
     */
    public void uploadImage(byte[] body, final EventHandler listener)
    {
        String url = ApiEndpoints.apiV1Url + "users/upload/";
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### response : " + response);
                if(listener!=null) {
                    listener.handle(null, response.optJSONObject("url"));
                }

            }
        }, new ApiErrorListener(listener));

        MultipartBody multipartBody = multipartRequest.getMultipartBody();
        // With a null body the request is built but never queued, so neither callback runs.
        if (body!=null) {
            multipartBody.addBinaryPart("image", body);
            addRequest(multipartRequest);
        }
    }

    /**
     * Same body and status handling as submitMediaCooperation, sent to the media_feedback
     * endpoint.
     */
    public void submitMediaFeedback(String email, String from, final CardListener listener) {
        String url = ApiEndpoints.apiV1Url + "apps/media_feedback/";
        postRequest(Request.Method.POST, url, buildEmailJson(email, "email", from),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.handle(null, responseParser.parseStatus(response));
                        }
                    }
                },
                listener);
    }

}
