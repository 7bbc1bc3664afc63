// Stands in for Volley's VolleyError; networkResponse is set for HTTP error statuses.
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(String message) {
        this(message, null, null);
    }

    public VolleyError(String message, Throwable cause, NetworkResponse response) {
        super(message, cause);
        networkResponse = response;
    }
}
