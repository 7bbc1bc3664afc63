// Stands in for Volley's RequestQueue (obfuscated n): a cache thread, 4 network threads, answers on the main looper.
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
    private ExecutorService cacheThread;
    private ExecutorService networkThreads;

    /** The third argument is a marker and is not used. */
    public n(b cache, Network network, int marker) {
        this.a = cache;
        this.network = network;
    }

    /** start(): stops earlier dispatchers, then starts the cache thread (which loads the cache index) and the network threads. */
    public void a() {
        stop();
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "volley");
            t.setDaemon(true);
            return t;
        };
        cacheThread = Executors.newSingleThreadExecutor(daemons);
        networkThreads = Executors.newFixedThreadPool(4, daemons);
        b cache = a;
        cacheThread.execute(cache::a);
    }

    public void stop() {
        if (cacheThread != null) {
            cacheThread.shutdownNow();
            networkThreads.shutdownNow();
        }
    }

    /** add(): the request is answered from a fresh cache entry, else from the network. */
    public <T> Request<T> a(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        cacheThread.execute(() -> fromCache(request));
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

    private <T> void fromCache(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        b.a_2 entry = a.a(request.a());
        long now = System.currentTimeMillis();
        request.cacheEntry = entry;
        if (entry == null || entry.e < now) {
            networkThreads.execute(() -> fromNetwork(request));
            return;
        }
        o<T> parsed = request.a(new k(entry.a, entry.g));
        boolean refresh = entry.f < now;
        deliver(request, parsed, !refresh);
        if (refresh) {
            networkThreads.execute(() -> fromNetwork(request));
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
            if (response.d && request.delivered) {
                finish(request);
                return;
            }
            parsed = request.a(response);
            if (parsed.error == null && parsed.cacheEntry != null) {
                a.a(request.a(), parsed.cacheEntry);
            }
        } catch (u error) {
            parsed = o.a(error);
        }
        deliver(request, parsed, true);
    }

    private <T> void deliver(Request<T> request, o<T> parsed, boolean done) {
        request.delivered = true;
        mainHandler.post(() -> {
            if (!request.isCanceled()) {
                if (parsed.error == null) {
                    request.deliverResponse(parsed.result);
                } else {
                    request.deliverError(parsed.error);
                }
            }
            if (done) {
                finish(request);
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }
}
