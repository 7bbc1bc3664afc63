// Stands in for Volley's NetworkResponse (obfuscated k): status, body, headers.
package com.android.volley;

import java.util.Map;

public class k {
    public int a;
    public byte[] b;
    public Map<String, String> c;

    public k(int status, byte[] data, Map<String, String> headers) {
        a = status;
        b = data;
        c = headers;
    }
}
