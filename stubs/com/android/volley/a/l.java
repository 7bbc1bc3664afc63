// Stands in for Volley's StringRequest (obfuscated l): a GET whose answer is the body as text.
package com.android.volley.a;

import com.android.volley.Request;
import com.android.volley.k;
import com.android.volley.o;

import java.nio.charset.StandardCharsets;

public class l extends Request<String> {
    private final o.b<String> listener;

    public l(String url, o.b<String> listener, o.a_2 errorListener) {
        super(url, errorListener);
        this.listener = listener;
    }

    @Override
    public o<String> a(k response) {
        return o.a(new String(response.b, StandardCharsets.UTF_8), null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
