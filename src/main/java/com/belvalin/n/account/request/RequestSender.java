/*
 * Contract for sending Volley requests with common parameters and auth, cancelling by tag, and
 * reading the token.
 */
package com.belvalin.n.account.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public interface RequestSender {
    void send(Request request, RequestQueue queue, boolean skipAuth, String token);
    void cancel(Object tag);
    String getToken();
    String getQueryString();
}
