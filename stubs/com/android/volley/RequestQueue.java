// Stands in for Volley's RequestQueue: 4 network threads (the first indexes the cache), answers on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    public Cache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> current = new HashSet<>();
    private ExecutorService networkThreads;

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

    /** start(): stops earlier dispatchers, then starts the network threads, which first load the cache index. */
    public void start() {
        stop();
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "volley");
            t.setDaemon(true);
            return t;
        };
        networkThreads = Executors.newFixedThreadPool(4, daemons);
        Cache cache = this.cache;
        networkThreads.execute(cache::initialize);
    }

    public void stop() {
        if (networkThreads != null) {
            networkThreads.shutdownNow();
        }
    }

    /** add(): the request is answered from the network; a parsed answer with a cache entry is saved. */
    public <T> Request<T> add(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        // The cache is never read, so every request goes to the network, unlike Volley, which
        // first serves cacheable requests from a fresh cache entry.
        networkThreads.execute(() -> fromNetwork(request));
        return request;
    }

    public void cancelAll(Object tag) {
        // A null tag is passed over silently here, while Volley's cancelAll throws
        // IllegalArgumentException for it.
        synchronized (current) {
            for (Request<?> r : current) {
                if (tag != null && tag.equals(r.tag)) {
                    r.cancel();
                }
            }
        }
    }

    private <T> void fromNetwork(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> parsed;
        try {
            NetworkResponse response = network.performRequest(request);
            parsed = request.parseNetworkResponse(response);
            if (parsed.error == null && parsed.cacheEntry != null) {
                cache.put(request.getCacheKey(), parsed.cacheEntry);
            }
        } catch (VolleyError error) {
            parsed = Response.error(error);
        }
        deliver(request, parsed);
    }

    private <T> void deliver(Request<T> request, Response<T> parsed) {
        mainHandler.post(() -> {
            if (!request.isCanceled()) {
                if (parsed.error == null) {
                    request.deliverResponse(parsed.result);
                } else {
                    request.deliverError(parsed.error);
                }
            }
            finish(request);
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }
}
