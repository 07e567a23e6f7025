// Stand-in for the patched Volley (not served): com.android.volley.toolbox.JsonArrayRequest, with the
// constructors the app calls: (method, url, listener, errorListener) and (url, listener, errorListener).
package com.android.volley.toolbox;

import com.android.volley.Response;

import org.json.JSONArray;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(int method, String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected JSONArray parse(String text) throws Exception {
        return new JSONArray(text);
    }
}
