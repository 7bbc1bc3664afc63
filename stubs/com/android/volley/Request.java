// Stands in for Volley's Request: URL, tag (l), retry policy (j), cache key, headers, parsing, delivery.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    /** The tag that RequestQueue.cancelAll matches. */
    public Object l;
    public RetryPolicy j = new e(2500);
    private final String url;
    private final o.a_2 errorListener;
    private volatile boolean canceled;

    public Request(String url, o.a_2 errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /** The cache key. */
    public String a() {
        return url;
    }

    /** The request headers. */
    public Map<String, String> f() {
        return Collections.emptyMap();
    }

    /** Parses the network answer. */
    public abstract o<T> a(k response);

    protected abstract void deliverResponse(T response);

    public void deliverError(u error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
