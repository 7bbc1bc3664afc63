// Stands in for Volley's HurlStack: one HTTP exchange over HttpURLConnection.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HurlStack {
    /** Sends request as a GET with its headers and extraHeaders; answers with the status, headers and body. */
    public NetworkResponse executeRequest(Request<?> request) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.retryPolicy.getCurrentTimeout();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setUseCaches(false);
            // Always a GET with no body, whatever the request's method, while Volley's HurlStack
            // sends the request's own method and body.
            con.setRequestMethod("GET");
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    con.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int status = con.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code");
            }
            Map<String, String> answerHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    answerHeaders.put(h.getKey(), h.getValue().get(0));
                }
            }
            byte[] body = new byte[0];
            // The stream is picked by status here, while Volley tries getInputStream and falls
            // back to getErrorStream on IOException.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                try {
                    body = in.readAllBytes();
                } finally {
                    in.close();
                }
            }
            return new NetworkResponse(status, body, answerHeaders);
        } finally {
            con.disconnect();
        }
    }
}
