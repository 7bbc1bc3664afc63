// Stands in for Volley's Cache (obfuscated b): get/put/initialize are a, remove/clear are b.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public interface b {
    a_2 a(String key);

    void a(String key, a_2 entry);

    void a();

    void b(String key);

    void b();

    /** A cached answer: data, etag, server date, last modified, ttl (hard expiry), soft ttl, headers. */
    class a_2 {
        public byte[] a;
        public String b;
        public long c;
        public long d;
        public long e;
        public long f;
        public Map<String, String> g = Collections.emptyMap();
    }
}
