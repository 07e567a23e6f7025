// Stand-in for the patched Volley (not served): com.android.volley.toolbox.BasicNetwork. Runs the
// request on the HttpStack; a timeout is retried as the request's retry policy allows; a status
// outside 2xx becomes a VolleyError carrying the response, an I/O failure one carrying its cause.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BasicNetwork implements Network {
    private final HttpStack stack;

    public BasicNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            NetworkResponse response;
            try {
                response = stack.performRequest(request);
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new VolleyError(e));
                continue;
            } catch (IOException e) {
                throw new VolleyError(e);
            }
            if (response.statusCode < 200 || response.statusCode > 299) {
                // A plain VolleyError here; Volley raises ServerError, ClientError or
                // AuthFailureError by status.
                throw new VolleyError(response);
            }
            return response;
        }
    }
}
