/*
 * Pairs a billing response code with a message. isSuccess is true only for 0, and toString gives
 * e.g. "IabResult: Setup successful. (response 0)".
 */
package com.welmenex.irib.billing.util;

/**
 * A billing response code (0 is success) with its message. The code is sent to the server as
 * the purchase's finalStatus.
 */
public class IabResult {
    public int value;
    private final String message;

    public IabResult(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public boolean isSuccess() {
        return value == IabHelper.RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + value + ")";
    }
}
