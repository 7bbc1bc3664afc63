// Stands in for Volley's BasicNetwork (obfuscated c): retry on timeout, HTTP errors as u.
package com.android.volley.a;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.k;
import com.android.volley.u;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class c implements Network {
    private final j stack;

    public c(j stack) {
        this.stack = stack;
    }

    @Override
    public k performRequest(Request<?> request) throws u {
        while (true) {
            k response;
            try {
                response = stack.a(request);
            } catch (SocketTimeoutException timeout) {
                request.j.retry(new u("Timeout", timeout, null));
                continue;
            } catch (IOException ex) {
                throw new u(String.valueOf(ex), ex, null);
            }
            if (response.a < 200 || response.a > 299) {
                throw new u("HTTP " + response.a, null, response);
            }
            return response;
        }
    }
}
