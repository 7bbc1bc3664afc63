package com.welmenex.network;

import android.content.Context;

import com.android.volley.a.e;
import com.android.volley.a.g;
import com.android.volley.a.j;
import com.android.volley.a.l;
import com.android.volley.k;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.u;

import java.io.File;
import java.util.Map;

public class VolleyRequester {
    public File cacheDir;
    private n requestQueue;

    public VolleyRequester(Context context) {
        // cacheDir must be set first, because getRequestQueue builds the queue from it.
        this.cacheDir = context.getCacheDir();
        this.requestQueue = getRequestQueue();
    }

    /**
     * Creates and starts the queue only once; later calls return the same instance.
     */
    public n getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = new n(new e(this.cacheDir, 10485760), new com.android.volley.a.c(new j()), (byte) 0);
            this.requestQueue.a();
        }
        return this.requestQueue;
    }

    public final void fetch(String url, Map<String, String> headers, String tag, String cachekey, o.b<String> listener, o.a_2 errorListener) {
        fetch(url, headers, tag, cachekey, 0, listener, errorListener);
    }

    public final void fetch(String url, Map<String, String> headers, String tag, String cachekey, long ttlMinutes, o.b<String> listener, o.a_2 errorListener) {
        CachedStringRequest cachedStringRequest = new CachedStringRequest(url, headers, cachekey, listener, errorListener);
        cachedStringRequest.ttlMinutes = ttlMinutes;
        cachedStringRequest.l = tag;
        cachedStringRequest.j = new com.android.volley.e(10000);
        // This cachekey is also what the request's a() returns as its cache key.
        this.getRequestQueue().a.b(cachekey);
        this.getRequestQueue().a(cachedStringRequest);
    }

    final class CachedStringRequest extends l {
        Map<String, String> headers;
        long ttlMinutes;
        /**
         * Holds the cache key passed in, not the request URL.
         */
        String url;

        public CachedStringRequest(String url, Map<String, String> headers, String cacheKey, o.b<String> listener, o.a_2 errorListener) {
            super(url, listener, errorListener);
            this.headers = headers;
            // ttlMinutes starts at 0; fetch then sets the caller's minutes.
            this.ttlMinutes = 0;
            this.url = cacheKey;
        }

        // Parses the body and builds a cache entry that lives for ttlMinutes
        @Override
        public final o<String> a(k response) {
            try {
                String body = new String(response.b);
                long ttl = ttlMinutes;
                long currentTimeMillis = System.currentTimeMillis();
                Map<String, String> map = response.c;
                String dateHeader = map.get("Date");
                // Without a Date header, serverDate is 0.
                long serverDate = dateHeader != null ? g.a(dateHeader) : 0;
                String etag = map.get("ETag");
                com.android.volley.b.a_2 entry = new com.android.volley.b.a_2();
                entry.a = response.b;
                entry.b = etag;
                // With ttlMinutes 5, f is now + 300 000 ms and e is now + 600 000 ms, twice as far
                // out.
                entry.f = (ttl * 60 * 1000) + currentTimeMillis;
                entry.e = ((ttl * 2) * 60 * 1000) + currentTimeMillis;
                entry.c = serverDate;
                entry.g = map;
                return o.a(body, entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when parsing threw. The caller then gets an error instead of a body.
            return o.a(new u("Error parsing network response"));
        }

        // Request headers
        @Override
        public final Map<String, String> f() {
            return this.headers;
        }

        // Key under which the response is cached
        @Override
        public final String a() {
            return this.url;
        }
    }
}
