// Stands in for Volley's Network: performs one request and returns the raw answer.
package com.android.volley;

public interface Network {
    k performRequest(Request<?> request) throws u;
}
