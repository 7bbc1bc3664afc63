/*
 * Sends one service call as a GET through JsonRequester and maps the request code to a path. Any
 * JSON object counts as success. On failure the listener may ask for one more attempt; after that
 * the failure goes to onRequestFailed, and it is logged when the listener does not report it.
 */
package com.welmenex.service;

import android.content.Context;
import android.util.Log;

import com.welmenex.network.JsonRequester;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request to the maker's service back end. Request code 7 redeems a gift code.
 */
public class ServiceRequest {
    public static final int REDEEM_GIFT_CODE = 7;

    public interface ResponseListener {
        void onSubmitSuccess();

        /**
         * @return true when the listener told the user about the failure itself
         */
        boolean onRequestFailed(int requestCode);

        /**
         * Asked when the request failed; true sends it once more.
         */
        boolean shouldRetry();
    }

    private final Context context;
    private final Map<String, String> params;
    private final int requestCode;
    private final ResponseListener listener;
    private boolean retried;

    public ServiceRequest(Context context, Map<String, String> params, int requestCode, ResponseListener listener) {
        this.context = context;
        this.params = params;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    private static String path(int requestCode) {
        switch (requestCode) {
            case REDEEM_GIFT_CODE:
                return "service/gift";
            default:
                // An unknown code throws from send before any request is made.
                throw new IllegalArgumentException("unknown service request " + requestCode);
        }
    }

    public void send(final String tag) {
        JsonRequester.get(context, path(requestCode), params, tag, new JsonRequester.Callback() {
            @Override
            public void onJson(JSONObject json) {
                listener.onSubmitSuccess();
            }

            @Override
            public void onFailure(String reason) {
                Log.w("ServiceRequest", "request " + requestCode + " failed: " + reason);
                // The retried flag allows one repeat per ServiceRequest. On the first failure, if
                // shouldRetry returns true, the request is sent again under the same tag, so
                // cancelling that tag also stops the repeat. A second failure skips shouldRetry
                // and goes straight to onRequestFailed.
                if (!retried && listener.shouldRetry()) {
                    retried = true;
                    send(tag);
                } else if (!listener.onRequestFailed(requestCode)) {
                    Log.w("ServiceRequest", "request " + requestCode + " failed and was not shown");
                }
            }
        });
    }
}
