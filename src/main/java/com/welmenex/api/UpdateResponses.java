/*
 * Sends GET "update" through JsonRequester with the package name and version as query parameters,
 * and passes the JSON answer to the given listener. Failures are only logged, so the listener
 * hears nothing when the request fails. AnalyticsHelper.register passes an UpdateChecker here as
 * the listener.
 */
package com.welmenex.api;

import android.content.Context;
import android.util.Log;

import com.welmenex.network.JsonRequester;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the update server about the newest release of a package and hands its JSON to a listener.
 */
public final class UpdateResponses {

    public interface JsonResponseListener {
        void handleResponse(JSONObject response);

        boolean hasListener();

        boolean isListenerSet();
    }

    private final Context context;

    public UpdateResponses(Context context) {
        this.context = context;
    }

    public void check(String packageName, int version, final JsonResponseListener listener) {
        // The version goes as decimal text, e.g. 42 becomes "42"; 0 is sent for an app whose
        // version could not be read.
        Map<String, String> query = new HashMap<>();
        query.put("package", packageName);
        query.put("version", String.valueOf(version));
        JsonRequester.get(context, "update", query, "UpdateResponses", new JsonRequester.Callback() {
            @Override
            public void onJson(JSONObject json) {
                // Nobody waits for the answer when the listener has no callback of its own.
                if (listener.hasListener()) {
                    listener.handleResponse(json);
                }
            }

            @Override
            public void onFailure(String reason) {
                // No retry is made and the listener is not told.
                Log.w("UpdateResponses", "update check failed: " + reason);
            }
        });
    }
}
