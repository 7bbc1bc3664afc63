/*
 * Wraps a Volley request queue backed by a disk cache of up to 10 MB in the app's cache directory.
 * Callers fetch a URL as a string with their own headers, tag and cache key. Each fetch first
 * drops any cached entry for that key and then queues a request. The parsed response is cached for
 * a caller-chosen number of minutes, with a hard expiry at twice that. Results and errors go to
 * the listeners given to fetch.
 */
package com.welmenex.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.Map;

public class VolleyRequester {
    /**
     * Must be set before the queue is first built, and the constructor builds it right after
     * setting this.
     */
    public File cacheDir;
    private RequestQueue requestQueue;

    public VolleyRequester(Context context) {
        this.cacheDir = context.getCacheDir();
        // Builds and starts the queue at once, so cacheDir is only read here.
        this.requestQueue = getRequestQueue();
    }

    /**
     * Creates and starts the queue once; every later call returns the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // 10485760 bytes is 10 × 1024 × 1024, a 10 MB cache.
            this.requestQueue = new RequestQueue(new DiskBasedCache(this.cacheDir, 10485760), new BasicNetwork(new HurlStack()));
            this.requestQueue.start();
        }
        return this.requestQueue;
    }

    public final void fetch(String url, Map<String, String> headers, String tag, String cachekey, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A zero-minute TTL means the cached entry is already stale and expired at the moment it
        // is written.
        fetch(url, headers, tag, cachekey, 0, listener, errorListener);
    }

    public final void fetch(String url, Map<String, String> headers, String tag, String cachekey, long ttlMinutes, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        CachedStringRequest cachedStringRequest = new CachedStringRequest(url, headers, cachekey, listener, errorListener);
        cachedStringRequest.ttlMinutes = ttlMinutes;
        cachedStringRequest.tag = tag;
        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        cachedStringRequest.retryPolicy = new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // This cachekey is also what the request's getCacheKey() returns.
        this.getRequestQueue().cache.remove(cachekey);
        this.getRequestQueue().add(cachedStringRequest);
    }

    final class CachedStringRequest extends StringRequest {
        Map<String, String> headers;
        /**
         * Minutes until the cache entry goes stale, assigned by fetch after construction.
         */
        long ttlMinutes;
        String cacheKey;

        public CachedStringRequest(String url, Map<String, String> headers, String cacheKey, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
            this.headers = headers;
            // ttlMinutes starts at 0; fetch then sets the caller's minutes.
            this.ttlMinutes = 0;
            this.cacheKey = cacheKey;
        }

        // Parses the body and builds a cache entry that lives for ttlMinutes
        @Override
        public final Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body with the platform default charset and ignores any charset given
                // in the response headers.
                String body = new String(response.data);
                long ttl = ttlMinutes;
                long currentTimeMillis = System.currentTimeMillis();
                Map<String, String> map = response.headers;
                String dateHeader = map.get("Date");
                // A missing Date header leaves serverDate at 0.
                long serverDate = dateHeader != null ? HttpHeaderParser.parseDateAsEpoch(dateHeader) : 0;
                String etag = map.get("ETag");
                Cache.Entry entry = new Cache.Entry();
                entry.data = response.data;
                entry.etag = etag;
                // With ttlMinutes 5, softTtl is now + 300 000 ms and ttl is now + 600 000 ms, twice
                // as far out.
                entry.softTtl = (ttl * 60 * 1000) + currentTimeMillis;
                entry.ttl = ((ttl * 2) * 60 * 1000) + currentTimeMillis;
                entry.serverDate = serverDate;
                entry.responseHeaders = map;
                return Response.success(body, entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Response.error(new VolleyError("Error parsing network response"));
        }

        // Request headers
        @Override
        public final Map<String, String> getHeaders() {
            // Returns whatever map fetch received as the request headers.
            return this.headers;
        }

        // Key under which the response is cached
        @Override
        public final String getCacheKey() {
            return this.cacheKey;
        }
    }
}
