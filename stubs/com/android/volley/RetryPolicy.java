// Stands in for Volley's RetryPolicy: the current timeout and whether another attempt is allowed.
package com.android.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Counts an attempt that failed with error; throws error when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
