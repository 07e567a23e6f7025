// Stand-in for the patched Volley (not served): com.android.volley.toolbox.HttpStack, what sends one
// request over HTTP and returns the raw answer (any status).
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;

public interface HttpStack {
    NetworkResponse performRequest(Request<?> request) throws IOException;
}
