// Stand-in for the patched Volley (not served): com.android.volley.toolbox.JsonRequest, the shared part
// of JsonObjectRequest/JsonArrayRequest: a JSON body when one is given (else the form-encoded params),
// the answer's text parsed into T, success delivered to the listener.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

abstract class JsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final String requestBody;

    JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    protected abstract T parse(String text) throws Exception;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parse(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        // With no JSON body this stub falls back to the form type and params; Volley sends the
        // JSON type and no body.
        return requestBody == null ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        if (requestBody == null) {
            return super.getBody();
        }
        try {
            return requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
