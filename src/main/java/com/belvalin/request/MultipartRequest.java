/*
 * POST request whose body and content type come from its own MultipartBody. Callers fill the body
 * through getMultipartBody before the queue sends it, and the JSON response goes to the listener.
 */
package com.belvalin.request;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MultipartRequest extends JsonObjectRequest {

    private MultipartBody multipartBody = new MultipartBody();


    public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
    }

    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    @Override
    public void addHeader(String key, String value) {
        try {
            // Adds to whatever map getHeaders returns. Any exception, such as from a map that
            // cannot be changed, is printed and the header is dropped.
            getHeaders().put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartBody.writeTo(bos);
        } catch (IOException e) {
            // On failure, the bytes written so far are returned.
            Log.e("", "IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return multipartBody.getContentType();
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }
}
