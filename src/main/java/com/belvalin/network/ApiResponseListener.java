/*
 * Marker interface that adds nothing to Volley's raw Response.Listener.
 */
package com.belvalin.network;

import com.android.volley.Response;

public interface ApiResponseListener extends Response.Listener {

}
