// Stands in for Volley's DefaultRetryPolicy (obfuscated e): one retry, the timeout doubles.
package com.android.volley;

public class e implements RetryPolicy {
    private int timeoutMs;
    private int retries;

    public e(int initialTimeoutMs) {
        timeoutMs = initialTimeoutMs;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return retries;
    }

    @Override
    public void retry(u error) throws u {
        retries++;
        timeoutMs += timeoutMs;
        if (retries > 1) {
            throw error;
        }
    }
}
