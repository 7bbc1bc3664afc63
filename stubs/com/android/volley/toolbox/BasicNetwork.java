// Stands in for Volley's BasicNetwork: retry on timeout, HTTP errors as VolleyError.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BasicNetwork implements Network {
    private final HurlStack stack;

    public BasicNetwork(HurlStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            NetworkResponse response;
            try {
                response = stack.executeRequest(request);
            } catch (SocketTimeoutException timeout) {
                request.retryPolicy.retry(new VolleyError("Timeout", timeout, null));
                continue;
            } catch (IOException ex) {
                throw new VolleyError(String.valueOf(ex), ex, null);
            }
            // Every status outside 200 to 299, 304 included, throws a plain VolleyError here,
            // while Volley handles 304 and throws typed subclasses.
            if (response.statusCode < 200 || response.statusCode > 299) {
                throw new VolleyError("HTTP " + response.statusCode, null, response);
            }
            return response;
        }
    }
}
