/*
 * Sends one GET through JsonRequester to an account path and routes the outcome by op code. A JSON
 * answer goes to OtpCallback.onResponse. A failure asks shouldRetry and may resend the same
 * request once before calling onErrorResponse. The retried flag lives on the instance, so the
 * resend reuses the same path, params and callback.
 */
package com.welmenex.account;

import android.content.Context;
import android.util.Log;

import com.welmenex.network.JsonRequester;

import org.json.JSONObject;

import java.util.Map;

/**
 * One request to the account (sign-in) service; its answer goes to an OtpCallback under its op code.
 */
public class AccountRequest {

    public interface OtpCallback {
        void onResponse(int opCode, JSONObject json);

        /**
         * Asked when the request failed; true sends it once more.
         */
        boolean shouldRetry();

        /**
         * @return true when the callback told the user about the failure itself
         */
        boolean onErrorResponse(int opCode);
    }

    private final Context context;
    private final int opCode;
    private final String path;
    private final Map<String, String> params;
    private final OtpCallback callback;
    /**
     * Set before the resend, so a second failure skips shouldRetry and goes straight to
     * onErrorResponse; at most two attempts are made.
     */
    private boolean retried;

    public AccountRequest(Context context, int opCode, String path, Map<String, String> params, OtpCallback callback) {
        this.context = context;
        this.opCode = opCode;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    public void send() {
        JsonRequester.get(context, path, params, "AccountRequest", new JsonRequester.Callback() {
            @Override
            public void onJson(JSONObject json) {
                callback.onResponse(opCode, json);
            }

            @Override
            public void onFailure(String reason) {
                Log.w("AccountRequest", path + " failed: " + reason);
                if (!retried && callback.shouldRetry()) {
                    retried = true;
                    send();
                } else if (!callback.onErrorResponse(opCode)) {
                    Log.w("AccountRequest", "op " + opCode + " failed and was not shown");
                }
            }
        });
    }
}
