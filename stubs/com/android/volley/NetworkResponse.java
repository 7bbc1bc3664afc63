// Stands in for Volley's NetworkResponse: status, body, headers.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {
    public int statusCode;
    public byte[] data;
    public Map<String, String> headers;

    public NetworkResponse(int status, byte[] data, Map<String, String> headers) {
        statusCode = status;
        this.data = data;
        this.headers = headers;
    }
}
