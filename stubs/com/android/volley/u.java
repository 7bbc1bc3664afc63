// Stands in for Volley's VolleyError (obfuscated u); networkResponse is set for HTTP error statuses.
package com.android.volley;

public class u extends Exception {
    public final k networkResponse;

    public u(String message) {
        this(message, null, null);
    }

    public u(String message, Throwable cause, k response) {
        super(message, cause);
        networkResponse = response;
    }
}
