// Stands in for Volley's Response (obfuscated o): a parsed result with its cache entry, or an error.
package com.android.volley;

public class o<T> {
    public final T result;
    public final com.android.volley.b.a_2 cacheEntry;
    public final u error;

    private o(T result, com.android.volley.b.a_2 cacheEntry, u error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> o<T> a(T result, com.android.volley.b.a_2 cacheEntry) {
        return new o<>(result, cacheEntry, null);
    }

    public static <T> o<T> a(u error) {
        return new o<>(null, null, error);
    }

    /** Response.Listener */
    public interface b<T> {
        void a(T response);
    }

    /** Response.ErrorListener */
    public interface a_2 {
        void a(u error);
    }
}
