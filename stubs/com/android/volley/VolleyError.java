// Stand-in for the patched Volley (not served): com.android.volley.VolleyError. A failure carries the
// HTTP response when there was one (networkResponse), else the cause, whose toString() is the message.
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super();
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
