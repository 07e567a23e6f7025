// Stand-in for the patched Volley (not served): com.android.volley.Network, what performs one request.
package com.android.volley;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
