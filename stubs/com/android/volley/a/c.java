// Stands in for Volley's BasicNetwork (obfuscated c): conditional GET, retry on timeout, HTTP errors as u.
package com.android.volley.a;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.b;
import com.android.volley.k;
import com.android.volley.u;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class c implements Network {
    private final j stack;

    public c(j stack) {
        this.stack = stack;
    }

    @Override
    public k performRequest(Request<?> request) throws u {
        Map<String, String> extra = new HashMap<>();
        b.a_2 entry = request.getCacheEntry();
        if (entry != null && entry.b != null) {
            extra.put("If-None-Match", entry.b);
        }
        while (true) {
            k response;
            try {
                response = stack.a(request, extra);
            } catch (SocketTimeoutException timeout) {
                request.j.retry(new u("Timeout", timeout, null));
                continue;
            } catch (IOException ex) {
                throw new u(String.valueOf(ex), ex, null);
            }
            if (response.d) {
                if (entry == null) {
                    return new k(response.a, new byte[0], response.c, true);
                }
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(entry.g);
                headers.putAll(response.c);
                return new k(response.a, entry.a, headers, true);
            }
            if (response.a < 200 || response.a > 299) {
                throw new u("HTTP " + response.a, null, response);
            }
            return response;
        }
    }
}
