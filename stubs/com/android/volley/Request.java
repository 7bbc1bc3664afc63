// Stands in for Volley's Request: URL, tag, retry policy, cache key, headers, parsing, delivery.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    /** The tag that RequestQueue.cancelAll matches. */
    public Object tag;
    public RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private final String url;
    private final Response.ErrorListener errorListener;
    private volatile boolean canceled;

    public Request(String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /** The cache key. */
    public String getCacheKey() {
        return url;
    }

    /** The request headers. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Parses the network answer. */
    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
