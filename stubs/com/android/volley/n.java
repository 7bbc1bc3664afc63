// Stands in for Volley's RequestQueue (obfuscated n): 4 network threads (the first indexes the cache), answers on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class n {
    public b a;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> current = new HashSet<>();
    private ExecutorService networkThreads;

    /** The third argument is a marker and is not used. */
    public n(b cache, Network network, int marker) {
        this.a = cache;
        this.network = network;
    }

    /** start(): stops earlier dispatchers, then starts the network threads, which first load the cache index. */
    public void a() {
        stop();
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "volley");
            t.setDaemon(true);
            return t;
        };
        networkThreads = Executors.newFixedThreadPool(4, daemons);
        b cache = a;
        networkThreads.execute(cache::a);
    }

    public void stop() {
        if (networkThreads != null) {
            networkThreads.shutdownNow();
        }
    }

    /** add(): the request is answered from the network; a parsed answer with a cache entry is saved. */
    public <T> Request<T> a(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        networkThreads.execute(() -> fromNetwork(request));
        return request;
    }

    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> r : current) {
                if (tag != null && tag.equals(r.l)) {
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
        o<T> parsed;
        try {
            k response = network.performRequest(request);
            parsed = request.a(response);
            if (parsed.error == null && parsed.cacheEntry != null) {
                a.a(request.a(), parsed.cacheEntry);
            }
        } catch (u error) {
            parsed = o.a(error);
        }
        deliver(request, parsed);
    }

    private <T> void deliver(Request<T> request, o<T> parsed) {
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
