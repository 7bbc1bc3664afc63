// Stands in for Volley's NetworkResponse (obfuscated k): status, body, headers, not-modified flag.
package com.android.volley;

import java.util.Map;

public class k {
    public int a;
    public byte[] b;
    public Map<String, String> c;
    public boolean d;

    public k(int status, byte[] data, Map<String, String> headers, boolean notModified) {
        a = status;
        b = data;
        c = headers;
        d = notModified;
    }

    public k(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false);
    }
}
