// Stands in for Volley's Cache: get/put/initialize, remove/clear.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void remove(String key);

    void clear();

    /** A cached answer: data, etag, server date, last modified, ttl (hard expiry), soft ttl, headers. */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();
    }
}
